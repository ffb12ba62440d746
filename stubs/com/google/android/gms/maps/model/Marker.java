/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public String getSnippet() { return options.snippet; }
    public BitmapDescriptor getIcon() { return options.icon; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}
