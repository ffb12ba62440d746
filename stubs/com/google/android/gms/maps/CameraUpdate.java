/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. The map renderer is not rebuilt. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
