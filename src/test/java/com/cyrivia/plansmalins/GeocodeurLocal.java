/*
 * Answers Geocoder calls from the places table of the app's SQLite base. The base is opened
 * through DatabaseHandler on each call and closed afterwards. Both entries feed chercher, which
 * builds one Address per row. A row is kept when it lies near the given position or matches the
 * given name.
 */
package com.cyrivia.plansmalins;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoding service, which Robolectric doesn't have: it knows the
 * addresses of the places in the app's local base. An address gives its place's position, and a
 * position within 100 m of a place gives that place's address.
 */
@Implements(Geocoder.class)
public class GeocodeurLocal {

    @Implementation
    protected List<Address> getFromLocationName(String nom, int max) {
        return chercher(null, nom, max);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // The provider name plays no part; this Location only carries the point for
        // distanceBetween.
        Location ici = new Location("");
        ici.setLatitude(lat);
        ici.setLongitude(lng);
        return chercher(ici, null, max);
    }

    private static List<Address> chercher(Location ici, String nom, int max) {
        List<Address> trouves = new ArrayList<>();
        // Opens the base with the app's own name and version constants.
        DatabaseHandler h = new DatabaseHandler(RuntimeEnvironment.getApplication(), DatabaseHandler.DB_NAME, null, VarGlobales.gDBVersion);
        SQLiteDatabase db = h.getReadableDatabase();
        try (Cursor c = db.rawQuery("select lieux_adresse, lieux_CP, lieux_ville, lieux_pays, lieux_latitude, lieux_longitude from lieux", new String[0])) {
            // Rows are scanned in table order, and the scan stops once max addresses are kept;
            // with max 0 the list comes back empty.
            while (c.moveToNext() && trouves.size() < max) {
                Address a = new Address(Locale.FRANCE);
                a.setAddressLine(0, c.getString(0));
                // The second line joins postal code and city, e.g. "75003 Paris".
                a.setAddressLine(1, c.getString(1) + " " + c.getString(2));
                a.setAddressLine(2, c.getString(3));
                // Coordinates are stored as text and parsed; a value that is not a number throws
                // NumberFormatException.
                a.setLatitude(Double.parseDouble(c.getString(4)));
                a.setLongitude(Double.parseDouble(c.getString(5)));
                float[] d = new float[1];
                if (ici != null)
                    Location.distanceBetween(ici.getLatitude(), ici.getLongitude(), a.getLatitude(), a.getLongitude(), d);
                // With a position, a place within 100 m is kept. With a name, the name must equal
                // address, postal code, city and country joined by ", ", e.g. "39 rue de Bretagne,
                // 75003, Paris, France".
                if (ici != null ? d[0] <= 100 : nom.equals(c.getString(0) + ", " + c.getString(1) + ", " + c.getString(2) + ", " + c.getString(3)))
                    trouves.add(a);
            }
        } finally {
            // The handler is closed even when a parse fails.
            h.close();
        }
        return trouves;
    }
}
