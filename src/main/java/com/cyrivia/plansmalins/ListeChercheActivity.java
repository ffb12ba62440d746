/*
 * Shows the result of a place search. The query suffix received in the "param" extra is appended
 * to a join of places with their genre and type, each row becomes a Lieu geocoded from its
 * address, and the list is sorted by distance. A Handler message then turns the list into
 * TextViews, three per place, and a long press on a place's name opens AfficheLieuActivity with
 * that place. An empty result only shows an alert.
 */
package com.cyrivia.plansmalins;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListeChercheActivity extends AppCompatActivity {
    /**
     * Variable de controle des bases de données
     */
    public static DatabaseHandler lDatabaseHandler;
    /**
     * Static fields: each onCreate replaces them with a new helper and database.
     */
    public static SQLiteDatabase lDb;
    /**
     *Liste de lieux obtenus par les recherches
     */
    List<Lieu> lLieux = new ArrayList<>();
    /**
     * Widget
     */
    Toolbar tbListeCherche=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listecherche);
        tbListeCherche= findViewById(R.id.ListeChercheToolbar);
        tbListeCherche.setSubtitle(R.string.TextStitleListeLieux);

        /**
         * Reponse aux demandes da la page de recherche = affichage des
         * resultats de la requete de recherche
         */
        String param = getIntent().getStringExtra("param");
        lDatabaseHandler = new DatabaseHandler(this, DatabaseHandler.DB_NAME, null , VarGlobales.gDBVersion);
        lDb = lDatabaseHandler.getWritableDatabase();
        // Column indexes used below: 0 id, 1 name, 2 address, 3 postal code, 4 city, 5 country, 6
        // type, 7 genre, 8 permanent flag, 9 start, 10 end, 11 phone, 12 infos, 13 type label, 14
        // genre label. The stored latitude and longitude are not read here.
        Cursor mLieux = lDb.rawQuery("select "+ (DatabaseHandler.LIEUX_ID+", "+DatabaseHandler.LIEUX_NOM + ", " + DatabaseHandler.LIEUX_ADRESSE + ","+DatabaseHandler.LIEUX_CP + ", "+DatabaseHandler.LIEUX_VILLE + ", " + DatabaseHandler.LIEUX_PAYS + ", " + DatabaseHandler.LIEUX_TYPE + ", " + DatabaseHandler.LIEUX_GENRE + ", " + DatabaseHandler.LIEUX_PERMMANENT + ", " + DatabaseHandler.LIEUX_DEBUT + ", " + DatabaseHandler.LIEUX_FIN + ", " + DatabaseHandler.LIEUX_TEL + ", " + DatabaseHandler.LIEUX_INFO + ", " + DatabaseHandler.TYPE_LABEL + ", " + DatabaseHandler.GENRE_LABEL) + " from " + (DatabaseHandler.LIEUX_TABLE_NAME + " inner join " + DatabaseHandler.GENRE_TABLE_NAME + " on " + DatabaseHandler.LIEUX_TABLE_NAME + "." + DatabaseHandler.LIEUX_GENRE + "=" + DatabaseHandler.GENRE_TABLE_NAME + "." + DatabaseHandler.GENRE_ID)
                + " inner join " + DatabaseHandler.TYPE_TABLE_NAME + " on " + DatabaseHandler.LIEUX_TABLE_NAME + "." + DatabaseHandler.LIEUX_TYPE + "=" + DatabaseHandler.TYPE_TABLE_NAME  + "." + DatabaseHandler.TYPE_ID + " " + param, new String[0]);
        // The inner joins also exclude places whose type or genre row is absent, so such places
        // never appear and can make the result empty.
        if (mLieux.getCount() == 0) {
            Utils.alertBox(getString(R.string.TagListeCherche), getString(R.string.ErrListeVide),getSupportFragmentManager());
            mLieux.close();
            lDatabaseHandler.close();
        } else {
            /**
             * Creation des lieux
             */
            while (mLieux.moveToNext()) {
                Lieu mLieu= null;
                int id = mLieux.getInt(0);
                String nom = mLieux.getString(1);
                String adresse = mLieux.getString(2);
                String cp = mLieux.getString(3);
                String ville = mLieux.getString(4);
                String pays = mLieux.getString(5);
                int type = mLieux.getInt(6);
                int genre = mLieux.getInt(7);
                int permanent = mLieux.getInt(8);
                String debut = mLieux.getString(9);
                String fin = mLieux.getString(10);
                String tel = mLieux.getString(11);
                String Infos = mLieux.getString(12);
                String typeLieux = mLieux.getString(13);
                String genreLieux = mLieux.getString(14);

                    // The position comes from geocoding the full address, for example "1 rue X,
                    // 75001, Paris, France", once per row. permanent becomes true for any non-zero
                    // value, and the snippet is "typeLabel-genreLabel".
                    mLieu = new Lieu(id, nom, adresse + ", " + cp + ", " + ville + ", " + pays, Utils.getLatLngFromAddress(adresse + ", " + cp + ", " + ville + ", " + pays,this), type, genre, typeLieux + "-" + genreLieux, permanent!=0, debut, fin, tel, Infos);
                    lLieux.add(mLieu);
            }
            /**
             * Fermeture des bases
             */
            mLieux.close();
            lDatabaseHandler.close();
            /**
             * Appel du handler de mise a jout de l'affichage
             */
            Message message = new Message() ;
            // The message is queued on the main thread and handled only after onCreate returns, so
            // the sort below has already run when the views are built.
            mHandler.sendMessage(message);
            /**
             * Classement de la liste en fonction de la distance
             */
            Collections.sort(lLieux);
        }
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each pass takes the head of the sorted list, adds a name line, an
            // address-and-distance line and a blank spacer, then removes that place. The views
            // therefore follow distance order, and the list ends empty.
            LinearLayout mListe = findViewById(R.id.ListLieux);

            while (!lLieux.isEmpty()) {
                final Lieu lLieu=lLieux.get(0);

                TextView mNom = new TextView(ListeChercheActivity.this);
                mNom.setText(lLieu.nom+" - "+lLieu.snippet);
                mListe.addView(mNom);

                TextView mCoord = new TextView(ListeChercheActivity.this);
                mCoord.setText(lLieu.adresse + " - " + Utils.distToString(lLieu.distance));
                mListe.addView(mCoord);

                TextView mGap = new TextView(ListeChercheActivity.this);
                mGap.setText(" ");
                mListe.addView(mGap);

                lLieux.remove(0);
                // The Lieu is attached as the view's tag so the listener can read it back. Only
                // the name line reacts to a long press.
                mNom.setTag(lLieu);
                mNom.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View pV) {
                        Intent mIntent = new Intent(ListeChercheActivity.this, AfficheLieuActivity.class);
                        mIntent.putExtra("lieu", (Parcelable) pV.getTag());
                        ListeChercheActivity.this.startActivity(mIntent);
                        // Returning false leaves the long press unconsumed, so other handlers for
                        // the event may still run.
                        return false;
                    }
                });
            }
        }
    };
}
