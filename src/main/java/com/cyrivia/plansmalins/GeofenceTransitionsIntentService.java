/*
 * Handles geofence events delivered to an IntentService worker: on an entry transition it looks up
 * each triggering place in the local database and posts one notification per place. The geofence
 * request id serves as the lieux_id in the SQL filter, as the PendingIntent request code and as
 * the notification id, so it must be a decimal integer string. Sound, vibration and timeout follow
 * the settings in VarGlobales. Errors and other transition types are only logged.
 */
package com.cyrivia.plansmalins;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Lorsque l'on entre dans un objet du Geofencing, l'OS genere un message
 * et le service qui traite cet interception doit lire le message de geofence
 * extraire l'id du lieux sous le geofence et la position puis générer une notification
 */


public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Id of the channel created on Android 8.0 and later and given to the notification builder.
     * Both must use the same value, or the notification is not posted on those versions.
     */
    private static final String NOTIFICATION_CHANNEL_ID  = "Plansmalins";
    /**
     * Appel de la methode generique
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    /**
     * Appel du service
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService background thread, so the database query below does not block
        // the UI. Events carrying an error code are logged with a readable message and dropped.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(this,
                    geofencingEvent.getErrorCode());
            Log.e(getString(R.string.TagGeo), errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Only entries produce notifications. Exits and dwells fall to the else branch and are
        // logged as invalid.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Required on API 26 and later before posting. Creating a channel whose id already
                // exists keeps the existing channel, so repeating this on every event leaves it
                // unchanged.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Plansmalins", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            /**
             * Recherche des infos sur le Lieux
             */
            DatabaseHandler mDatabaseHandler = new DatabaseHandler(this, DatabaseHandler.DB_NAME, null, VarGlobales.gDBVersion);
            SQLiteDatabase mDb = mDatabaseHandler.getWritableDatabase();
            // Consumes the list from the front, running one query per geofence, until the list is
            // empty.
            while (!triggeringGeofences.isEmpty()) {
                Geofence geofence = triggeringGeofences.get(0);
                // Selected columns by index: 0 name, 1 address, 2 postal code, 3 city, 4 type
                // label, 5 genre label, 6 type id, 7 latitude, 8 longitude. The inner joins drop a
                // place whose type or genre row is missing; the cursor is then empty and no
                // notification is built.
                Cursor mCursor = mDb.rawQuery("select " + (DatabaseHandler.LIEUX_NOM + ", " + DatabaseHandler.LIEUX_ADRESSE + "," + DatabaseHandler.LIEUX_CP + ", " + DatabaseHandler.LIEUX_VILLE + ",  "
                        + DatabaseHandler.TYPE_LABEL + ", " + DatabaseHandler.GENRE_LABEL + ", " + DatabaseHandler.TYPE_ID + ", " + DatabaseHandler.LIEUX_LATITUDE + ", " + DatabaseHandler.LIEUX_LONGITUDE) + " from " + (DatabaseHandler.LIEUX_TABLE_NAME
                        + " inner join " + DatabaseHandler.GENRE_TABLE_NAME + " on " + DatabaseHandler.LIEUX_TABLE_NAME + "." + DatabaseHandler.LIEUX_GENRE + "=" + DatabaseHandler.GENRE_TABLE_NAME + "." + DatabaseHandler.GENRE_ID)
                        + " inner join " + DatabaseHandler.TYPE_TABLE_NAME + " on " + DatabaseHandler.LIEUX_TABLE_NAME + "." + DatabaseHandler.LIEUX_TYPE + "=" + DatabaseHandler.TYPE_TABLE_NAME + "." + DatabaseHandler.TYPE_ID + " where "
                        + DatabaseHandler.LIEUX_ID + "=" + geofence.getRequestId(), new String[0]);
                //Cas normalement non testable
                if (mCursor.moveToNext()) {
                    // Example: address "1 rue X", code "75001" and city "Paris" give "1 rue X,
                    // 75001, Paris". The info line then appends " - " and "typeLabel-genreLabel".
                    String mAddress = mCursor.getString(1)+ ", " + mCursor.getString(2) + ", " + mCursor.getString(3);
                    String mInfo = mAddress + " - " + mCursor.getString(4)+"-"+mCursor.getString(5);
                    int typeId=mCursor.getInt(6);
                    // Type ids 1 to 5 select their own icon; any other value keeps this type6
                    // default.
                    int icon = R.drawable.type6;
                    switch(typeId){
                        case 1: icon=R.drawable.type1;
                            break;
                        case 2: icon=R.drawable.type2;
                            break;
                        case 3: icon=R.drawable.type3;
                            break;
                        case 4: icon=R.drawable.type4;
                            break;
                        case 5: icon=R.drawable.type5;
                            break;
                        default:
                            break;
                    }

 /**
 *  Ouverture de l'activité qui va afficher la notification
 */

                    Intent notificationIntent = new Intent(this, ConnectActivity.class);
                    // The coordinates are passed as their stored TEXT values, so the
                    // ConnectActivity opened from the notification receives the place's position.
                    notificationIntent.putExtra("latitude", mCursor.getString(7));
                    notificationIntent.putExtra("longitude", mCursor.getString(8));
                    // Using the request id as the request code keeps one PendingIntent per place.
                    // With flags 0, an existing PendingIntent that matches is reused with its old
                    // extras, because extras are ignored when matching, so a shared code would
                    // show the coordinates of another place.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this,
                                    Integer.valueOf(geofence.getRequestId()),notificationIntent, 0);

 /**
 *  Déclenchement de la notification
 */

                    long mTempoVibration[]={500,500,500,500,500,500,500,500,500};
                        try {
                    // gDelaiNotif is in seconds: 30 gives 30000 ms before the notification is
                    // withdrawn. A failure while building or posting is only logged; the cursor is
                    // still closed and the loop goes on to the next geofence.
                    NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
                                    .setSmallIcon(icon)
                                    .setContentTitle(mCursor.getString(0))
                                    .setContentText(mInfo)
                                    .setContentIntent(pendingIntent)
                                    .setStyle(
                                            new NotificationCompat.BigTextStyle().bigText(mInfo)
                                    )
                                    .setPriority(0)
                                    .setTimeoutAfter(VarGlobales.gDelaiNotif*1000L)
                                    .setOnlyAlertOnce(true)
                                    .setAutoCancel(true);
                            // Sound is added only when enabled, using the system default
                            // notification tone.
                            if (VarGlobales.gSonNotif){
                                notificationCompat.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            }//lancement d'un son
                            if (VarGlobales.gVibeNotif){
                                // The pattern starts with a wait and then alternates vibration and
                                // pause, in milliseconds: here 500 ms off, then four 500 ms pulses
                                // separated by 500 ms pauses.
                                notificationCompat.setVibrate(mTempoVibration);
                            }//Lance une vibration
                            // The notification id equals the place id, so a new entry into the
                            // same place replaces its earlier notification instead of stacking,
                            // and setOnlyAlertOnce keeps that replacement silent if the earlier
                            // one is still shown.
                            notificationManager.notify(Integer.valueOf(geofence.getRequestId()), notificationCompat.build());
                        } catch (Exception e) {
                            Log.d(getString(R.string.TagGeo), "-----> PB notificationManager" + e);
                        }
                } /**
                *  Boucle de creation des notifications
                */
                mCursor.close();
                // Removing the handled head is what ends the while loop.
                triggeringGeofences.remove(0);
            }
            /**
             *  Fermeture des bases
             */
            mDb.close();
            mDatabaseHandler.close();
        } else {
            String invalidTransitionType = getString(R.string.geofence_transition_invalid_type);
            Log.e(getString(R.string.TagGeo), invalidTransitionType +  geofenceTransition);
        }
    }

    /**
     * Turns a GeofenceStatusCodes value into a localized message. The three known codes have their
     * own string, and any other code gives the unknown-error string.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
