/*
 * Robolectric tests of the login screen. They check its fields and the alert for each refused
 * login, read from the DialogOK the screen shows. They also check that a successful login with the
 * remember box opens the map and refills the fields on the next launch. The accounts come from the
 * server on port 8787.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    @Test
    public void lEcranDeDemarrageMontreSesChampsEtSonAlerte() {
        // With empty fields the unknown-address alert must be there after one idle of the main
        // looper, since alerte does not wait.
        ConnectActivity c = Appli.lancer(ConnectActivity.class, new Intent());
        assertTrue(c.findViewById(R.id.email) instanceof EditText);
        assertTrue(c.findViewById(R.id.password) instanceof EditText);
        assertTrue(c.findViewById(R.id.souvenir) instanceof CheckBox);
        assertEquals("Inscription", Appli.textes(c.findViewById(R.id.inscription)).get(0));
        c.findViewById(R.id.connexion).performClick();
        assertEquals("Connexion : Adresse e-mail inconnue ou invalide.", Appli.alerte(c));
    }

    @Test
    public void unMembreConnuOuvreLaCarteEtSeSouvientDeSesChamps() throws Exception {
        // connecter checks the remember box, so the e-mail and password are stored for the next
        // launch.
        Activity carte = Appli.connecter("premium@exemple.test", "premium1");
        assertTrue(carte instanceof MapActivity);
        // The global status must hold 3 after this member's login.
        assertEquals(3, VarGlobales.gStatut);
        // A fresh launch of the screen must show the stored e-mail, the stored password and the
        // checked box.
        ConnectActivity encore = Appli.lancer(ConnectActivity.class, new Intent());
        assertEquals("premium@exemple.test", ((EditText) encore.findViewById(R.id.email)).getText().toString());
        assertEquals("premium1", ((EditText) encore.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) encore.findViewById(R.id.souvenir)).isChecked());
    }

    /**
     * One login attempt without the remember box; attendreAlerte polls for up to 15 seconds, so
     * alerts that follow a server answer are caught.
     */
    static String essai(String email, String pass) {
        ConnectActivity c = Appli.lancer(ConnectActivity.class, new Intent());
        Appli.saisir(c, R.id.email, email);
        Appli.saisir(c, R.id.password, pass);
        c.findViewById(R.id.connexion).performClick();
        return Appli.attendreAlerte(c);
    }

    @Test
    public void chaqueRefusMontreSonAlerte() throws Exception {
        // The server is started here because essai does not start it.
        Appli.serveur();
        assertEquals("Connexion : Adresse e-mail inconnue ou invalide.", essai("pas-un-mail", "premium1"));
        // The length rule: "court" has five characters, below the six required.
        assertEquals("Connexion : Le mot de passe doit compter au moins 6 caractères.", essai("premium@exemple.test", "court"));
        // A wrong password gives the same message as an unknown address.
        assertEquals("Connexion : Adresse e-mail inconnue ou invalide.", essai("premium@exemple.test", "mauvais1"));
        assertEquals("Connexion : Adresse e-mail inconnue ou invalide.", essai("inconnu@exemple.test", "premium1"));
        assertEquals("Connexion : Votre compte est suspendu.", essai("suspendu@exemple.test", "suspendu1"));
        assertEquals("Connexion : Votre compte n'est pas encore validé.", essai("attente@exemple.test", "attente1"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even valid credentials end with the no-network alert; this case
        // comes last because it leaves the connectivity state changed for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Connexion : Aucune connexion au réseau.", essai("premium@exemple.test", "premium1"));
    }
}
