/*
 * Drives the app like a user, keeping its own back stack of activity controllers. ouvrir pushes
 * each activity the app starts, and agir performs one action and then settles the stack. afficher
 * prints the top screen and sauver draws it. After every action, started activities of the app are
 * opened, and finishing ones are popped with their results handed to the screen below. The stack
 * and the application context are shared by all methods, and each of them acts on the top of the
 * stack.
 */
package com.cyrivia.plansmalins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Checkable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start, not part of the test run: opens the manifest's launcher activity in
 * Robolectric, carries out the user's actions (-Dactions="a; b; ..."), prints the texts of each
 * screen and saves a PNG of the last one (-Decran=file). Uses the server replacement on
 * localhost:8787, and starts it in this JVM when none answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {
    /**
     * The head of the deque is the screen on view; each controller steps its activity through the
     * lifecycle.
     */
    final Deque<ActivityController<? extends Activity>> pile = new ArrayDeque<>();
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void demarrer() throws Exception {
        // A successful connect means something already serves the port, so no second server is
        // started in this JVM.
        try (Socket s = new Socket("localhost", 8787)) {
            System.out.println("Serveur déjà lancé sur le port 8787");
        } catch (java.io.IOException e) {
            Appli.serveur();
        }
        // Registers a camera so that photo requests resolve to an activity.
        Appli.camera();
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ouvrir(lanceur);
        afficher("démarrage");
        // Actions are split on semicolons; each is a verb, a space, then its argument, e.g.
        // "saisir editSujet Bonjour" gives verb saisir and argument "editSujet Bonjour".
        for (String action : System.getProperty("actions", "").split(";"))
            if (!action.isBlank()) {
                agir(action.trim().split(" ", 2));
                afficher(action.trim());
            }
        sauver(new File(System.getProperty("ecran", "target/ecran.png")));
    }

    void ouvrir(Intent intent) throws ClassNotFoundException {
        // The screen underneath is paused and stopped, as the system would do when another one
        // covers it; a screen already finishing is left alone.
        if (!pile.isEmpty() && !pile.peek().get().isFinishing())
            pile.peek().pause().stop();
        pile.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    int id(String nom) {
        // Turns a view id name from the command line into its resource id; an unknown name gives
        // 0.
        return app.getResources().getIdentifier(nom, "id", app.getPackageName());
    }

    void agir(String[] a) throws Exception {
        Activity ecran = pile.peek().get();
        String arg = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            // The argument is split once more so the typed text may hold spaces, e.g. "editSujet
            // Bonjour" types Bonjour into editSujet; with no text the field is set to empty.
            case "saisir": { String[] p = arg.split(" ", 2); Appli.saisir(ecran, id(p[0]), p.length > 1 ? p[1] : ""); break; }
            case "clic": ecran.findViewById(id(arg)).performClick(); break;
            case "cocher": ((Checkable) ecran.findViewById(id(arg))).toggle(); break;
            // The first view whose text starts with the argument is toggled, so a switch can be
            // chosen by its label.
            case "basculer": ((Checkable) Appli.parTexte(ecran.getWindow().getDecorView(), arg)).toggle(); break;
            case "appuiLong": Appli.parTexte(ecran.getWindow().getDecorView(), arg).performLongClick(); break;
            case "menu": shadowOf(ecran).clickMenuItem(id(arg)); break;
            // Latitude, then longitude, separated by a space.
            case "position": { String[] p = arg.split(" "); Appli.position(Double.parseDouble(p[0]), Double.parseDouble(p[1])); break; }
            case "autoriser":
                // Location is granted on every map in the stack, even one not on top.
                for (ActivityController<? extends Activity> c : pile)
                    if (c.get() instanceof MapActivity)
                        Appli.autoriser((MapActivity) c.get());
                break;
            // Both verbs answer the screen's pending capture request: photo writes a JPEG and
            // returns OK, annulerPhoto returns a cancel.
            case "photo": case "annulerPhoto": Appli.photo(ecran, a[0].equals("photo")); break;
            case "alerte": {
                // Runs the geofence service with the next service intent the app started and waits
                // until it stops itself. Then each notification is printed, with marks for sound
                // and vibration.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                GeofenceTransitionsIntentService g = Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, service).create().startCommand(0, 1).get();
                Appli.attendre(() -> shadowOf(g).isStoppedBySelf());
                for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
                    System.out.println("Notification : " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + (n.sound != null ? " [son]" : "") + (n.vibrate != null ? " [vibration]" : ""));
                break;
            }
            case "ouvrirNotification": {
                // Sends the first notification's content intent, as a tap would; the loop below
                // opens any activity it starts.
                Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
                n.contentIntent.send();
                break;
            }
            // retour only finishes the screen; the settling below pops it.
            case "retour": ecran.finish(); break;
            case "choisir": {
                String[] p = arg.split(" ", 2);
                android.widget.Spinner liste = ecran.findViewById(id(p[0]));
                // Selects the spinner item whose text equals the rest of the argument; if several
                // match, the last one wins, and with no match the selection is unchanged.
                for (int i = 0; i < liste.getCount(); i++)
                    if (liste.getItemAtPosition(i).toString().equals(p[1]))
                        liste.setSelection(i);
                break;
            }
            // The argument is in seconds.
            case "pause": Thread.sleep(Long.parseLong(arg) * 1000); break;
            case "relancer": ouvrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())); break;
            // ok dismisses the alert, found by its tag as in Appli.alerte.
            case "ok": ((DialogOK) ecran.getFragmentManager().findFragmentByTag("")).dismiss(); break;
            default: throw new IllegalArgumentException("action inconnue : " + a[0]);
        }
        // Background work and posted messages finish before the started activities are collected.
        calme();
        Intent suivante;
        // Intents with no component, or aimed at another package, are dropped.
        while ((suivante = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (suivante.getComponent() != null && suivante.getComponent().getPackageName().equals(app.getPackageName()))
                ouvrir(suivante);
        ActivityController<? extends Activity> haut = pile.peek();
        // Finishing screens below the top are removed without lifecycle calls; the top one is
        // handled in the loop, so the screen below can get its result.
        pile.removeIf(c -> c != haut && c.get().isFinishing());
        // Pops while the top is finishing, but keeps the last controller, so there is always a
        // screen to show.
        while (pile.size() > 1 && pile.peek().get().isFinishing()) {
            Activity finie = pile.pop().pause().get();
            // A result is delivered only if the screen below asked for one, and that request is
            // consumed.
            ShadowActivity.IntentForResult demande = shadowOf(pile.peek().get()).getNextStartedActivityForResult();
            if (demande != null)
                shadowOf(pile.peek().get()).receiveResult(demande.intent, shadowOf(finie).getResultCode(), shadowOf(finie).getResultIntent());
            // A screen below that is itself finishing is not resumed; the loop pops it next.
            if (!pile.peek().get().isFinishing())
                pile.peek().restart().resume();
        }
        // A second settle lets the resumed screen's work finish before afficher reads it.
        calme();
        Appli.attendre(() -> true);
    }

    /** Lets the app's threads and main looper work until nothing happens for a second. */
    static void calme() throws InterruptedException {
        // Counts idle checks in a row; any busy check resets the count to zero, so ten quiet
        // checks 100 ms apart are needed.
        for (int calme = 0; calme < 10; ) {
            Thread.sleep(100);
            boolean vide = shadowOf(android.os.Looper.getMainLooper()).isIdle();
            Appli.attendre(() -> true);
            calme = vide ? calme + 1 : 0;
        }
    }

    void afficher(String action) {
        Activity ecran = pile.peek().get();
        System.out.println("\n> " + action + "\n== " + ecran.getClass().getSimpleName() + (ecran.isFinishing() ? " (fermé)" : "") + " ==");
        // The action bar subtitle is printed in brackets when there is one.
        if (ecran.getActionBar() != null && ecran.getActionBar().getSubtitle() != null)
            System.out.println("[" + ecran.getActionBar().getSubtitle() + "]");
        // Texts come with states, e.g. "[x] " before a checked switch; empty texts are skipped.
        for (String t : Appli.textes(ecran.getWindow().getDecorView(), true))
            if (!t.isEmpty())
                System.out.println("  " + t);
        android.webkit.WebView web = ecran.findViewById(R.id.WebConditions);
        if (web != null) {
            // The WebView loads nothing under Robolectric, so the page is fetched from its URL and
            // cut down to the body's words: tags become spaces and runs of white space shrink to
            // one.
            String url = shadowOf(web).getLastLoadedUrl();
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                System.out.println("  Page " + url + " : " + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                        .replaceAll("(?s).*<body>|</body>.*|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            } catch (java.io.IOException e) {
                System.out.println("  Page " + url + " : " + e);
            }
        }
        if (ecran instanceof MapActivity && ((MapActivity) ecran).mMap != null) {
            com.google.android.gms.maps.GoogleMap carte = ((MapActivity) ecran).mMap;
            // Prints the camera target, then each marker named by its icon's resource entry.
            System.out.println("  Caméra : " + carte.getCameraPosition().target);
            for (com.google.android.gms.maps.model.Marker m : carte.markers)
                System.out.println("  Marqueur " + app.getResources().getResourceEntryName(m.getIcon().resourceId) + " : " + m.getTitle() + " (" + m.getSnippet() + ")");
        }
        String alerte = Appli.alerte(ecran);
        if (alerte != null)
            System.out.println("Alerte : " + alerte);
    }

    void sauver(File fichier) throws Exception {
        View racine = pile.peek().get().getWindow().getDecorView();
        // Draws the window at its laid-out size; an open dialog of this screen is then drawn on
        // top, centred.
        Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas toile = new Canvas(image);
        racine.draw(toile);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getOwnerActivity() == pile.peek().get()) {
            View v = d.getWindow().getDecorView();
            // Centring offset: e.g. a window 1080 wide and a dialog 900 wide give a shift of (1080
            // - 900) / 2 = 90.
            toile.translate((image.getWidth() - v.getWidth()) / 2f, (image.getHeight() - v.getHeight()) / 2f);
            v.draw(toile);
        }
        // Creates the parent folders so that a path under a new directory works.
        fichier.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\nÉcran enregistré : " + fichier.getAbsolutePath());
    }
}
