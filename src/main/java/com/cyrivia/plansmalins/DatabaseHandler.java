/*
 * Declares the SQLite schema of the local "parametres" database and opens it through
 * SQLiteOpenHelper. Four tables hold place types, place genres, a type-to-genre pairing and the
 * places themselves. Other classes build their SQL from the public name constants, so renaming a
 * constant changes every query that uses it. The helper creates all tables on first open and, when
 * the version passed to the constructor rises, drops and recreates them all.
 */
package com.cyrivia.plansmalins;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper{
        /**
         * Database file name. The geofence service and the search list both open the helper with
         * this name and the shared version number, so they see the same file.
         */
        public static final String  DB_NAME = "parametres";

        public static final String  TYPE_TABLE_NAME = "type";
        public static final String  TYPE_ID         = "type_id";
        public static final String  TYPE_ORDRE      = "type_ordre";
        public static final String  TYPE_LABEL      = "type_label";

        public static final String  GENRE_TABLE_NAME = "genre";
        public static final String  GENRE_ID         = "genre_id";
        public static final String  GENRE_ORDRE      = "genre_ordre";
        public static final String  GENRE_LABEL      = "genre_label";

        public static final String  TYPEGENRE_TABLE_NAME = "typegenre";
        /**
         * Same column name as TYPE_ID, and TG_GENRE likewise matches GENRE_ID. A query joining
         * typegenre with type or genre must qualify these columns with the table name, or SQLite
         * reports an ambiguous column.
         */
        public static final String  TG_TYPE              = "type_id";
        public static final String  TG_GENRE             = "genre_id";

        public static final String  LIEUX_TABLE_NAME  = "lieux";
        public static final String  LIEUX_ID          = "lieux_id";
        public static final String  LIEUX_NOM         = "lieux_nom";
        public static final String  LIEUX_ADRESSE     = "lieux_adresse";
        public static final String  LIEUX_CP          = "lieux_CP";
        public static final String  LIEUX_VILLE       = "lieux_ville";
        public static final String  LIEUX_PAYS        = "lieux_pays";
        public static final String  LIEUX_LATITUDE    = "lieux_latitude";
        public static final String  LIEUX_LONGITUDE   = "lieux_longitude";
        public static final String  LIEUX_TYPE        = "lieux_type";
        public static final String  LIEUX_GENRE       = "lieux_genre";
        public static final String  LIEUX_PERMMANENT  = "lieux_permanent";
        public static final String  LIEUX_DEBUT       = "lieux_debut";
        public static final String  LIEUX_FIN         = "lieux_fin";
        public static final String  LIEUX_TEL         = "lieux_tel";
        public static final String  LIEUX_INFO        = "lieux_infos";



        /**
         * type_id is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid alias, so
         * type ids are unique; the same holds for genre_id below.
         */
        public static final String TYPE_TABLE_CREATE =
            "CREATE TABLE " + TYPE_TABLE_NAME + " (" +
                    TYPE_ID + " INTEGER PRIMARY KEY , " +
                    TYPE_ORDRE + " INTEGER  , " +
                    TYPE_LABEL + " TEXT); ";

        public static final String TYPE_TABLE_DROP =
            "DROP TABLE IF EXISTS " + TYPE_TABLE_NAME + ";";

        public static final String GENRE_TABLE_CREATE =
            "CREATE TABLE " + GENRE_TABLE_NAME + " (" +
               GENRE_ID + " INTEGER PRIMARY KEY , " +
               GENRE_ORDRE + " INTEGER   , " +
               GENRE_LABEL + " TEXT); ";

        public static final String GENRE_TABLE_DROP =
            "DROP TABLE IF EXISTS " + GENRE_TABLE_NAME + ";";

        /**
         * Pairing table without any key or constraint, so the same type/genre pair can be inserted
         * more than once.
         */
        public static final String TYPEGENRE_TABLE_CREATE =
            "CREATE TABLE " + TYPEGENRE_TABLE_NAME + " (" +
               TG_TYPE + " INTEGER  , " +
               TG_GENRE + " INTEGER );";

        public static final String TYPEGENRE_TABLE_DROP =
            "DROP TABLE IF EXISTS " + TYPEGENRE_TABLE_NAME + ";";

        /**
         * lieux_id has no PRIMARY KEY or UNIQUE constraint, so two rows can share an id, and the
         * geofence lookup by id reads only the first match. Latitude and longitude are kept as
         * TEXT. lieux_type and lieux_genre are matched against type_id and genre_id in the joins.
         */
        public static final String LIEUX_TABLE_CREATE =
            "CREATE TABLE " + LIEUX_TABLE_NAME + " (" +
                    LIEUX_ID + " INTEGER , " +
                    LIEUX_NOM + " TEXT , " +
                    LIEUX_ADRESSE + " TEXT , " +
                    LIEUX_CP + " TEXT , " +
                    LIEUX_VILLE + " TEXT , " +
                    LIEUX_PAYS + " TEXT , " +
                    LIEUX_LATITUDE + " TEXT , " +
                    LIEUX_LONGITUDE + " TEXT , " +
                    LIEUX_TYPE + " INTEGER , " +
                    LIEUX_GENRE + " INTEGER , " +
                    LIEUX_PERMMANENT + " INTEGER , " +
                    LIEUX_DEBUT + " TEXT , " +
                    LIEUX_FIN + " TEXT , " +
                    LIEUX_TEL + " TEXT ," +
                    LIEUX_INFO + " TEXT );";

        public static final String LIEUX_TABLE_DROP =
            "DROP TABLE IF EXISTS " + LIEUX_TABLE_NAME + ";";


    /**
         * Contructeur
         */
        public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The version argument drives upgrades: opening with a higher number than the stored
            // one calls onUpgrade, and with the same number neither onCreate nor onUpgrade runs.
            super(context, name, factory, version);
        }

        /**
         * Creation de la base
         */
        public void onCreate(SQLiteDatabase db) {
        // No foreign keys link the tables, so the order of these statements does not matter.
        // onCreate runs only when the database file does not exist yet.
        db.execSQL(TYPE_TABLE_CREATE);
        db.execSQL(GENRE_TABLE_CREATE);
        db.execSQL(TYPEGENRE_TABLE_CREATE);
        db.execSQL(LIEUX_TABLE_CREATE);
    }

        /**
         * Mise a jour de la base
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //extremement simplifie
            db.execSQL(TYPE_TABLE_DROP);
            db.execSQL(GENRE_TABLE_DROP);
            db.execSQL(TYPEGENRE_TABLE_DROP);
            db.execSQL(LIEUX_TABLE_DROP);
            // Every table is dropped whatever oldVersion and newVersion are, so an upgrade loses
            // all stored types, genres and places. onCreate then rebuilds the tables empty.
            onCreate(db);
        }

    }
