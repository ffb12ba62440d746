/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;

        public Builder setRequestId(String id) { requestId = id; return this; }

        public Builder setCircularRegion(double lat, double lng, float radiusMeters) {
            latitude = lat;
            longitude = lng;
            radius = radiusMeters;
            return this;
        }

        /**
         * Expiry and transition types are ignored in this stub. Play services applies both to the
         * geofence it registers.
         */
        public Builder setExpirationDuration(long millis) { return this; }
        public Builder setTransitionTypes(int types) { return this; }

        public Geofence build() {
            return new Cercle(requestId, latitude, longitude, radius);
        }
    }

    /** A circular geofence. */
    class Cercle implements Geofence {
        final String requestId;
        public final double latitude, longitude;
        public final float radius;

        Cercle(String requestId, double latitude, double longitude, float radius) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        public String getRequestId() { return requestId; }
    }
}
