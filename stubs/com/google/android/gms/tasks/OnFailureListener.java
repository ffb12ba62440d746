/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
