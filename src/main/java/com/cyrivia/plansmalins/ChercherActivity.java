/*
 * Builds a search form from the local "parametres" database and turns the user's choices into a
 * SQL WHERE clause. onCreate reads each type in type_ordre order with its linked genres in
 * genre_ordre order, adds a label per type and a Switch per genre to ListParam, and records them
 * in lTypeGenre. Clicking Rechercher walks lTypeGenre, ORs one condition per checked switch, and
 * passes the clause as the "param" extra to ListeChercheActivity before closing this screen.
 */
package com.cyrivia.plansmalins;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChercherActivity extends AppCompatActivity {
    Button bValid=null;
    Toolbar tbCherche=null;
    DatabaseHandler lDatabaseHandler=null;
    SQLiteDatabase lDb=null;
    /**
     * One entry per type that has at least one genre; each entry's list holds its genres, and each
     * genre's view is the Switch the click handler reads.
     */
    List<TypeGenre>lTypeGenre= new ArrayList<TypeGenre>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cherche);
        tbCherche=findViewById(R.id.ChercheToolbar);
        tbCherche.setSubtitle(R.string.TextStitleCherche);
        bValid =findViewById(R.id.Rechercher);
        bValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuilder sbClause = new StringBuilder();
                // Entries are read from index 0 and removed as they are handled, so the click
                // empties lTypeGenre and every genre list while building the clause.
                while(!lTypeGenre.isEmpty())
                {TypeGenre typeGenre=lTypeGenre.get(0);
                    while (!typeGenre.list.isEmpty())
                    {TypeGenre genre=typeGenre.list.get(0);
                        // Example: type 3 with genres 5 and 7 switched on gives "WHERE
                        // (lieux_type=3 AND lieux_genre=5) OR (lieux_type=3 AND lieux_genre=7)";
                        // the first match adds "WHERE ", later ones " OR ".
                        if(((Switch) (genre.view)).isChecked())
                        {if(sbClause.length()==0)
                            sbClause.append("WHERE ");
                        else
                            sbClause.append(" OR ");
                            sbClause.append("(lieux_type=");
                            sbClause.append(typeGenre.id);
                            sbClause.append(" AND lieux_genre=");
                            sbClause.append(genre.id);
                            sbClause.append(")");
                        }
                        typeGenre.list.remove(0);
                    }
                    lTypeGenre.remove(0);
                }
                // Nothing selected: a clause that matches no row
                if(sbClause.length()==0)
                    sbClause.append(" WHERE type_id <> type_id ");

                String param =sbClause.toString();
                Intent intent= new Intent(ChercherActivity.this,ListeChercheActivity.class);
                intent.putExtra("param",param);
                startActivity(intent);
                // finish() closes the form, so the emptied lists are not read again by a second
                // click.
                finish();
            }
        });

        lDatabaseHandler=new DatabaseHandler(this,"parametres",null,VarGlobales.gDBVersion);
        lDb=lDatabaseHandler.getWritableDatabase();
        Cursor lCur=lDb.rawQuery("select type_id ,type_label, type_ordre from type " +
                "order by type_ordre asc",new String[]{});

        while(lCur.moveToNext())
        {int lIdType=lCur.getInt(0);
            String lLibType=lCur.getString(1);
            LinearLayout layout= findViewById(R.id.ListParam);
            // Joins typegenre to genre to fetch the genres linked to this type, with their labels,
            // in genre order.
            Cursor curType=lDatabaseHandler.getWritableDatabase().rawQuery("select typegenre.genre_id, genre.genre_label as genre_label," +
                    " genre.genre_ordre as genre_ordre from " +
                    "typegenre inner join genre on " +
                    "genre.genre_id=typegenre.genre_id " +
                    "where typegenre.type_id="+lIdType+
                    " order by genre_ordre asc",new String[]{});
            // A type with no linked genre gets no label and no entry in lTypeGenre, so it can
            // never appear in the clause.
            if(curType.getCount()!=0){
                TextView textType= new TextView(this);
                textType.setText(lLibType+" :");
                layout.addView(textType);
                TypeGenre typeGenre = new TypeGenre(lIdType,lLibType, textType);
                lTypeGenre.add(typeGenre);
                while(curType.moveToNext())
                {int lIdGenre=curType.getInt(0);
                    String lLibGenre=curType.getString(1);
                    Switch swGenre = new Switch(this);
                    TypeGenre genre = new TypeGenre(lIdGenre, lLibGenre, swGenre);
                    typeGenre.list.add(genre);
                    swGenre.setText("   - "+lLibGenre);
                    layout.addView(swGenre);
                }
            }
            curType.close();
        }
        lCur.close();
        lDatabaseHandler.close();
    }
}
