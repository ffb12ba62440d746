/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final int initialTrigger;
    final List<Geofence> geofences;

    GeofencingRequest(int initialTrigger, List<Geofence> geofences) {
        this.initialTrigger = initialTrigger;
        this.geofences = geofences;
    }

    public static class Builder {
        private int initialTrigger;
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder setInitialTrigger(int trigger) { initialTrigger = trigger; return this; }
        public Builder addGeofences(List<Geofence> list) { geofences.addAll(list); return this; }
        /**
         * Builds even when no geofence was added, whereas Play services' builder throws
         * IllegalArgumentException then.
         */
        public GeofencingRequest build() { return new GeofencingRequest(initialTrigger, geofences); }
    }
}
