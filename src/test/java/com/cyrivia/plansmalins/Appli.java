package com.cyrivia.plansmalins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import serveur.Serveur;

/** Test helper: the server replacement in this JVM, and the steps that a user takes in the app. */
final class Appli {
    /**
     * One server for the whole JVM, made on first use and kept between tests.
     */
    static Serveur serveur;

    static Serveur serveur() throws Exception {
        // Each new server gets a fresh temporary directory on port 8787, the port the app calls.
        if (serveur == null)
            serveur = new Serveur(8787, Files.createTempDirectory("serveur").toFile());
        return serveur;
    }

    /** While the action runs, the server's place is taken by one that answers every call with 200 and this body. */
    static void repondre(String corps, Runnable action) throws Exception {
        serveur().arreter();
        com.sun.net.httpserver.HttpServer autre = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 8787), 0);
        autre.createContext("/", x -> {
            // The request body is read in full before answering, whatever it holds.
            x.getRequestBody().readAllBytes();
            // An empty body is sent with length -1, which HttpServer takes as a response with no
            // body; any other body has its length given up front.
            x.sendResponseHeaders(200, corps.isEmpty() ? -1 : corps.length());
            x.getResponseBody().write(corps.getBytes());
            x.close();
        });
        autre.start();
        try {
            action.run();
        } finally {
            // In finally, so the real server is back even when an assertion inside the action
            // fails.
            autre.stop(0);
            // Dropping the reference makes serveur() build a new server on a new temporary
            // directory.
            serveur = null;
            serveur();
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void attendre(BooleanSupplier condition) {
        // The condition has 15 s to hold; past that the assertion fails the test.
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the main looper's pending tasks, such as those posted by the app's background
            // threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("attente trop longue", System.currentTimeMillis() < fin);
            try {
                // The 20 ms pause lets the other threads work between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T lancer(Class<T> classe, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(classe, intent);
        // setup() takes the activity through create, start and resume, so it is visible.
        return c.setup().get();
    }

    /** The next activity that the app started, opened as the system would. */
    static Activity suivante(Activity depuis) {
        Application app = RuntimeEnvironment.getApplication();
        // Waits because the start can come from a callback after a background call.
        attendre(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent removes it, so each started screen is returned once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return lancer(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The classes of the activities started since the last look. */
    static List<String> demarrees() {
        List<String> liste = new ArrayList<>();
        Intent i;
        // Drains the queue: a second call returns only starts made after the first one.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            liste.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return liste;
    }

    static void saisir(Activity a, int id, String texte) {
        ((TextView) a.findViewById(id)).setText(texte);
    }

    /** The title and message of the last alert shown, or null. */
    static String alerte(Activity a) {
        // Idles first so a dialog committed from a posted task is already attached.
        shadowOf(Looper.getMainLooper()).idle();
        DialogOK d = (DialogOK) a.getFragmentManager().findFragmentByTag("");
        // Joined as "title : message", the form the tests compare against.
        return d == null ? null : d.title + " : " + d.msg;
    }

    static String attendreAlerte(Activity a) {
        // alerte is read again once it shows, to return its text.
        attendre(() -> alerte(a) != null);
        return alerte(a);
    }

    /** Logs in from the launcher screen and returns the screen that opens. */
    static Activity connecter(String email, String pass) throws Exception {
        // The server must be up before the click, since the login is sent to it.
        serveur();
        ConnectActivity c = lancer(ConnectActivity.class, new Intent());
        saisir(c, R.id.email, email);
        saisir(c, R.id.password, pass);
        ((android.widget.CheckBox) c.findViewById(R.id.souvenir)).setChecked(true);
        c.findViewById(R.id.connexion).performClick();
        return suivante(c);
    }

    /** A camera app, registered for ACTION_IMAGE_CAPTURE, as on a device. */
    static void camera() {
        // The package and class names need not exist; only the filter lets ACTION_IMAGE_CAPTURE
        // resolve.
        android.content.ComponentName camera = new android.content.ComponentName("camera.appareil", "camera.appareil.Photo");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        android.content.IntentFilter filtre = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit starts carry CATEGORY_DEFAULT, so a filter without it would not match.
        filtre.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filtre);
    }

    /** The camera's answer to the screen that asked for a photo: a JPEG written to the file given, or a cancel. */
    static void photo(Activity ecran, boolean prise) throws java.io.IOException {
        Intent demande;
        // A capture request must be pending; each pass consumes one for-result start and skips any
        // other.
        do
            demande = shadowOf(ecran).getNextStartedActivityForResult().intent;
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(demande.getAction()));
        if (prise) {
            // A 64 × 48 solid image, saved as JPEG at quality 90 to the EXTRA_OUTPUT uri, as a
            // camera does.
            android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            image.eraseColor(0xFF3366CC);
            try (java.io.OutputStream out = ecran.getContentResolver().openOutputStream(
                    (android.net.Uri) demande.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result carries no data intent; on cancel no file is written.
        shadowOf(ecran).receiveResult(demande, prise ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The device is at this place, as the location service tells. */
    static void position(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(m).simulateLocation(l);
    }

    /** The user grants location when the map asks for it. */
    static void autoriser(MapActivity carte) {
        // Nothing to do when the permission is already granted, for example on a second call.
        if (carte.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return;
        // Waits until the map has asked, so the answer arrives after the request.
        attendre(() -> shadowOf(carte).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result is delivered by hand with request code 100 and the fine permission only.
        carte.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The first view under v whose text starts with this text. */
    static View parTexte(View v, String texte) {
        // Both sides are trimmed, so leading spaces in a label do not matter; the search is depth
        // first, in child order.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().startsWith(texte.trim()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = parTexte(((ViewGroup) v).getChildAt(i), texte);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Today plus some days, as the places' dates are written. */
    static String jour(int jours) {
        // A UTC date in year-month-day form; jour(-2) is two days back.
        return java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(jours).toString();
    }

    /** The texts of the views under a view, in order. */
    static List<String> textes(View v) {
        return textes(v, false);
    }

    /** With etats, a switch or box shows [x] or [ ] and a bar its value. */
    static List<String> textes(View v, boolean etats) {
        List<String> liste = new ArrayList<>();
        // Only with etats: a Checkable gets "[x] " or "[ ] ", a SeekBar "<progress>", anything
        // else nothing.
        String etat = !etats ? "" : v instanceof android.widget.Checkable ? (((android.widget.Checkable) v).isChecked() ? "[x] " : "[ ] ")
                : v instanceof android.widget.SeekBar ? "<" + ((android.widget.SeekBar) v).getProgress() + ">" : "";
        if (v instanceof TextView)
            liste.add(etat + (((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null
                    ? "(" + ((TextView) v).getHint() + ")" : ((TextView) v).getText().toString()));
        else if (!etat.isEmpty())
            liste.add(etat);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                liste.addAll(textes(((ViewGroup) v).getChildAt(i), etats));
        return liste;
    }

    /** Logs in, grants location and waits for the map's markers. */
    static MapActivity carte(String email, String pass, int marqueurs) throws Exception {
        MapActivity carte = (MapActivity) connecter(email, pass);
        autoriser(carte);
        // Waits for the map and for exactly this many markers; a different count runs into the
        // time limit.
        attendre(() -> carte.mMap != null && carte.mMap.markers.size() == marqueurs);
        return carte;
    }

    static List<String> titres(MapActivity carte) {
        List<String> t = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker m : carte.mMap.markers)
            t.add(m.getTitle());
        return t;
    }

    /** Opens the map of a premium member, then a screen from its menu. */
    static Activity depuisLaCarte(int menu) throws Exception {
        // The premium account's map shows 5 markers.
        MapActivity carte = carte("premium@exemple.test", "premium1", 5);
        // Drops earlier starts, so suivante returns the menu's screen and not the map.
        demarrees();
        shadowOf(carte).clickMenuItem(menu);
        return suivante(carte);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
