/*
 * Shows a map of places kept in a local SQLite database, keeps that database in step with a
 * server, and registers geofences for the places the user picked in preferences. onCreate copies
 * preferences into VarGlobales, starts MajDB downloads when the server's update dates sort after
 * the stored ones, and asks the MapView for its map asynchronously. Once the map has arrived and
 * location permission is held, the camera is placed and MajMarkers runs. A finished "lieux"
 * download also starts MajMarkers, and MajMarkers then starts MajGeofence, so tables, markers and
 * geofences are refreshed in that order. The three AsyncTasks share the progressDialog field, the
 * geofence lists and the mapReady flag with the activity, and pass dates, versions and flags
 * through VarGlobales.
 */
package com.cyrivia.plansmalins;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//------------------------------------------------------------------------------
//  CLASS
//------------------------------------------------------------------------------
public class MapActivity extends AppCompatActivity
        implements  OnMapReadyCallback, GoogleMap.OnMapClickListener,
                    GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraIdleListener {

    /***************************************************************************
     *   Variables propres
     **************************************************************************/
    MapView mapView;
    /**
     * GoogleMap handed over by onMapReady; it stays null until then, and mapReady tells the other
     * callbacks whether it can be used.
     */
    GoogleMap mMap;
    /**
     * Set by getLocationPermission when the permission is already held, or by
     * onRequestPermissionsResult after the dialog. The location layer, device positioning and
     * periodic updates act only while it is true.
     */
    boolean locationPermissionGranted = false;
    CameraPosition cameraPosition = null;
    MajDB majDB;
    MajGeofence majGeofence;
    MajMarkers majMarkers;
    /**
     * One dialog slot shared by MajDB, MajMarkers and MajGeofence: each task stores the dialog it
     * builds here in onPreExecute and dismisses whatever the field holds in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Request ids of the geofences registered by the last MajGeofence run. The next run passes
     * them to removeGeofences before rebuilding, so places no longer selected stop being watched.
     */
    List<String> geofenceIdList = new ArrayList<>();
    /**
     * Geofences built by the last MajGeofence run; each run replaces it with a new list.
     */
    List<Geofence> geofenceList = new ArrayList<>();
    /**
     * Returned as is by getGeofencePendingIntent whenever it is not null.
     */
    PendingIntent geofencePendingIntent;
    /**
     * Single request object per activity; requestUpdateLocation sets its intervals in place before
     * each registration.
     */
    LocationRequest request;
    LocationCallback locationChangeReceiver;
    LocationCallback mLocationCallback;
    Toolbar tbMap=null;
    /**
     * Set to true in onMapReady. The permission result, onResume and MajDB.onPostExecute check it
     * before working on the map, and MajMarkers checks it before clearing the map.
     */
    Boolean mapReady=false;

// DEBUT FONCTIONS PUBLIQUES ===================================================

    /**************************************************************************
     *   Initialisation de l'activité, du menu et de la géolocalisation
     ***************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Configuration du menu
        tbMap = findViewById(R.id.MapToolbar);
        // The toolbar becomes the action bar, so onCreateOptionsMenu fills it and adresseSubTitle
        // can write the address as its subtitle.
        setSupportActionBar(tbMap);

        // Restauer l'état si l'activité a été arrêtée
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // The MapView's own state comes back in a nested bundle written by
            // onSaveInstanceState. It is handed to mapView.onCreate below and stays null on a
            // fresh start.
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            // Restoring the last fix lets onResume and getDeviceLocation use it before a new one
            // arrives.
            VarGlobales.gLastKnownLocation = savedInstanceState.getParcelable("location");
            cameraPosition = savedInstanceState.getParcelable("camera_position");
        }

        // Initialisation et/ou mise à jour des préférences et des données
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each preference is copied into VarGlobales, which the rest of the class reads instead of
        // the preferences. The second argument is the value used while the key has never been
        // stored.
        VarGlobales.gParamAffAddr = mPrefs.getBoolean("affaddr", false);
        VarGlobales.gSonNotif = mPrefs.getBoolean("sonnotif", true);
        VarGlobales.gVibeNotif = mPrefs.getBoolean("vibenotif", true);
        // gDistNotif later becomes the radius, in metres, of each geofence built by MajGeofence.
        VarGlobales.gDistNotif = mPrefs.getInt("distnotif", 20);
        // gDelaiUpdt counts seconds: onResume multiplies it by 1000, so the default 3600 gives a
        // location update interval of 3,600,000 ms, one hour.
        VarGlobales.gDelaiUpdt = mPrefs.getInt("delaiupdt", 3600);
        VarGlobales.gDelaiNotif = mPrefs.getInt("delainotif", 15 * 60);
        // gDBVersion is the version passed to every DatabaseHandler here; MajDB replaces it with
        // the version announced in the server's XML.
        VarGlobales.gDBVersion = mPrefs.getInt("dbversion", 1);
        // The department string is spliced as text into the SQL place filter built below and in
        // onOptionsItemSelected and onResume.
        VarGlobales.gDepartement = mPrefs.getString("departement", "75");

        // Réserver la préférence pour la modifier
        SharedPreferences.Editor mPrefsEd = mPrefs.edit();

        // Mise à jour de la base "typegenre"...
        // si la date de mise à jour est supérieure à la date de la préférence
        if (VarGlobales.gDerMajTypeGenre.compareTo(mPrefs.getString("majtypegenre", "")) > 0) {
            // Reached when the stored date sorts before gDerMajTypeGenre as a string. Both values
            // must use the same sortable layout for "greater" to mean "newer".
            majDB = new MajDB("typegenre", "");
            majDB.execute();
            // Mettre à jour les préférences
            mPrefsEd.putString("majtypegenre", VarGlobales.gDerMajTypeGenre);
            // The date is stored before the download ends. MajDB.onPostExecute writes it again, or
            // clears it if the call fails, so that the download is tried again.
            mPrefsEd.apply();
        }

        // Mise à jour de la base "lieux"...
        // si la date de mise à jour est supérieure à la date de la préférence
        if (VarGlobales.gDerMajLieux.compareTo(mPrefs.getString("majlieux", "")) > 0) {
            // An empty filter makes MajDB post no param1 field.
            String mWhere = "";
            // ...filtre sur le département selon le statut de l'utilisateur
            if (VarGlobales.gStatut == VarGlobales.MEMBRE_BASIQUE) {
                // Basic members get only their department. With gDepartement "75", the filter
                // reads "WHERE lieux_CP >=75000 AND lieux_CP<=75999 AND lieux_latitude!=0", which
                // means postal codes 75000 to 75999 with a non-zero latitude. It is sent to the
                // server as param1.
                mWhere = "WHERE lieux_CP >=" + VarGlobales.gDepartement +
                        "000 AND lieux_CP<=" + VarGlobales.gDepartement + "999 AND lieux_latitude!=0";
            }

            majDB = new MajDB("lieux", mWhere);
            majDB.execute();
            //Mettre à jour les préférences
            mPrefsEd.putString("majlieux", VarGlobales.gDerMajLieux);
            mPrefsEd.apply();
        }

        // Paramétrage si premier démarrage après l'installation
        if (!mPrefs.getBoolean("parametres", false)) {
            // The "parametres" flag is set right after ParamActivity is launched. The settings
            // screen therefore opens on the first launch only, whatever the user does there.
            Intent intentPar = new Intent(this, ParamActivity.class);
            startActivity(intentPar);
            mPrefsEd.putBoolean("parametres", true);
            mPrefsEd.apply();
        }

        // Message
        if (mPrefs.getInt("message", 0) < VarGlobales.gMsgId) {
            // Each message id is shown once. With 3 stored and gMsgId 4, 4 is stored and the alert
            // appears; the next launch compares 4 < 4 and skips it.
            mPrefsEd.putInt("message", VarGlobales.gMsgId);
            mPrefsEd.apply();

            Utils.alertBox( getString(R.string.TagMsg), VarGlobales.gMsgTxt, getSupportFragmentManager());
        }

        // Réception des changements de position
        mLocationCallback = new LocationCallback() {
            // Registered by requestUpdateLocation. Each fix becomes the shared last location,
            // recenters the camera at DEFAULT_ZOOM and refreshes the subtitle. It uses mMap
            // directly, and onResume registers it only once mapReady is true.
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Quand la position a changé
                VarGlobales.gLastKnownLocation = locationResult.getLastLocation();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(VarGlobales.gLastKnownLocation.getLatitude(),
                                VarGlobales.gLastKnownLocation.getLongitude()), VarGlobales.DEFAULT_ZOOM));
                // Afficher l'adresse
                adresseSubTitle(VarGlobales.gLastKnownLocation);
            }
        };

        // Only one LocationRequest exists per activity; requestUpdateLocation sets its intervals
        // in place.
        request = new LocationRequest();
        locationChangeReceiver = new LocationCallback();

        // Obtenir les données fournies par la géolocalisation de l'appareil
        VarGlobales.gFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Retrouver le composant MapView
        mapView = findViewById(R.id.map_view);
        // Forwarding onCreate with the saved bundle lets the MapView restore itself; the lifecycle
        // methods below forward their events as well.
        mapView.onCreate(mapViewBundle);
        // The map arrives later through onMapReady; until then mMap is null and mapReady is false.
        mapView.getMapAsync(this);
    }


    /**************************************************************************
     *   Réaction à l'information que la carte est chargée
     ***************************************************************************/
    @Override
    public void onMapReady(GoogleMap map) {
        // Obtenir une référence sur l'objet Map
        mMap = map;

        // Afficher la fenêtre d'information personnalisée
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning null from getInfoWindow keeps the default frame, and getInfoContents
            // supplies only what goes inside it.
            @Override
            public View getInfoWindow(Marker marker) { return null; }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflated with attachToRoot false so the view is returned to the map rather than
                // added to the layout. Title and snippet come from the marker built by MajMarkers:
                // the place name, then the type and genre labels.
                View v = getLayoutInflater().inflate(R.layout.custom_info_contents,
                        findViewById(R.id.map), false);

                TextView tvTitle = v.findViewById(R.id.title);
                tvTitle.setText(marker.getTitle());

                TextView tvSnippet = v.findViewById(R.id.snippet);
                tvSnippet.setText(marker.getSnippet());
                return v;
                }

        });


        // Obtenir la localisation
        getLocationPermission();

        // écoute la carte
        mMap.setOnMapClickListener(this);
        // A long press shows the address of the pressed point; camera idle shows the address of
        // the last device location.
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraIdleListener(this);

        // Affichage des Markers et définir le listener
        mapReady = true;
        // If permission was not yet held, getLocationPermission has just opened the request
        // dialog. onRequestPermissionsResult repeats these steps when the user answers, since
        // mapReady is now true.
        if (locationPermissionGranted) {
            updateLocationUI(mMap);
            // A place passed in the launching intent takes priority over the device position.
            if (!afficheIntent())
                getDeviceLocation(mMap);
            // Afficher les Marqueurs
            majMarkers = new MajMarkers();
            // MajMarkers ends by starting MajGeofence, so this also registers the geofences.
            majMarkers.execute();
        }
    }

    /**************************************************************************
     *   Tap sur un endroit de la carte
     ***************************************************************************/
    @Override
    public void onMapClick(LatLng point) {

    }

    /**************************************************************************
     *   Appui long sur un endroit de la carte
     ***************************************************************************/
    @Override
    public void onMapLongClick(LatLng point) {
        // The pressed point's address replaces the subtitle, or the default map text when address
        // display is off.
        adresseSubTitle(point);
    }

    /**************************************************************************
     *   Méthode appelée quand la caméra de la carte ne bouge plus
     ***************************************************************************/
    @Override
    public void onCameraIdle() {
        // Uses the last device location, not the camera target, so after panning the subtitle
        // returns to that address or the default text. Nothing changes while no location is known.
        adresseSubTitle(VarGlobales.gLastKnownLocation);
    }

    /**************************************************************************
     *   Obtenir la permission pour la géolocalisation de l'appareil
     ***************************************************************************/
    public void getLocationPermission() {
        // Demander la localisation
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // If the permission is already granted, nothing is asked. Otherwise the answer comes
            // later to onRequestPermissionsResult with this request code, and the flag stays false
            // meanwhile.
            locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    VarGlobales.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**************************************************************************
     *   Réponse à une demande de permission de géolocalisation
     ***************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A revoir en cas de plusieurs permissions
        locationPermissionGranted = false;
        // The flag was reset just before, so a refusal or any other request code leaves it false.
        switch (requestCode) {
            case VarGlobales.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Si la demande est annulée, les tableaux de résultats sont vides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty grantResults means the dialog was cancelled; only a grant of the
                    // first requested permission counts.
                    locationPermissionGranted = true;
                    // If the map has not arrived yet, onMapReady performs these steps itself when
                    // it finds the flag set.
                    if (mapReady) {
                        updateLocationUI(mMap);
                        if (!afficheIntent())
                            getDeviceLocation(mMap);

                        // Afficher les Marqueurs
                        majMarkers = new MajMarkers();
                        majMarkers.execute();
                    }

                }
            }
        }
    }

    /**************************************************************************
     * Mettre à jour l'interface liée à la localisation de l'appareil
     ***************************************************************************/
    void updateLocationUI(GoogleMap lMap) {
        // Called with mMap; null means the map has not been delivered yet.
        if (lMap == null) {
            return;
        }
        try {
            if (locationPermissionGranted) {
                // Enabling the location layer can throw SecurityException if the permission was
                // revoked in the meantime. The outer catch logs it, and the gesture settings below
                // still apply.
                lMap.setMyLocationEnabled(true);
                lMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Personnaliser le style de la carte avec un objet JSON.
                try {
                    // Pas de POI
                    boolean success = lMap.setMapStyle(
                            new MapStyleOptions(VarGlobales.MAP_STYLE_JSON));

                    // setMapStyle returns false when MAP_STYLE_JSON cannot be parsed; the map then
                    // keeps its default style.
                    if (!success) {
                        Log.e(getLocalClassName(), "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e(getLocalClassName(), "Can't find style. Error: ", e);
                }
            } else {
                // Without permission a new request is started, and its answer comes back through
                // onRequestPermissionsResult.
                getLocationPermission();
                lMap.setMyLocationEnabled(false);
                lMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }

        // Réglages supplémentaires
        UiSettings settings = lMap.getUiSettings();

        // Afficher les contrôles de zoom
        settings.setZoomControlsEnabled(true);

        // Afficher la boussole
        settings.setCompassEnabled(true);

        // Ajouter la geste de translation
        settings.setScrollGesturesEnabled(true);

        // Ajouter la geste de zoom
        settings.setZoomGesturesEnabled(true);

        // Ajouter l'inclinaison
        settings.setTiltGesturesEnabled(true);

        // Ajouter la rotation
        settings.setRotateGesturesEnabled(true);

    }

    /**************************************************************************
     *   Obtenir la localisation de l'appareil et positionner la caméra sur le point
     ***************************************************************************/
    void getDeviceLocation(final GoogleMap lMap) {
        try {
            if (locationPermissionGranted) {
                // getLastLocation returns the fused provider's cached fix, not a new reading, and
                // can complete successfully with a null result.
                Task<Location> locationResult = VarGlobales.gFusedLocationProviderClient.getLastLocation();
                // Passing the activity scopes the listener to it, so the Tasks API removes the
                // listener when the activity stops.
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            Location lLocation = task.getResult();
                            // A null result keeps the previous location, which may come from saved
                            // state or an earlier update.
                            if (lLocation != null)
                                VarGlobales.gLastKnownLocation = lLocation;

                            // A success with neither a new fix nor an older one leaves the camera
                            // where it is.
                            if (VarGlobales.gLastKnownLocation != null) {
                                // Positioner la caméra sur le dernier point connu
                                lMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(VarGlobales.gLastKnownLocation.getLatitude(),
                                                VarGlobales.gLastKnownLocation.getLongitude()), VarGlobales.DEFAULT_ZOOM));

                                // Afficher l'adresse
                                adresseSubTitle(VarGlobales.gLastKnownLocation);
                            }

                        } else if (VarGlobales.gLastKnownLocation != null) {
                                // Positioner la caméra sur le dernier point connu
                                lMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(VarGlobales.gLastKnownLocation.getLatitude(),
                                                VarGlobales.gLastKnownLocation.getLongitude()), VarGlobales.DEFAULT_ZOOM));

                        } else {
                            // With no known location at all, the camera falls back to
                            // gDefaultLatLng and the my-location button is hidden. A failure with
                            // an older fix only recenters on that fix and leaves the subtitle as
                            // it is.
                            Log.e( getLocalClassName(), "Exception: %s", task.getException());
                            lMap.moveCamera(CameraUpdateFactory.newLatLngZoom(VarGlobales.gDefaultLatLng, VarGlobales.DEFAULT_ZOOM));
                            lMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**************************************************************************
     *   Demander des mises à jour périodiques de la localisation
     ***************************************************************************/
    void requestUpdateLocation(Long delai) {
        try {
            if (locationPermissionGranted) {
                // delai is in milliseconds. Setting both intervals to it asks for updates at that
                // pace and no faster; for example, 3,600,000 ms gives one update per hour.
                request.setInterval(delai);
                request.setFastestInterval(delai);
                // A null Looper delivers mLocationCallback on the calling thread. onResume calls
                // this from the main thread, where the map can be touched.
                VarGlobales.gFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**************************************************************************
     * Gestion du menu
     ***************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Lancer le traitement...
        Intent intent;
        // Mise à jour de la base d'alerte
        String sWhere="";
        // Preferences are fetched for every item, but only the disconnect entry writes them.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mPrefsEd = mPrefs.edit();

        switch (id) {
            case R.id.action_Actualiser:
                // ...filtre sur le département selon le statut de l'utilisateur
                if (VarGlobales.gStatut == VarGlobales.MEMBRE_BASIQUE) {
                    sWhere = "WHERE lieux_CP >=" + VarGlobales.gDepartement +
                            "000 AND lieux_CP<=" + VarGlobales.gDepartement + "999 AND lieux_latitude!=0";
                }

                // Both tables are downloaded at once as two separate tasks, whatever the stored
                // dates are. The "lieux" task then redraws the markers and rebuilds the geofences
                // when it finishes.
                majDB = new MajDB("lieux", sWhere);
                majDB.execute();
                majDB = new MajDB("typegenre", "" );
                majDB.execute();
                break;
            case R.id.action_Rechercher:
                intent = new Intent(this, ChercherActivity.class);
                startActivity(intent);
                break;
            case R.id.action_Contacter:
                intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.action_Nouvelles:
                intent = new Intent(this, NouvellesActivity.class);
                startActivity(intent);
                break;
            case R.id.action_Parametres:
                intent = new Intent(this, ParamActivity.class);
                startActivity(intent);
                break;
            case R.id.action_Partager:
                intent = new Intent(this, PartageActivity.class);
                startActivity(intent);
                break;
            case R.id.action_Deconnexion:
                // on modifie les préférences
                mPrefsEd.putBoolean("connecte",false);
                // Clearing "connecte" and finishing the activity make up the whole disconnect step
                // here.
                mPrefsEd.apply();
                // On ferme l'activité
                finish();
                break;
            default:
                break;
        }

        // Every item, handled or not, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**************************************************************************
     * Methodes de gestion des cycles de vie de l'activité
     ***************************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle event is forwarded to the MapView, which relies on these calls to start,
        // pause and free its map.
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // Redemander une localisation si ce n'est pas déjà fait
        if (mapReady && VarGlobales.gParamAffAddr && !VarGlobales.gRequestedUpdateLocation) {
            // Reached only once the map exists, address display is on, and no instance has
            // registered updates yet. Removing mLocationCallback first prevents a second
            // registration of the same callback.
            VarGlobales.gFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            requestUpdateLocation(VarGlobales.gDelaiUpdt * 1000L);
            VarGlobales.gRequestedUpdateLocation = true;
        }

        // Mettre à jour la liste des lieux
        if (VarGlobales.gMajLieux) {
            // gMajLieux is set outside this class. The download started here redraws the markers
            // when it ends, and MajMarkers then rebuilds the geofences.
            String mWhere = "";
            // ...filtre sur le département selon le statut de l'utilisateur
            if (VarGlobales.gStatut == VarGlobales.MEMBRE_BASIQUE) {
                mWhere = "WHERE lieux_CP >=" + VarGlobales.gDepartement + "000 AND lieux_CP<=" + VarGlobales.gDepartement + "999 AND lieux_latitude!=0";
            }

            majDB = new MajDB("lieux", mWhere);
            majDB.execute();

            // La mise à jour des geofences sera faite après les marqueurs

            VarGlobales.gMajLieux = false;
        }

        // Mettre à jour les Geofences
        if (VarGlobales.gMajGeo) {

            // Mettre à jour les geofences
            majGeofence = new MajGeofence();
            // gMajGeo alone re-registers geofences from the tables as they stand, without
            // downloading anything or redrawing the markers.
            majGeofence.execute();
            VarGlobales.gMajGeo = false;
        }

        // Afficher l'adresse
        adresseSubTitle(VarGlobales.gLastKnownLocation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing map-related is saved before the map has arrived.
        if (mMap != null) {
            // The MapView writes into its own nested bundle, under the key that onCreate reads
            // back.
            Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
            if (mapViewBundle == null) {
                mapViewBundle = new Bundle();
                outState.putBundle("MapViewBundleKey", mapViewBundle);
            }
            // Camera position and last location go at the top level; onCreate reads them back into
            // cameraPosition and gLastKnownLocation.
            outState.putParcelable("camera_position", mMap.getCameraPosition());
            outState.putParcelable("location", VarGlobales.gLastKnownLocation);
            mapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    protected void onDestroy() {
        // Les mises à jour de position seront redemandées par la prochaine carte
        VarGlobales.gFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        VarGlobales.gRequestedUpdateLocation = false;
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * A null location leaves the subtitle unchanged. Otherwise the subtitle shows the address from
     * Utils.getAddressFromCoord when gParamAffAddr is on, and the default map text when it is off.
     */
    public void adresseSubTitle(Location aLoc) {

        if (aLoc != null) {
            if (VarGlobales.gParamAffAddr) {
                            tbMap.setSubtitle(Utils.getAddressFromCoord(this, aLoc));
            }
            else
                    // Afficher le message par défaut
                    tbMap.setSubtitle(getString(R.string.TextMap));
        }
    }

    /**
     * Same choice for a LatLng, used for pressed points and intent positions. This overload has no
     * null check, so callers pass a real point.
     */
    public void adresseSubTitle(LatLng aLoc) {

            if (VarGlobales.gParamAffAddr) {
                        tbMap.setSubtitle(Utils.getAddressFromCoord(this, aLoc));
            }
            else
            // Afficher le message par défaut
                tbMap.setSubtitle(getString(R.string.TextMap));
    }




    /**************************************************************************
     *   Afficher un message d'attente adapté à la tâche en cours
     ***************************************************************************/
    protected ProgressDialog WaitBox(Context context, int typeTask) {

        // Builds a spinner dialog with the wait message and a title picked by typeTask, and
        // returns it without showing it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Patientez));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);

        // Other values leave the dialog without a title.
        switch (typeTask) {
            case VarGlobales.ID_DIALOG_MARK:
                progressDialog.setTitle(getResources().getString(R.string.MajMark));
                break;
            case VarGlobales.ID_DIALOG_GEO:
                progressDialog.setTitle(getResources().getString(R.string.MajGeo));
                break;
            case VarGlobales.ID_DIALOG_CNX:
                progressDialog.setTitle(getResources().getString(R.string.Connexionencours));
                break;
            case VarGlobales.ID_DIALOG_DB:
                progressDialog.setTitle(getResources().getString(R.string.MajDB));
                break;
            default:
                break;
        }
        return progressDialog;
    }

    /**
     * Returns the stored token if one is set. Otherwise it builds a service PendingIntent for
     * GeofenceTransitionsIntentService with request code 0, and since Android matches such tokens
     * by component and request code, repeated calls address the same registration.
     */
    public PendingIntent getGeofencePendingIntent() {
        // Réutiliser l'intent existant.
        if (geofencePendingIntent != null) {

            return geofencePendingIntent;
        }

        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // FLAG_UPDATE_CURRENT fait que le dernier appel modifie son intent
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps the given list in one request. GeofencingRequest.Builder.build throws on an empty
     * list, and MajGeofence calls this only when its list is not empty.
     */
    public GeofencingRequest getGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // L'abonnement est fait avec le statut INITIAL_TRIGGER_ENTER. Cela signifie qu'un déclenchement
        //  se produit si la position de l'appareil est déjà à l'intérieur du Geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**************************************************************************
     *   Vérifier si un intent spécifie une localisation spécifique
     ***************************************************************************/
    Boolean afficheIntent() {
        // Returns true when the launching intent carries a "latitude" extra. The camera then moves
        // to that point and the subtitle shows it, so callers skip getDeviceLocation. It needs
        // mMap, which both callers have once the map is ready.
        Boolean rep = false;
        Intent intent = getIntent();
        String latitude = intent.getStringExtra("latitude");

        if (latitude != null) {
            rep = true;
            String longitude = intent.getStringExtra("longitude");
            Log.d( getString(R.string.TagMap)  ,"Intent latitde : " + latitude + " longitude : " + longitude );
            // Both extras are parsed as float text, such as "12.5" and "-3.25". A latitude without
            // a longitude makes Float.valueOf throw.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Float.valueOf(latitude), Float.valueOf(longitude)), VarGlobales.DEFAULT_ZOOM));
            adresseSubTitle(new LatLng(Float.valueOf(latitude), Float.valueOf(longitude)));
        }

        return rep;
    }

// FIN FONCTIONS PUBLIQUES   ===================================================


// DEBUT CLASSES PUBLIQUES   ===================================================

    /**************************************************************************
     *   Mise à jour d'une base parametre par XMl de tout ou partie
     ***************************************************************************/
    class MajDB extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Name of the table group to refresh, "lieux" or "typegenre"; onPostExecute uses it to
         * pick which preference date to store.
         */
        String db="";
        String url="";
        /**
         * Filter text sent as param1; when it is empty, no param1 field is sent.
         */
        String param="";

        /**
         * Only "lieux" and "typegenre" get a URL, built from the application host plus a per-table
         * path resource; any other name leaves url empty.
         */
        MajDB(String db, String param) {
            this.db=db;
            this.param=param;
            if (db.equals("lieux"))
                url = getString(R.string.HostAppli) + getString(R.string.HostLieux);
            if (db.equals("typegenre"))
                url =  getString(R.string.HostAppli) + getString(R.string.HostTypeGenre);
        }

        @Override
        protected void onPreExecute() {
            progressDialog= WaitBox( MapActivity.this, VarGlobales.ID_DIALOG_DB);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // On crée le multipartbody pour l'appli
            MultipartBody.Builder formBuilder;
            // The "valid" field from Utils.motDePasse goes with every request. param1 is added
            // only for a non-empty filter, such as the department filter of a basic member.
            if ( param.equals("")) {
                formBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("valid", Utils.motDePasse());
            }
            else
            {
                formBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("valid", Utils.motDePasse())
                        .addFormDataPart("param1", param);
            }
            // On crée la requète
            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBuilder.build())
                    .build();

            // On crée un nouveau client
            final OkHttpClient client = new OkHttpClient();

            // On charge les données
            okhttp3.Callback callback = new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Only logs; doInBackground returns false right after calling this.
                    Log.e("", "", e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On vérifie que la connexion est OK

                    int status = response.code();
                    // Any status other than 200 skips parsing entirely, and the tables keep their
                    // previous rows.
                    if (status == HttpURLConnection.HTTP_OK) {

                        SQLiteDatabase lDB=null;
                        DatabaseHandler dbParam = null;
                        try {
                            XmlPullParser lXml = XmlPullParserFactory.newInstance().newPullParser();
                            // The body is read as a stream, and the parser detects its encoding
                            // because none is given. The try-with-resources in doInBackground
                            // closes the response after this callback returns.
                            lXml.setInput(response.body().byteStream(), null);
                            int parserEvent = lXml.getEventType();
                            String tableName="";
                            int nbCol=0;
                            ArrayList<String> colName=null;
                            ArrayList<String> colType=null;

                            // Traitement de l'XML
                            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                                // getName is null for text events, but only the START_TAG and
                                // END_TAG branches compare it.
                                String name = lXml.getName();
                                switch (parserEvent) {
                                    case XmlPullParser.START_TAG:
                                        // The "version" element must come before any "table": it
                                        // opens the database with the announced version, and
                                        // without it lDB stays null when the first table arrives.
                                        if (name.equals("version")) {
                                            // On reserve les préférences
                                            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
                                            SharedPreferences.Editor mPrefsEd = mPrefs.edit();

                                            VarGlobales.gDBVersion = Integer.valueOf(lXml.getAttributeValue(null, "value"));
                                            // commit writes synchronously, so the stored version
                                            // matches the database just opened even if the process
                                            // ends during the import.
                                            mPrefsEd.putInt("dbversion", VarGlobales.gDBVersion);
                                            // On enregistre les préférences
                                            mPrefsEd.commit();

                                            // Ouvrir la base dans la version reçue
                                            dbParam = new DatabaseHandler(MapActivity.this, "parametres", null, VarGlobales.gDBVersion);
                                            lDB = dbParam.getWritableDatabase();
                                        }

                                        if (name.equals("table")) {
                                            // On réinitialise la table
                                            colName = new ArrayList<>();
                                            colType = new ArrayList<>();
                                            // A table element starts a new layout read from nbcol
                                            // and the numbered attributes. For example, nbcol="2"
                                            // with col1="a", type1="integer", col2="b" and
                                            // type2="text" gives colName [a, b] and colType
                                            // [integer, text].
                                            tableName = lXml.getAttributeValue(null, "name");
                                            nbCol = Integer.valueOf(lXml.getAttributeValue(null, "nbcol"));
                                            // An empty where clause deletes every row, so the
                                            // table afterwards holds only what this response
                                            // sends.
                                            lDB.delete(tableName, "", new String[]{});
                                            for (int indCol = 1; indCol <= nbCol; indCol++) {
                                                colName.add(lXml.getAttributeValue(null, "col" + indCol));
                                                colType.add(lXml.getAttributeValue(null, "type" + indCol));
                                            }
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        // When the "maj" element closes, the server's update dates
                                        // replace the global ones. onPostExecute and the next
                                        // onCreate compare these against the preferences.
                                        if (name.equals("maj")) {
                                            VarGlobales.gDerMajTypeGenre =  lXml.getAttributeValue(null, "typegenre");
                                            VarGlobales.gDerMajLieux =  lXml.getAttributeValue(null, "lieux");
                                        }
                                        // Each record is inserted into the current table with one
                                        // value per declared column. With the layout above, a
                                        // record with a="7" and b="x" inserts a as the integer 7
                                        // and b as the text "x".
                                        if (name.equals("record")) {
                                            // mise à jour de l'enregistrement
                                            ContentValues mContentValues = new ContentValues();
                                            for (int indCol=0; indCol<nbCol; indCol++) {
                                                // Any declared type other than "integer" is stored
                                                // as the attribute's text.
                                                if (colType.get(indCol).equals("integer") )
                                                    mContentValues.put(colName.get(indCol), Integer.valueOf(lXml.getAttributeValue(null, colName.get(indCol))));
                                                else
                                                    mContentValues.put(colName.get(indCol), lXml.getAttributeValue(null, colName.get(indCol)));
                                            }
                                            lDB.insert(tableName, null, mContentValues);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Advances to the next event; the loop stops at END_DOCUMENT.
                                parserEvent = lXml.next();

                            }
                        } catch (XmlPullParserException e) {
                            // XML invalide : on arrête le traitement
                        } finally {
                            // Fermer la base si elle a été ouverte
                            if (lDB != null)
                                lDB.close();
                            // The finally block runs on every path, so both the database and its
                            // helper are closed even when parsing stops early.
                            if (dbParam != null)
                                dbParam.close();
                        }
                    }
                }
            };
            // L'appel est synchrone : la base est écrite avant onPostExecute
            Call call = client.newCall(request);
            // The callback is invoked directly here rather than enqueued, and try-with-resources
            // closes the response once onResponse has read it.
            try (Response response = call.execute()) {
                callback.onResponse(call, response);
            } catch (IOException e) {
                callback.onFailure(call, e);
                // Only an IOException from the call returns false; a non-200 status or malformed
                // XML still yields true.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On reserve les préférences pour les mettre à jour
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
            SharedPreferences.Editor mPrefsEd = mPrefs.edit();

            // On met à jour les préférences
            if (db.compareTo("lieux") == 0) {
                // En cas d'échec, la date est effacée pour que le téléchargement soit refait
                mPrefsEd.putString("majlieux", result ? VarGlobales.gDerMajLieux : "");

                // Afficher les Marqueurs
                if (mapReady) {
                    // The markers are redrawn from the refreshed table, and MajMarkers then
                    // re-registers the geofences.
                    majMarkers = new MajMarkers();
                    majMarkers.execute();
                }
            }
            if (db.compareTo("typegenre") == 0)
                mPrefsEd.putString("majtypegenre", result ? VarGlobales.gDerMajTypeGenre : "");
            // On enregistre les préférences
            mPrefsEd.apply();

            progressDialog.dismiss();

        }
    }

    /**************************************************************************
     *   Mise à jours des marqueurs sur la carte
     ***************************************************************************/
    class MajMarkers extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Filled in doInBackground and drained, head first, by onPostExecute.
         */
        List<Lieu> lListeLieux;

        @Override
        protected void onPreExecute() {
            progressDialog= WaitBox( MapActivity.this, VarGlobales.ID_DIALOG_MARK);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Date du jour
            Date now = new Date();
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            // yyyy-MM-dd strings sort in date order, so the text comparisons below keep places
            // whose start is on or before today and whose end is on or after today.
            String today = sdfDate.format(now);

            // Lieux permanents ou dont la période est en cours
            String sWhere = "where (lieux_debut <= \"" +  today + "\" and lieux_fin >= \"" +  today + "\") or lieux_permanent = 1 ";

            // Description de la requête
            String sSelect = "select lieux_id, lieux_nom, lieux_adresse,lieux_CP, lieux_ville, lieux_pays, lieux_type, lieux_genre, lieux_permanent, lieux_debut, lieux_fin, lieux_tel, lieux_infos, type_label, genre_label, lieux_latitude, lieux_longitude ";
            String sFrom = " from lieux ";
            // Inner joins keep only places whose type and genre both exist in their tables; a
            // place with a missing type or genre row is not shown.
            String sJoin = " inner join genre on lieux.lieux_genre=genre.genre_id inner join type on lieux.lieux_type=type.type_id ";

            // La requête
            String query = sSelect + sFrom + sJoin + sWhere;

            lListeLieux = new ArrayList<>();

            // Opened with the version stored by the last MajDB import; this task only reads from
            // it.
            DatabaseHandler dbParam = new DatabaseHandler(MapActivity.this, "parametres", null, VarGlobales.gDBVersion);
            SQLiteDatabase lDB = dbParam.getWritableDatabase();
            Cursor latLongCursor = lDB.rawQuery(query, new String[0]);

            // Construire la liste des lieux à afficher
            while (latLongCursor.moveToNext()) {
                double lat=0;
                double lng=0;
                Lieu lLieu;

                // Création des variables
                int id=latLongCursor.getInt(0);
                String nom=latLongCursor.getString(1);
                String adresse=latLongCursor.getString(2);
                String CP=latLongCursor.getString(3);
                String ville=latLongCursor.getString(4);
                String pays=latLongCursor.getString(5);
                int type=latLongCursor.getInt(6);
                int genre=latLongCursor.getInt(7);
                int permanent=latLongCursor.getInt(8);
                // Any non-zero value counts as permanent.
                boolean bPermamnent = permanent != 0;

                String debut=latLongCursor.getString(9);
                String fin=latLongCursor.getString(10);
                String tel=latLongCursor.getString(11);
                String infos=latLongCursor.getString(12);
                String txtType = latLongCursor.getString(13);
                String txtGenre = latLongCursor.getString(14);

                // Positionnement géographique
                lat = Float.valueOf(latLongCursor.getString(15));
                lng = Float.valueOf(latLongCursor.getString(16));

                // Création du lieu
                lLieu= new Lieu( id, nom, adresse + ", " + CP + ", " + ville + ", " + pays, new LatLng(lat, lng), type, genre, txtType + "-" + txtGenre, bPermamnent, debut, fin, tel, infos);

                // The Lieu carries the address built as "adresse, CP, ville, pays" and the snippet
                // "type_label-genre_label" shown in the info window.
                lListeLieux.add(lLieu);

            }

            // The cursor and helper are closed here. The list is handed to onPostExecute, which
            // runs on the UI thread where markers are added.
            latLongCursor.close();
            dbParam.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Retirer tous les marqueurs existants
            if (mapReady)
                mMap.clear();

            // The list is consumed from its head, so it is empty when the loop ends.
            while (!lListeLieux.isEmpty()) {
                Lieu lLieu = lListeLieux.get(0);
                BitmapDescriptor bitMarker;
                // Récupérer l'icone en fonction du type
                switch (lLieu.type_id) {
                    // Type ids 1 to 6 each pick their own icon, and any other id falls back to the
                    // type6 icon.
                    case 1:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type1);
                        break;
                    case 2:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type2);
                        break;
                    case 3:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type3);
                        break;
                    case 4:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type4);
                        break;
                    case 5:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type5);
                        break;
                    case 6:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type6);
                        break;

                    default:
                        bitMarker = BitmapDescriptorFactory.fromResource(R.drawable.type6);
                        break;
                }

                    // Ajouter le lieu sur la carte avec GMaps
                    Marker mMarker = mMap.addMarker(new MarkerOptions()
                            .position(lLieu.point)
                            .title(lLieu.nom)
                            .snippet(lLieu.snippet)
                            .icon(bitMarker));

                    // The Lieu is attached as the tag, so code that receives the marker can read
                    // the full place.
                    mMarker.setTag(lLieu);
                lListeLieux.remove(0);
            }

            progressDialog.dismiss();

            // Création des geofences
            majGeofence = new MajGeofence();
            // Geofences are rebuilt after every marker refresh, from the same date filter but only
            // for the type and genre pairs enabled in preferences.
            majGeofence.execute();
        }

    }

    /**************************************************************************
     *   Mise à jour des Geofences
     ***************************************************************************/
    class MajGeofence extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog= WaitBox( MapActivity.this, VarGlobales.ID_DIALOG_GEO);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);

            // GeofencingClient calls return Tasks and do not block, so calling them from this
            // background thread only queues the work.
            GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(MapActivity.this);

            // Gérer le fait de repasser sur cette tâche
            // Supprimer les notifications de la liste
            if (!geofenceIdList.isEmpty()) {
                // Removes, by request id, the geofences registered by the previous run. Both lists
                // are then replaced, so each run builds from an empty set.
                mGeofencingClient.removeGeofences(geofenceIdList);
            }
            geofenceList = new ArrayList<>();

            geofenceIdList = new ArrayList<>();

            // Obtenir les lieux...

            DatabaseHandler dbParam = new DatabaseHandler(MapActivity.this, "parametres", null, VarGlobales.gDBVersion);
            SQLiteDatabase lDB = dbParam.getWritableDatabase();

            // Date du jour
            Date now = new Date();
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdfDate.format(now);

            // Lieux permanents ou dont la période est en cours
            String sWhere = "where (lieux_debut <= \"" +  today + "\" and lieux_fin >= \"" +  today + "\") or lieux_permanent = 1 ";

            // Description de la requête
            String sSelect = "select lieux_id, lieux_type, lieux_genre, lieux_latitude, lieux_longitude ";
            String sFrom = " from lieux ";
            String sJoin = " inner join genre on lieux.lieux_genre=genre.genre_id inner join type on lieux.lieux_type=type.type_id ";

            // La requête
            String query = sSelect + sFrom + sJoin + sWhere;
            // Same date window and joins as MajMarkers, reading only id, type, genre and
            // coordinates.
            Cursor latLongCursor = lDB.rawQuery(query, new String[0]);

            while (latLongCursor.moveToNext()) {
                // Créer les geofences des lieux correspondants à l'intérêt de l'utilisateur.
                int id = latLongCursor.getInt(0);
                int type = latLongCursor.getInt(1);
                int genre = latLongCursor.getInt(2);

                double lat = Float.valueOf(latLongCursor.getString(3));
                double lng = Float.valueOf(latLongCursor.getString(4));

                // On ne prend en compte que les lieux dans les notifications
                // qui correspondent aux préferences
                if (mPrefs.getBoolean(type + "-" + genre, false)) {
                    // Le rayon
                    float rayon = VarGlobales.gDistNotif;

                    // A place is watched only when the preference named after its type and genre
                    // is true. For example, type 2 and genre 5 read the boolean "2-5", which
                    // counts as false when absent.
                    geofenceIdList.add(String.valueOf(id));
                    // The place id is the request id, so the next run can remove this geofence by
                    // that id. Each geofence is a circle of gDistNotif metres that never expires
                    // and fires on entry only.
                    geofenceList.add(new Geofence.Builder()
                            // L'ID de la Geofence est l'identifiant du lieu
                            .setRequestId(String.valueOf(id))

                            .setCircularRegion(lat, lng, rayon)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .build());
                }
            }

            if (!geofenceList.isEmpty()) {
                // Registration happens only with the fine location permission; addGeofences then
                // sends transitions to the PendingIntent from getGeofencePendingIntent.
                if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mGeofencingClient.addGeofences(getGeofencingRequest(geofenceList), getGeofencePendingIntent())
                            .addOnSuccessListener(MapActivity.this, new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Geofences ajoutés
                                }

                            })
                            .addOnFailureListener(MapActivity.this, new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Echec de l'ajout des Geofences
                                }
                            });
            }

            latLongCursor.close();
            dbParam.close();
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses the shared dialog once registration has been queued; the result of
            // addGeofences may arrive after this.
            progressDialog.dismiss();
        }
    } // Fin TASK MajGeofence


// FIN CLASSES PUBLIQUES   =====================================================
}
