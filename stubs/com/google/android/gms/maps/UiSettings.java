/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. The map renderer is not rebuilt. */
package com.google.android.gms.maps;

/** Keeps the settings that the app turns on or off. */
public class UiSettings {
    /**
     * All false at first; Play services starts gestures on.
     */
    public boolean myLocationButton, zoomControls, compass, scrollGestures, zoomGestures, tiltGestures, rotateGestures;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
}
