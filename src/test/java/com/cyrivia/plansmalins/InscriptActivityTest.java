/*
 * Checks sign-up from the form through to the first login. remplir fills in a fresh
 * InscriptActivity and clicks validate. The main test passes that activity's result code back to
 * ConnectActivity by hand, then expects a confirmation alert, prefilled fields and a login that
 * opens the map with gStatut 2. Another test pairs each refused input with its alert text. The
 * last test fetches the terms page that the WebView loads.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InscriptActivityTest {

    /**
     * Launches a new InscriptActivity on each call, so every case starts from empty fields and no
     * earlier alert. The activity is returned after the click, so callers can read its alert or
     * wait for it to finish.
     */
    static InscriptActivity remplir(String email, String pass, String verif, boolean accepte) {
        InscriptActivity i = Appli.lancer(InscriptActivity.class, new Intent());
        Appli.saisir(i, R.id.email, email);
        Appli.saisir(i, R.id.password, pass);
        Appli.saisir(i, R.id.verif, verif);
        ((CheckBox) i.findViewById(R.id.accepte)).setChecked(accepte);
        i.findViewById(R.id.validation).performClick();
        return i;
    }

    @Test
    public void unNouveauMembreSInscritPuisSeConnecte() throws Exception {
        Appli.serveur();
        ConnectActivity c = Appli.lancer(ConnectActivity.class, new Intent());
        c.findViewById(R.id.inscription).performClick();
        // The request code of this start-for-result is kept and used to feed the result back
        // below.
        ShadowActivity.IntentForResult demande = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(InscriptActivity.class.getName(), demande.intent.getComponent().getClassName());
        // remplir builds its own activity instead of the one ConnectActivity asked for, so the
        // link between them is made manually through onActivityResult.
        InscriptActivity i = remplir("nouveau@exemple.test", "nouveau1", "nouveau1", true);
        Appli.attendre(i::isFinishing);
        // The data intent is null, so only the result code carries the outcome. ConnectActivity is
        // still expected to show the typed email and password.
        c.onActivityResult(demande.requestCode, shadowOf(i).getResultCode(), null);
        assertEquals("Inscription : Un e-mail de validation vous a été envoyé.", Appli.attendreAlerte(c));
        assertEquals("nouveau@exemple.test", ((EditText) c.findViewById(R.id.email)).getText().toString());
        assertEquals("nouveau1", ((EditText) c.findViewById(R.id.password)).getText().toString());
        Appli.demarrees();
        c.findViewById(R.id.connexion).performClick();
        assertTrue(Appli.suivante(c) instanceof MapActivity);
        assertEquals(2, VarGlobales.gStatut);
    }

    @Test
    public void chaqueRefusMontreSonAlerte() throws Exception {
        Appli.serveur();
        // The duplicate-address refusal is awaited with attendreAlerte. The four cases below are
        // read at once with Appli.alerte: "pas@mail" as the address, "abc" at 3 characters against
        // the minimum of 6, "abcdef" against "abcdeg", and the terms box left unchecked.
        assertEquals("Inscription : Cette adresse e-mail est déjà utilisée.",
                Appli.attendreAlerte(remplir("premium@exemple.test", "premium2", "premium2", true)));
        assertEquals("Inscription : Adresse e-mail inconnue ou invalide.", Appli.alerte(remplir("pas@mail", "abcdef", "abcdef", true)));
        assertEquals("Inscription : Le mot de passe doit compter au moins 6 caractères.",
                Appli.alerte(remplir("autre@exemple.test", "abc", "abc", true)));
        assertEquals("Inscription : La confirmation ne correspond pas au mot de passe.",
                Appli.alerte(remplir("autre@exemple.test", "abcdef", "abcdeg", true)));
        assertEquals("Inscription : Vous devez accepter les conditions d'utilisation.",
                Appli.alerte(remplir("autre@exemple.test", "abcdef", "abcdef", false)));
        // Inside Appli.repondre with an empty string, an otherwise valid sign-up must end in the
        // generic unknown-error alert.
        Appli.repondre("", () -> assertEquals("Inscription : Erreur inconnue.",
                Appli.attendreAlerte(remplir("autre@exemple.test", "abcdef", "abcdef", true))));
    }

    @Test
    public void lesConditionsSontLaPageDuServeur() throws Exception {
        Appli.serveur();
        InscriptActivity i = Appli.lancer(InscriptActivity.class, new Intent());
        i.findViewById(R.id.conditions).performClick();
        Activity conditions = Appli.suivante(i);
        // The URL is opened outside the WebView, so the test proves the address serves a real page
        // with the expected heading.
        String url = shadowOf((WebView) conditions.findViewById(R.id.WebConditions)).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h1>Conditions d'utilisation</h1>"));
    }
}
