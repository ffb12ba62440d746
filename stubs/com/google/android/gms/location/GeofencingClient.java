/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the geofences added and removed, for the whole process as the system does. For
 * INITIAL_TRIGGER_ENTER it sends the request's PendingIntent for the geofences whose circle holds
 * the device's last known location.
 */
public class GeofencingClient {
    public static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /**
     * Only the initial enter is sent, and at once; Play services also reports later transitions as
     * the device moves.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        ArrayList<String> inside = new ArrayList<>();
        Location here = FusedLocationProviderClient.lastKnown(context);
        for (Geofence geofence : request.geofences) {
            geofences.put(geofence.getRequestId(), geofence);
            Geofence.Cercle c = (Geofence.Cercle) geofence;
            float[] distance = new float[1];
            if (here != null) {
                Location.distanceBetween(here.getLatitude(), here.getLongitude(), c.latitude, c.longitude, distance);
                if (distance[0] <= c.radius)
                    inside.add(c.getRequestId());
            }
        }
        if (request.initialTrigger == GeofencingRequest.INITIAL_TRIGGER_ENTER && !inside.isEmpty()) {
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, inside);
            try {
                intent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                return new Task<>(null, e);
            }
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds)
            geofences.remove(id);
        return new Task<>(null, null);
    }
}
