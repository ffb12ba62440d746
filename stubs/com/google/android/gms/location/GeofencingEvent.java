/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads back what GeofencingClient puts in the intent that it sends. */
public class GeofencingEvent {
    public static final String EXTRA_ERROR = "gms.geofence.error";
    public static final String EXTRA_TRANSITION = "gms.geofence.transition";
    public static final String EXTRA_IDS = "gms.geofence.ids";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null)
            for (String id : ids)
                triggering.add(new Geofence.Builder().setRequestId(id).build());
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() { return errorCode != -1; }
    public int getErrorCode() { return errorCode; }
    public int getGeofenceTransition() { return transition; }
    /**
     * Never null here, unlike Play services, which gives null when hasError() is true.
     */
    public List<Geofence> getTriggeringGeofences() { return triggering; }
}
