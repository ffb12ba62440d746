/*
 * Robolectric tests of the contact form and the news page, both opened from a premium member's map
 * menu. A sent message is checked in the server's SQL base through a prepared query on the
 * courrier table. Refusals are read from the DialogOK alert. The news page is fetched from the URL
 * the WebView last loaded.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void leMessageArriveAuServeurEtLEcranSeFerme() throws Exception {
        Activity contact = Appli.depuisLaCarte(R.id.action_Contacter);
        Appli.saisir(contact, R.id.editSujet, "Un nouveau lieu");
        Appli.saisir(contact, R.id.editMessage, "Il y a un marché rue Mouffetard.");
        contact.findViewById(R.id.Envoyer).performClick();
        // The screen finishes itself after a successful send, so waiting for isFinishing marks the
        // end of the sending.
        Appli.attendre(contact::isFinishing);
        // The sender's e-mail must be the logged-in member's, since the form has no e-mail field.
        try (PreparedStatement ps = Appli.serveur().base.prepareStatement("SELECT email, message FROM courrier WHERE sujet = ?")) {
            ps.setString(1, "Un nouveau lieu");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("premium@exemple.test", rs.getString(1));
            assertEquals("Il y a un marché rue Mouffetard.", rs.getString(2));
        }
    }

    @Test
    public void unChampVideOuUnRefusDuServeurMontreSonAlerte() throws Exception {
        Activity contact = Appli.depuisLaCarte(R.id.action_Contacter);
        Appli.saisir(contact, R.id.editSujet, "Sujet");
        // Only the subject is filled, and the missing message must raise the alert after one
        // looper idle.
        contact.findViewById(R.id.Envoyer).performClick();
        assertEquals("Contact : Le sujet et le message sont obligatoires.", Appli.alerte(contact));
        // The stored e-mail is swapped for one the server does not know, so the next send must end
        // with the failure alert.
        PreferenceManager.getDefaultSharedPreferences(contact).edit().putString("email", "inconnu@exemple.test").commit();
        Appli.saisir(contact, R.id.editMessage, "Message");
        // The earlier alert is removed first, because alerte finds the alert by its tag and would
        // otherwise return the old one at once.
        contact.getFragmentManager().beginTransaction().remove(contact.getFragmentManager().findFragmentByTag("")).commitNow();
        contact.findViewById(R.id.Envoyer).performClick();
        assertEquals("Contact : Le message n'a pas pu être envoyé.", Appli.attendreAlerte(contact));
        // A refused send must leave the screen open.
        assertFalse(contact.isFinishing());
        contact.getFragmentManager().beginTransaction().remove(contact.getFragmentManager().findFragmentByTag("")).commitNow();
        // The server is replaced by one that answers every call with 200 and the body "ok"; the
        // test expects this answer to count as a failure too.
        Appli.repondre("ok", () -> {
            contact.findViewById(R.id.Envoyer).performClick();
            assertEquals("Contact : Le message n'a pas pu être envoyé.", Appli.attendreAlerte(contact));
        });
    }

    @Test
    public void lesNouvellesSontLaPageDuServeur() throws Exception {
        Activity nouvelles = Appli.depuisLaCarte(R.id.action_Nouvelles);
        // The WebView loads nothing under Robolectric, so the test takes the last URL given to it
        // and fetches that page itself.
        String url = shadowOf((WebView) nouvelles.findViewById(R.id.WebConditions)).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h1>Nouvelles</h1>"));
    }
}
