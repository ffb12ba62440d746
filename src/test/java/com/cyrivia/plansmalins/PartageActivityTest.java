/*
 * Checks the share screen. A photo taken through the camera flow and a message with a chosen
 * subject must reach the test server. A screen recreated during capture must keep its photo and
 * must not ask for the camera again. A cancelled photo must close the screen. Results are read
 * from the server's courrier table and from the image file in its folder.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class PartageActivityTest {

    @Test
    public void laPhotoEtLeMessageArriventAuServeur() throws Exception {
        Appli.camera();
        Appli.position(48.8591, 2.3702);
        Activity partage = Appli.depuisLaCarte(R.id.action_Partager);
        // The true flag here gives a completed photo. The last test passes false, and the screen
        // must close.
        Appli.photo(partage, true);
        ((Spinner) partage.findViewById(R.id.PartageSujet)).setSelection(1);
        Appli.saisir(partage, R.id.PartageMessage, "Une belle brocante");
        partage.findViewById(R.id.PartageEnvoyer).performClick();
        Appli.attendre(partage::isFinishing);
        try (PreparedStatement ps = Appli.serveur().base.prepareStatement(
                "SELECT email, sujet, adresse, photo FROM courrier WHERE message = ?")) {
            // "Une belle brocante" is typed, but the stored message ends with a space, so the
            // query must match "Une belle brocante " exactly.
            ps.setString(1, "Une belle brocante ");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("premium@exemple.test", rs.getString(1));
            assertEquals("Concert", rs.getString(2));
            assertEquals("Boulevard Richard-Lenoir\n75011 Paris\nFrance\n", rs.getString(3));
            Bitmap photo = BitmapFactory.decodeFile(new File(Appli.serveur().dossier, rs.getString(4)).getPath());
            // The stored image must keep the 64 by 48 size of the captured photo.
            assertEquals(64, photo.getWidth());
            assertEquals(48, photo.getHeight());
        }
    }

    @Test
    public void recreeePendantLaPhotoLEcranLaGardeEtUneReponseIllisibleEstUneErreur() throws Exception {
        Appli.camera();
        Appli.carte("premium@exemple.test", "premium1", 5);
        ActivityController<PartageActivity> c = Robolectric.buildActivity(PartageActivity.class, new Intent()).setup().recreate();
        Appli.photo(c.get(), true);
        // Takes every remaining start-for-result request. None may be an image capture, which
        // shows the recreated screen did not start the camera again.
        for (ShadowActivity.IntentForResult d; (d = shadowOf(c.get()).getNextStartedActivityForResult()) != null; )
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, d.intent.getAction());
        // Under Appli.repondre with an empty string, sending must show the failure alert and leave
        // the screen open. The next click, outside that block, must succeed and finish it.
        Appli.repondre("", () -> {
            c.get().findViewById(R.id.PartageEnvoyer).performClick();
            assertEquals("Carte : Le message n'a pas pu être envoyé.", Appli.attendreAlerte(c.get()));
        });
        c.get().findViewById(R.id.PartageEnvoyer).performClick();
        Appli.attendre(c.get()::isFinishing);
        try (PreparedStatement ps = Appli.serveur().base.prepareStatement("SELECT photo FROM courrier")) {
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(64, BitmapFactory.decodeFile(new File(Appli.serveur().dossier, rs.getString(1)).getPath()).getWidth());
        }
    }

    @Test
    public void unePhotoAnnuleeFermeLEcran() throws Exception {
        Appli.camera();
        Activity partage = Appli.depuisLaCarte(R.id.action_Partager);
        Appli.photo(partage, false);
        assertTrue(partage.isFinishing());
    }
}
