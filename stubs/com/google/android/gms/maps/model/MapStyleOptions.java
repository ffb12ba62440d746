/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.maps.model;

public class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
