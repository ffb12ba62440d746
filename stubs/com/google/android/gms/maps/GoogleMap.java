/* Stand-in for Google Play services, which no registry here serves: only the members that the app calls. The map renderer is not rebuilt. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers added, the camera, the UI settings, the listeners and the info window adapter; draws nothing. */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public final List<Marker> markers = new ArrayList<>();
    public InfoWindowAdapter infoWindowAdapter;
    public OnMapClickListener mapClickListener;
    public OnMapLongClickListener mapLongClickListener;
    public OnCameraIdleListener cameraIdleListener;
    public boolean myLocationEnabled;
    public MapStyleOptions style;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * Returns true for any style, even malformed JSON, whereas Play services returns false when
     * the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions options) {
        style = options;
        return true;
    }

    /**
     * Calls the idle listener at once on the caller's thread, whereas Play services calls it once
     * the camera stops moving.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraIdleListener != null)
            cameraIdleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }
}
