/*
 * Checks that the settings screen shows stored preferences, and that it writes changes back when
 * it pauses. On create, values flow from Appli.prefs into the seek bars, texts and switches. On
 * pause, they flow back into preferences and into the VarGlobales flags gMajGeo and gMajLieux. The
 * map then reloads its places on its next onResume. A second test checks that refused department
 * values are put back. coche reads one Switch by id.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamActivityTest {

    static boolean coche(ParamActivity p, int id) {
        return ((Switch) p.findViewById(id)).isChecked();
    }

    @Test
    public void lesReglagesMontrentLesValeursEtLesChangementsSontGardes() throws Exception {
        // These values are checked on screen below. 300 gives a 300 m distance. 120 for
        // "delainotif" is shown as "2 min ", with a trailing space.
        Appli.prefs().edit().putInt("distnotif", 300).putInt("delaiupdt", 600).putInt("delainotif", 120)
                .putBoolean("affaddr", true).putBoolean("sonnotif", true).putBoolean("vibenotif", false)
                .putBoolean("1-2", true).commit();
        MapActivity carte = Appli.carte("basique@exemple.test", "basique1", 3);
        ActivityController<ParamActivity> c = Robolectric.buildActivity(ParamActivity.class, new Intent()).setup();
        ParamActivity p = c.get();
        assertEquals(300, ((SeekBar) p.findViewById(R.id.BarDistNotif)).getProgress());
        assertEquals("Distance de notification : 300 m", ((TextView) p.findViewById(R.id.DistNotif)).getText().toString());
        assertEquals(600, ((SeekBar) p.findViewById(R.id.BarDelaiUpdtLoc)).getProgress());
        assertEquals("Durée des notifications : 2 min ", ((TextView) p.findViewById(R.id.DelaiNotif)).getText().toString());
        assertTrue(coche(p, R.id.SwtAffAddr));
        assertTrue(coche(p, R.id.SwtSonNotif));
        assertFalse(coche(p, R.id.SwtVibeNotif));
        // No "departement" preference is written in this test, yet the field must show 75.
        assertEquals("75", ((TextView) p.findViewById(R.id.EditDpt)).getText().toString());
        // Switches are found by their text inside ListParam. "- Meubles" is on because "1-2" is
        // true. In the checks after pause, "- Bio" is written as "3-5" and "- Rock" as "2-4".
        assertTrue(((Switch) Appli.parTexte(p.findViewById(R.id.ListParam), "- Meubles")).isChecked());
        assertFalse(((Switch) Appli.parTexte(p.findViewById(R.id.ListParam), "- Bio")).isChecked());

        ((SeekBar) p.findViewById(R.id.BarDistNotif)).setProgress(500);
        ((Switch) p.findViewById(R.id.SwtVibeNotif)).setChecked(true);
        ((Switch) p.findViewById(R.id.SwtSonNotif)).setChecked(false);
        ((Switch) Appli.parTexte(p.findViewById(R.id.ListParam), "- Bio")).setChecked(true);
        Appli.saisir(p, R.id.EditDpt, "69");
        // gMajGeo is cleared before each pause, so the later assertion proves that the pause
        // itself set it.
        VarGlobales.gMajGeo = false;
        // Nothing is stored until the pause. All five changes must then be in preferences, along
        // with both flags.
        c.pause();
        assertEquals(500, Appli.prefs().getInt("distnotif", 0));
        assertTrue(Appli.prefs().getBoolean("vibenotif", false));
        assertFalse(Appli.prefs().getBoolean("sonnotif", true));
        assertTrue(Appli.prefs().getBoolean("3-5", false));
        assertEquals("69", Appli.prefs().getString("departement", ""));
        assertTrue(VarGlobales.gMajGeo);
        assertTrue(VarGlobales.gMajLieux);
        // A second round that only turns "- Rock" on must still save "2-4" and raise gMajGeo
        // again.
        c.resume();
        ((Switch) Appli.parTexte(p.findViewById(R.id.ListParam), "- Rock")).setChecked(true);
        VarGlobales.gMajGeo = false;
        c.pause();
        assertTrue(Appli.prefs().getBoolean("2-4", false));
        assertTrue(VarGlobales.gMajGeo);

        // With department 69 and the new switches, the map's next onResume must list exactly these
        // two places, in this order.
        carte.onResume();
        Appli.attendre(() -> Appli.titres(carte).equals(List.of("Vide-grenier de la Croix-Rousse", "Rock à Fourvière")));
    }

    @Test
    public void unDepartementHorsLimitesEstRemis() throws Exception {
        // No map is opened in this test, so the globals and the stored department are set
        // directly.
        VarGlobales.gStatut = 2;
        VarGlobales.gDepartement = "75";
        VarGlobales.gDBVersion = 1;
        Appli.prefs().edit().putString("departement", "75").commit();
        ActivityController<ParamActivity> c = Robolectric.buildActivity(ParamActivity.class, new Intent()).setup();
        // Each of "99", "7" and "00" is typed in, then the screen goes through pause and resume.
        // The field and the stored preference must both be back at 75.
        for (String faux : new String[]{"99", "7", "00"}) {
            Appli.saisir(c.get(), R.id.EditDpt, faux);
            c.pause().resume();
            assertEquals("75", ((TextView) c.get().findViewById(R.id.EditDpt)).getText().toString());
            assertEquals("75", Appli.prefs().getString("departement", ""));
        }
        // With gStatut at 3, a newly built settings screen has no EditDpt view at all.
        VarGlobales.gStatut = 3;
        assertNull(Robolectric.buildActivity(ParamActivity.class, new Intent()).setup().get().findViewById(R.id.EditDpt));
    }
}
