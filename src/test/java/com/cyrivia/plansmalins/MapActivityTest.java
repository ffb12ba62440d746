/*
 * Checks what the map shows and stores for each kind of account. A premium login fills the local
 * "parametres" database and shows current places with their snippets, icons and info windows. A
 * basic member sees three places and, with "affaddr" on, the address as subtitle. The refresh menu
 * picks up a row inserted straight into the test server's base. A destroyed map stops following
 * the position. lignes counts rows in the local database. Several tests set or read static
 * VarGlobales flags directly.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.sql.Statement;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Opens the app's "parametres" database at version 1, counts rows with queryNumEntries and
     * closes the handler again, so the count reflects what the app stored locally.
     */
    static long lignes(String table) {
        DatabaseHandler h = new DatabaseHandler(RuntimeEnvironment.getApplication(), "parametres", null, 1);
        long n = android.database.DatabaseUtils.queryNumEntries(h.getReadableDatabase(), table);
        h.close();
        return n;
    }

    @Test
    public void laCarteDUnMembrePremiumMontreLesLieuxEnCours() throws Exception {
        MapActivity carte = Appli.carte("premium@exemple.test", "premium1", 5);
        // After a premium login, 4 types, 6 genres, 6 type-genre links and 6 places are stored.
        // The map shows fewer: 5 markers, as the refresh test shows when one added place brings it
        // to 6.
        assertEquals(4, lignes("type"));
        assertEquals(6, lignes("genre"));
        assertEquals(6, lignes("typegenre"));
        assertEquals(6, lignes("lieux"));
        assertFalse(Appli.titres(carte).contains("Jazz au Duc"));
        // The marker is looked up by its index in Appli.titres, which depends on titles being in
        // the same order as mMap.markers.
        Marker marche = carte.mMap.markers.get(Appli.titres(carte).indexOf("Marché des Enfants Rouges"));
        assertEquals("Marché-Bio", marche.getSnippet());
        assertEquals(R.drawable.type3, marche.getIcon().resourceId);
        // The info window must list the title and then the snippet.
        View fenetre = carte.mMap.infoWindowAdapter.getInfoContents(marche);
        assertEquals(List.of("Marché des Enfants Rouges", "Marché-Bio"), Appli.textes(fenetre));
        assertEquals(carte.getString(R.string.TextMap), carte.getActionBar().getSubtitle());
        // The welcome alert and the ParamActivity start happen on the first opening. The second
        // launch with the same intent must show neither.
        assertEquals("Message : Bienvenue sur Plans Malins !", Appli.alerte(carte));
        assertTrue(Appli.demarrees().contains(ParamActivity.class.getName()));

        Activity encore = Appli.lancer(MapActivity.class, carte.getIntent());
        assertNull(Appli.alerte(encore));
        assertFalse(Appli.demarrees().contains(ParamActivity.class.getName()));
    }

    @Test
    public void unMembreBasiqueNeVoitQueSonDepartementEtSonAdresse() throws Exception {
        // With "affaddr" on, the subtitle must become the address of the position, in three lines.
        // In the premium test above, where the flag is not set, it is the TextMap string.
        Appli.prefs().edit().putBoolean("affaddr", true).commit();
        Appli.position(48.8591, 2.3702);
        MapActivity carte = Appli.carte("basique@exemple.test", "basique1", 3);
        assertEquals(List.of("Marché des Enfants Rouges", "Brocante de la Bastille", "Galerie du Marais"), Appli.titres(carte));
        Appli.attendre(() -> "Boulevard Richard-Lenoir\n75011 Paris\nFrance\n".equals(String.valueOf(carte.getActionBar().getSubtitle())));
    }

    @Test
    public void actualiserAmeneLesLieuxAjoutesSurLeServeur() throws Exception {
        MapActivity carte = Appli.carte("premium@exemple.test", "premium1", 5);
        // The row goes straight into the server base after the map has loaded, so only the refresh
        // menu can bring it in. With a start date of today and an end date ten days later, it is
        // current. It must raise the markers from 5 to 6 and the local rows from 6 to 7.
        try (Statement st = Appli.serveur().base.createStatement()) {
            st.executeUpdate("INSERT INTO lieux VALUES (100, 'Marché de Noël', 'Place de la Nation', '75012', 'Paris', 'France',"
                    + " '48.8480', '2.3960', 3, 5, 0, date('now'), date('now', '+10 days'), '', 'Chalets')");
        }
        // The finally block deletes row 100 even when an assertion fails, so the server data does
        // not keep the extra place.
        try {
            shadowOf(carte).clickMenuItem(R.id.action_Actualiser);
            Appli.attendre(() -> carte.mMap.markers.size() == 6);
            assertTrue(Appli.titres(carte).contains("Marché de Noël"));
            assertEquals(7, lignes("lieux"));
        } finally {
            try (Statement st = Appli.serveur().base.createStatement()) {
                st.executeUpdate("DELETE FROM lieux WHERE lieux_id = 100");
            }
        }
    }

    @Test
    public void uneCarteDetruiteNeSuitPlusLaPosition() throws Exception {
        Appli.prefs().edit().putBoolean("affaddr", true).commit();
        Appli.position(48.8591, 2.3702);
        MapActivity premiere = Appli.carte("premium@exemple.test", "premium1", 5);
        // The flag is cleared first, so the assertion after pause and resume proves that the
        // second map set it again.
        VarGlobales.gRequestedUpdateLocation = false;
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, premiere.getIntent()).setup();
        Appli.attendre(() -> c.get().mMap != null && c.get().mMap.markers.size() == 5);
        c.pause().resume();
        assertTrue(VarGlobales.gRequestedUpdateLocation);
        // Destroying the map must clear the flag. The camera must then stay at 48.8591 after the
        // position moves to 45.77, 4.83.
        c.pause().stop().destroy();
        assertFalse(VarGlobales.gRequestedUpdateLocation);
        Appli.position(45.7700, 4.8300);
        Appli.attendre(() -> true);
        assertEquals(48.8591, c.get().mMap.getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void laDeconnexionFermeLaCarte() throws Exception {
        MapActivity carte = Appli.carte("premium@exemple.test", "premium1", 5);
        // "connecte" is set to true first, and the read below defaults to true. The only way to
        // get false is for the logout menu to write it.
        PreferenceManager.getDefaultSharedPreferences(carte).edit().putBoolean("connecte", true).commit();
        shadowOf(carte).clickMenuItem(R.id.action_Deconnexion);
        assertTrue(carte.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(carte).getBoolean("connecte", true));
    }
}
