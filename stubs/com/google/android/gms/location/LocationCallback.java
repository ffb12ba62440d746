/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
