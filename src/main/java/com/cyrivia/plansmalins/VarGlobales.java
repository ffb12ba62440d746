/*
 * Holds the app's shared constants and its mutable global state in one static class: lookup key
 * strings, a map style, input validation patterns, dialog and request ids, setting bounds, and the
 * current settings, status and location. Other code reads and writes these static fields directly,
 * so each process has a single shared copy. Nothing here is synchronized.
 */
package com.cyrivia.plansmalins;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Pattern;

public class VarGlobales {

		/**
		 * Each key string here is distinct, so no two values stored under these keys collide.
		 */
		public final static String KEY_MSG = "message";
		public final static String KEY_PARAM = "param";
		public final static String KEY_EMAIL = "email";
		public final static String KEY_PASS = "pass";
		public final static String KEY_ADRESSE = "adresse";
		public final static String KEY_LIEU = "lieu";
		public final static String KEY_SOUVENIR = "souvenir";
		public final static String KEY_DBVERSION = "dbversion";
		public final static String KEY_PARAMETRES = "parametres";
		public final static String KEY_AFFADDR = "affaddr";
		public final static String KEY_DISTNOTIF = "distnotif";
		public final static String KEY_DELAINOTIF = "delainotif";
		public final static String KEY_SONNOTIF = "sonnotif";
		public final static String KEY_VIBENOTIF = "vibenotif";
		public final static String KEY_DELAIUPDT = "delaiupdt";
		public final static String KEY_DPT = "departement";
		public final static String KEY_MAJTYPEGENRE = "majtypegenre";
		public final static String KEY_MAJLIEUX = "majlieux";
	    public final static String KEY_LATITUDE = "latitude";
	    public final static String KEY_LONGITUDE = "longitude";
	    public final static String KEY_CONNECTE = "connecte";
	    // Keys for storing activity state.
		public final static String KEY_CAMERA_POSITION = "camera_position";
	    public final static String KEY_LOCATION = "location";
		/**
		 * A Google Maps style with one rule, which sets visibility off for every element of the
		 * poi feature type.
		 */
		public final static String MAP_STYLE_JSON =
				"[\n" +
				"  {\n" +
				"    \"featureType\": \"poi\",\n" +
				"    \"elementType\": \"all\",\n" +
				"    \"stylers\": [\n" +
				"      {\n" +
				"        \"visibility\": \"off\"\n" +
				"      }\n" +
				"    ]\n" +
				"  },\n" +
				"]";

		public final static Pattern patEmail = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
	    /**
	     * Accepts six or more characters of any kind other than line terminators, so "abcdef"
	     * passes and "abcde" fails.
	     */
	    public final static Pattern patPassword = Pattern.compile("^.{6,}$");
	    
	    public final static int MEMBRE_PREMIUM = 3;
	    public final static int MEMBRE_BASIQUE = 2;
	    
	    /**
	     * The five dialog ids run from 0 to 4 with no repeats.
	     */
	    public final static int ID_DIALOG_MARK = 0;
	    public final static int ID_DIALOG_GEO = 1;
	    public final static int ID_DIALOG_CNX = 2;
	    public final static int ID_DIALOG_DB = 3;
	    public final static int ID_DIALOG_MAIL = 4;
	    
	    public final static int KEY_PARTAGE = 1;
	    public final static int KEY_INSCRIPT = 2;
	    /**
	     * 100 lies outside the 0 to 4 range used by the other int ids here.
	     */
	    public final static int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;
	    
	    public final static LatLng gDefaultLatLng = new LatLng(48.8529682, 2.3499021);
	    
	   	public final static int DEFAULT_ZOOM = 17;

		/**
		 * Mutable globals that hold their start values until other code assigns them.
		 */
		public static int gStatut = -100;
		public static int gMsgId = 0;
		public static String gMsgTxt = "";

		public static boolean gParamAffAddr;
		public static int gDBVersion = 0;
		/**
		 * gDerMajLieux starts null, and gDerMajTypeGenre is also null by default.
		 */
		public static String gDerMajLieux = null;
		public static String gDerMajTypeGenre;
	    
	    /**
	     * Boxed Boolean, so unboxing would throw if this were ever set to null.
	     */
	    public static Boolean gRequestedUpdateLocation = false;
	    
	    // Bounds for notification distance, notification delay and update delay.
	    public static final int MAX_DIST = 1500;
	    /**
	     * Each minimum is below its maximum: 20 to 1500, 30 to 900 and 30 to 3600.
	     */
	    public static final int MIN_DIST = 20;
	    public static final int MAX_DELAINOTIF = 900;
	    public static final int MIN_DELAINOTIF = 30;
	    public static final int MAX_DELAI = 3600;
	    public static final int MIN_DELAI = 30;
	    public static final int MAX_TYPE = 10;
		
		public static FusedLocationProviderClient gFusedLocationProviderClient = null;
		/**
		 * Created with the "gps" provider and latitude and longitude of 0.0, so it is non-null
		 * before any real fix is stored.
		 */
		public static Location gLastKnownLocation = new Location("gps");

		/**
		 * Zero until settings are loaded, while sound and vibration both default to true.
		 */
		public static int gDistNotif = 0;
	    public static int gDelaiNotif = 0;
	    public static Boolean gSonNotif = true;
	    public static Boolean gVibeNotif = true;
	    public static int gDelaiUpdt = 0;
	    public static String gDepartement = "";
	    
		public static boolean gMajGeo = false;
		public static boolean gMajLieux = false;

	    // Keys for storing activity state in the Bundle.
	    public final static String KEY_MAP_VIEW_BUNDLE = "MapViewBundleKey";
}
