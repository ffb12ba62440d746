/*
 * Drives the geofence path end to end under Robolectric. A map opened for a premium account must
 * register geofences that match the type-genre switches stored in preferences. The service started
 * for a geofence event must post one notification built from the place and from the sound and
 * vibration settings. Tapping that notification must reopen the map through the login screen,
 * centred on the place. The first two tests clear the static GeofencingClient.geofences map, so
 * only geofences registered during that test are compared.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsIntentServiceTest {

    /**
     * Runs the service to completion by calling create, then startCommand with flags 0 and start
     * id 1. It then passes Appli.attendre the condition that the service has stopped itself, so
     * the notifications are read only after its work is done. The list holds every notification
     * the manager has seen in the test, not just those from this run. In the error test, the
     * second call therefore also counts the first call's output, which is already asserted empty.
     */
    static List<Notification> notifications(Intent intent) {
        GeofenceTransitionsIntentService s = Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, intent)
                .create().startCommand(0, 1).get();
        Appli.attendre(() -> shadowOf(s).isStoppedBySelf());
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void entrerDansLeCercleDUnLieuChoisiPosteSaNotification() throws Exception {
        GeofencingClient.geofences.clear();
        // These values feed both sides of the test. The "1-2" switch decides which geofences are
        // registered. Sound on and vibration off are checked below as a non-null sound and a null
        // vibrate pattern.
        Appli.prefs().edit().putBoolean("1-2", true).putInt("distnotif", 50)
                .putBoolean("sonnotif", true).putBoolean("vibenotif", false).commit();
        // The device is placed less than 20 m from the point the reopened map must centre on
        // (48.8590, 2.3700).
        Appli.position(48.8591, 2.3702);
        MapActivity carte = Appli.carte("premium@exemple.test", "premium1", 5);
        // Both conditions must hold before the next started service is taken as the geofence
        // event: a service has been started, and the registered set is exactly {"2"}.
        Appli.attendre(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                && GeofencingClient.geofences.keySet().equals(Set.of("2")));
        Intent evenement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        List<Notification> liste = notifications(evenement);
        // One matching place must give exactly one notification.
        assertEquals(1, liste.size());
        Notification n = liste.get(0);
        assertEquals("Brocante de la Bastille", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boulevard Richard-Lenoir, 75011, Paris - Brocante-Meubles", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon must be the type drawable of the place.
        assertEquals(R.drawable.type1, n.getSmallIcon().getResId());
        assertNotNull(n.sound);
        assertNull(n.vibrate);

        // The map is finished and the started-activity record is read before the tap, so that the
        // activities found next come from the notification.
        carte.finish();
        Appli.demarrees();
        n.contentIntent.send();
        // The notification does not open the map directly: the login screen comes first, and it
        // then opens the map.
        Activity connexion = Appli.suivante(carte);
        assertTrue(connexion instanceof ConnectActivity);
        MapActivity centree = (MapActivity) Appli.suivante(connexion);
        Appli.autoriser(centree);
        // The wait needs a latitude above 48.85 because the camera starts elsewhere. With a
        // tolerance of 1e-4, the expected longitude 2.3700 lies 2e-4 from the device's 2.3702.
        // This shows the camera follows the place, not the device.
        Appli.attendre(() -> centree.mMap != null && centree.mMap.getCameraPosition().target.latitude > 48.85);
        assertEquals(48.8590, centree.mMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(2.3700, centree.mMap.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void lesGeofencesSuiventLesTypesGenresChoisis() throws Exception {
        GeofencingClient.geofences.clear();
        Appli.prefs().edit().putBoolean("1-2", true).commit();
        MapActivity carte = Appli.carte("premium@exemple.test", "premium1", 5);
        Appli.attendre(() -> GeofencingClient.geofences.keySet().equals(Set.of("2")));
        // Turning "1-2" off and "3-5" on, then raising gMajGeo before onResume, must replace the
        // set. {"2"} has to become exactly {"1"}, so the old geofence must also be removed.
        Appli.prefs().edit().putBoolean("1-2", false).putBoolean("3-5", true).commit();
        VarGlobales.gMajGeo = true;
        carte.onResume();
        Appli.attendre(() -> GeofencingClient.geofences.keySet().equals(Set.of("1")));
    }

    @Test
    public void uneErreurOuUneAutreTransitionNePosteRien() throws Exception {
        Appli.serveur();
        ArrayList<String> ids = new ArrayList<>(List.of("2"));
        // An error code and an exit transition must both post nothing, even though id "2" names a
        // place that posts on entry.
        assertTrue(notifications(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids)).isEmpty());
        assertTrue(notifications(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids)).isEmpty());
    }
}
