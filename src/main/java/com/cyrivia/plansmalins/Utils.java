package com.cyrivia.plansmalins;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Classe utilitaire
 */
public class Utils extends Activity {

    /**
     * Popbox
     * @param titre, titre du popbox
     * @param msg, message du popbox
     * @param fragmentManager, fragmentManager
     */
    public static void alertBox(String titre, String msg, FragmentManager fragmentManager) {
        DialogOK alert = new DialogOK();
        alert.title=titre;
        alert.msg=msg;
        alert.show(fragmentManager, "");
    }

    /**
     * Test de la connexion réseau
     * @return Booléen, true connecté
     */
    public static Boolean testReseau(Context context){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        boolean testret=true;
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // Returns false when there is no active network or it is unavailable or not connected.
        if (activeInfo == null || !activeInfo.isAvailable() || !activeInfo.isConnected()) {
            testret=false;
        }
        return testret;
    }

    /**
     * Transforme une distance en nombre de mètres en texte
     * @param dist, distance en mètres
     * @return long string de la distance
     */
    public static String distToString(int dist) {
        String longDist="";
        if (dist<1000) {
            longDist= dist+" m";
        } else {
            int base=dist/1000;
            float decx = dist / (float) 1000;
            // The decimal is truncated, not rounded: 1580 m gives 1.5 Km, and 1999 m gives 1.9 Km.
            int dec=(int)((decx-base)*10);
            longDist= base+"."+dec+" Km";
        }
        return longDist;
    }

    /**
     * Transforme un delai en seconde en texte
     * @param delai, delai en seconde
     * @return String du delai
     */
    public static String delaiToString(int delai) {
        String longdelai="";
        if (delai<60) {
            longdelai=" "+delai+" sec";
        } else {
            int minute=delai/60;
            float decy = delai / 60.f;
            // The remaining seconds are taken from the float fraction, for example 150 s gives 2
            // min 30''. Float error can cut one second off some values.
            int sec=(int)((decy-minute)*60);
            if (minute<60){
                longdelai=" "+minute+" min ";
                if (sec!=0){
                    longdelai=longdelai+sec+"''";
                }
            } else {
                int heure=minute/60;
                float decy1 = minute / 60.0f;
                // Hours and minutes are split the same way, for example 3660 s gives " 1 H 1'".
                // Seconds are not reset here, so they still show after the hours.
                minute=(int)((decy1-heure)*60);

                longdelai=" "+heure+" H ";
                if (minute!=0){
                    longdelai=longdelai+minute+"'";
                }
                if (sec!=0){
                    longdelai=longdelai+sec+"''";
                }
            }
        }
        return longdelai;
    }

    /**
     * Distance entre la géoloc et un lieu
     * @param une, position du lieu
     * @return distance en mètres
     */
    public static int distance (LatLng une){
        int dist;
        if (une!=null) {
            Location uneloc = new Location("lieu");
            uneloc.setLatitude(une.latitude);
            uneloc.setLongitude(une.longitude);
            // Needs gLastKnownLocation to be set; a null place gives a distance of 0.
            dist = (int) VarGlobales.gLastKnownLocation.distanceTo(uneloc);
        } else {
            dist=0;
        }
        return dist;
    }

    /**
     * Obtient la position GPS depuis une adresse et sa ville
     * @param adresse, adresse
     * @return position du lieu
     */
    public static LatLng getLatLngFromAddress(String adresse, Context context) {
        Geocoder coder= new Geocoder(context);
        // If the geocoder throws, the shared default position is returned; if it finds nothing, a
        // copy of that default is returned.
        LatLng positionlieu =VarGlobales.gDefaultLatLng;
        try {
            List<Address> address = coder.getFromLocationName(adresse,1);
            if (address==null || address.isEmpty()) {
                positionlieu=new LatLng(VarGlobales.gDefaultLatLng.latitude,VarGlobales.gDefaultLatLng.longitude);
            } else {
                Address loc=address.get(0);
                positionlieu=new LatLng(loc.getLatitude(),loc.getLongitude());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return positionlieu;
    }

    /**
     * Obtient l'adresse met ville depuis une posistion
     * @param latlng, position GPS
     * @return adresse point ville
     */
    public static String getAddressFromCoord(Context context, LatLng latlng) {
        String strAdd="";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
            if(addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // getMaxAddressLineIndex is inclusive, so the loop uses <=; each line ends with a
                // newline. No result or an error gives an empty string.
                for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.i("Current loction address", strReturnedAddress.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Obtient l'adresse met ville depuis une posistion
     * @param location, position GPS
     * @return adresse point ville
     */
    public static String getAddressFromCoord(Context context, Location location) {
        return getAddressFromCoord(context,new LatLng(location.getLatitude(),location.getLongitude()));
    }

    /**
     * Code retour porté par les derniers caractères de la réponse du serveur
     * @param reponse, réponse du serveur
     * @param longueur, nombre de caractères du code
     * @return code lu, -1 si la réponse n'en porte pas
     */
    public static int codeRetour(String reponse, int longueur) {
        try {
            return Integer.valueOf(reponse.substring(reponse.length() - longueur));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Mot de passe de validation des appels au serveur
     */
    public static String motDePasse() {
        return "motdepasse";
    }

}
