/*
 * Shows the app's settings and saves them when the screen is left. onCreate picks a layout by
 * membership status, loads the current values from VarGlobales into seek bars and switches, and
 * builds one switch per genre of each type read from the "parametres" database, checked from the
 * shared preferences. The seek bar listeners write into VarGlobales as the user drags. onPause
 * compares the widgets and globals with the stored preferences, writes them back, and raises the
 * gMajGeo, gMajLieux and gRequestedUpdateLocation flags according to what changed.
 */
package com.cyrivia.plansmalins;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité des parametres
 */
public class ParamActivity extends AppCompatActivity {
    Switch sSonNotif =null;
    Switch sVibeNotif =null;
    Switch sAffAddr =null;
    Toolbar tbParam=null;
    SeekBar seekNotif=null;
    SeekBar seekDelaiLoc=null;
    SeekBar seekDelaiNotif=null;
    TextView textDist=null;
    TextView textDelaiLoc=null;
    TextView textDelaiNotif=null;
    EditText editDept=null;
    /**
     * Holds one entry per type that has genres; each entry's list holds that type's genres with
     * their switches, and onPause walks this list to save them.
     */
    List<TypeGenre> lTypeGenre=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Récupération des préférences dans le Singleton Android
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        SeekBar.OnSeekBarChangeListener seekListener;
        // Only basic members get the department field; with the premium layout editDept stays
        // null, and onPause reads it only under this same status test.
        if (VarGlobales.gStatut == VarGlobales.MEMBRE_BASIQUE) {
            setContentView(R.layout.activity_param_basique);
            editDept=findViewById(R.id.EditDpt);
            editDept.setText(VarGlobales.gDepartement);
        } else {
            setContentView(R.layout.activity_param_premium);
        }
        tbParam= findViewById(R.id.ParamToolbar);
       tbParam.setSubtitle(R.string.TextStitleParam);

        seekNotif=findViewById(R.id.BarDistNotif);
        // The maximum is set before the progress because a SeekBar clamps progress to its current
        // maximum, which would cut stored values above the default of 100.
        seekNotif.setMax(VarGlobales.MAX_DIST);
        seekNotif.setProgress(VarGlobales.gDistNotif);
        textDist=findViewById(R.id.DistNotif);
        String dist;
        dist= getString(R.string.TextDistNotif)+" "+ Utils.distToString(VarGlobales.gDistNotif);
        textDist.setText(dist);

        seekDelaiLoc=findViewById(R.id.BarDelaiUpdtLoc);
        seekDelaiLoc.setMax(VarGlobales.MAX_DELAI);
        seekDelaiLoc.setProgress(VarGlobales.gDelaiUpdt);
        textDelaiLoc=findViewById(R.id.DelaiUpdtLoc);
        String delai;
        delai= getString(R.string.TextDelaiUpdtLoc)+Utils.delaiToString(VarGlobales.gDelaiUpdt);
        textDelaiLoc.setText(delai);

        seekDelaiNotif=findViewById(R.id.BarDelaiNotif);
        seekDelaiNotif.setMax(VarGlobales.MAX_DELAINOTIF);
        seekDelaiNotif.setProgress(VarGlobales.gDelaiNotif);
        textDelaiNotif=findViewById(R.id.DelaiNotif);
        String notif;
        notif= getString(R.string.TextDelaiNotif)+Utils.delaiToString(VarGlobales.gDelaiNotif);
        textDelaiNotif.setText(notif);

        sAffAddr= findViewById(R.id.SwtAffAddr);
        sAffAddr.setChecked(VarGlobales.gParamAffAddr);

        sSonNotif= findViewById(R.id.SwtSonNotif);
        sSonNotif.setChecked(VarGlobales.gSonNotif);
        sVibeNotif= findViewById(R.id.SwtVibeNotif);
        sVibeNotif.setChecked(VarGlobales.gVibeNotif);

        // Lecture des types et des genres pour mettre en place les botons à bascules avec la valeur stockée dans les préférences
        DatabaseHandler dbh = new DatabaseHandler(this,"parametres", null, VarGlobales.gDBVersion);
        SQLiteDatabase bd = dbh.getWritableDatabase();
        // Types come in type_ordre order, so headings appear on screen in that order.
        Cursor c = bd.rawQuery("select type_id ,type_label, type_ordre from type order by type_ordre asc", new String[]{});
        LinearLayout layout;
        while (c.moveToNext()) {
            int id=c.getInt(0);
            String label=c.getString(1);
            layout=findViewById(R.id.ListParam);
            // Reads the genres linked to this type through the typegenre table, ordered by
            // genre_ordre.
            Cursor g = bd.rawQuery("select typegenre.genre_id, genre.genre_label as genre_label, genre.genre_ordre as genre_ordre " +
                    "from typegenre inner join genre on genre.genre_id=typegenre.genre_id " +
                    "where typegenre.type_id="+id+" " +
                    "order by genre_ordre asc", new String[]{});
            // A type with no genres gets no heading and is not added to lTypeGenre, so onPause
            // never looks at it.
            if (g.getCount()!=0) {
                TextView t = new TextView(this);
                t.setText(label+" :");
                t.setTextSize(20);
                layout.addView(t);
                // The type entry keeps its heading TextView, while each child keeps a Switch;
                // onPause casts only the children's views to Switch.
                TypeGenre tg=new TypeGenre(id,label,t);
                lTypeGenre.add(tg);
                while (g.moveToNext()) {
                    int gid = g.getInt(0);
                    String glabel = g.getString(1);
                    Switch b = new Switch(this);
                    b.setTextSize(18);
                    TypeGenre tygenre = new TypeGenre(gid, glabel, b);
                    tg.list.add(tygenre);
                    b.setText("   - " + glabel);
                    // The preference key is the type id, a dash, then the genre id; for type 3 and
                    // genre 7 it is "3-7", and an absent key reads as unchecked.
                    boolean v = sharedPref.getBoolean(tg.id + "-" + tygenre.id, false);
                    b.setChecked(v);
                    layout.addView(b);
                }
            }
            g.close();
        }
        c.close();
        dbh.close();

        // The listeners are attached only after the initial setProgress calls, so loading the
        // stored values does not run them; later drags update the label and the matching global at
        // once.
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String dist;
                dist= getString(R.string.TextDistNotif)+Utils.distToString(i);
                textDist.setText(dist);
                VarGlobales.gDistNotif=i;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        seekNotif.setOnSeekBarChangeListener(seekListener);

        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String delai;
                VarGlobales.gDelaiUpdt=i;
                delai= getString(R.string.TextDelaiUpdtLoc)+Utils.delaiToString(VarGlobales.gDelaiUpdt);
                textDelaiLoc.setText(delai);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        seekDelaiLoc.setOnSeekBarChangeListener(seekListener);

        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String notif;
                VarGlobales.gDelaiNotif=i;
                notif= getString(R.string.TextDelaiNotif)+Utils.delaiToString(VarGlobales.gDelaiNotif);
                textDelaiNotif.setText(notif);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        seekDelaiNotif.setOnSeekBarChangeListener(seekListener);


        setSupportActionBar(tbParam);
    }

    // Lorsque l'on quitte l'activité, récupérer les changements sur les préférences.
    // Et positionner des indicateurs si on impacte les lieux ou la géolocalisation.
    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Only switches whose state differs from the stored value are written, and any such change
        // sets gMajGeo.
        for (TypeGenre tg : lTypeGenre) {
            for (TypeGenre tyg : tg.list) {
                String key=tg.id+"-"+tyg.id;
                Switch b = (Switch)tyg.view;
                if (b.isChecked()!=sharedPref.getBoolean(key,false)) {
                    editor.putBoolean(key,b.isChecked());
                    VarGlobales.gMajGeo=true;
                }
            }
        }
        if (VarGlobales.gStatut == VarGlobales.MEMBRE_BASIQUE) {
            // The department must be exactly two characters between "01" and "95" by character
            // comparison: "7" fails on length, "96" is above "95", and "2A" passes because '2'
            // sorts between '0' and '9'. A rejected entry is replaced by the stored value, or by
            // an empty string if none is stored.
            if ((editDept.getText().length()!=2)||
                    (editDept.getText().toString().compareTo("01") < 0)||
                    (editDept.getText().toString().compareTo("95") > 0)) {
                editDept.setText(sharedPref.getString("departement", ""));
            }
            // A changed department is stored and sets gMajLieux.
            if (VarGlobales.gDepartement.compareTo(editDept.getText().toString()) != 0) {
                VarGlobales.gDepartement = editDept.getText().toString();
                editor.putString("departement", VarGlobales.gDepartement);
                VarGlobales.gMajLieux = true;
            }
        }
        // The editor has not committed yet, so sharedPref still returns the old delay (0 if never
        // saved); any difference clears gRequestedUpdateLocation.
        if (VarGlobales.gDelaiUpdt!=sharedPref.getInt("delaiupdt",0)) {
            VarGlobales.gRequestedUpdateLocation = false;
        }
        // Only a larger distance sets gMajGeo: going from a stored 500 to 800 sets it, while going
        // from 800 to 500 does not.
        if (VarGlobales.gDistNotif>sharedPref.getInt("distnotif",0)) {
            VarGlobales.gMajGeo=true;
        }
        // Récupération des autres valeurs
        VarGlobales.gParamAffAddr=sAffAddr.isChecked();
        VarGlobales.gSonNotif=sSonNotif.isChecked();
        VarGlobales.gVibeNotif=sVibeNotif.isChecked();

        editor.putBoolean("affaddr",VarGlobales.gParamAffAddr);
        editor.putBoolean("sonnotif",VarGlobales.gSonNotif);
        editor.putBoolean("vibenotif",VarGlobales.gVibeNotif);
        editor.putInt("distnotif",VarGlobales.gDistNotif);
        editor.putInt("delaiupdt",VarGlobales.gDelaiUpdt);
        editor.putInt("delainotif",VarGlobales.gDelaiNotif);

        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }
}
