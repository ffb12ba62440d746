/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. The map renderer is not rebuilt. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
