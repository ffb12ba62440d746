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
        Appli.serveur();
        ConnectActivity c = Appli.lancer(ConnectActivity.class, new Intent());
        Appli.saisir(c, R.id.email, "premium@exemple.test");
        Appli.saisir(c, R.id.password, "premium1");
        ((CheckBox) c.findViewById(R.id.souvenir)).setChecked(true);
        c.findViewById(R.id.connexion).performClick();
        Activity carte = Appli.suivante(c);
        assertTrue(carte instanceof MapActivity);
        assertEquals(3, VarGlobales.gStatut);
        ConnectActivity encore = Appli.lancer(ConnectActivity.class, new Intent());
        assertEquals("premium@exemple.test", ((EditText) encore.findViewById(R.id.email)).getText().toString());
        assertEquals("premium1", ((EditText) encore.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) encore.findViewById(R.id.souvenir)).isChecked());
    }
}
