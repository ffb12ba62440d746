/*
 * Shows the details of one place passed in the launching Intent as a Parcelable Lieu under the key
 * "lieu", copying its fields into the TextViews of activity_affichelieu and formatting the
 * distance through Utils.distToString.
 */
package com.cyrivia.plansmalins;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AfficheLieuActivity extends AppCompatActivity{
    TextView txtNom;
    TextView txtSnippet;
    TextView txtAdresse;
    TextView txtDistance;
    TextView txtTel;
    TextView txtInfo;
    TextView txtDuree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affichelieu);
        Intent lIntent =  getIntent();
        // The caller must supply the "lieu" extra, since every line below reads fields of this
        // object.
        Lieu lieu=lIntent.getParcelableExtra("lieu");

        txtNom=findViewById(R.id.afficheNom);
        txtNom.setText(lieu.nom);

        txtSnippet=findViewById(R.id.afficheSnippet);
        txtSnippet.setText(lieu.snippet);

        txtAdresse =findViewById(R.id.afficheAdresse);
        txtAdresse.setText(lieu.adresse);

        txtDistance =findViewById(R.id.afficheDistance);
        txtDistance.setText(Utils.distToString(lieu.distance));

        txtTel=findViewById(R.id.afficheTel);
        txtTel.setText(lieu.tel);

        txtInfo =findViewById(R.id.afficheInfos);
        txtInfo.setText(lieu.infos);

        txtDuree=findViewById(R.id.afficheDuree);
        // Only non-permanent places get a period line, built as the TxtDureeDebut label, debut,
        // the TxtDureeFin label and fin, joined by single spaces; for permanent places
        // afficheDuree keeps whatever the layout gives it.
        if(!lieu.permanent)
        {
            String dur= getString(R.string.TxtDureeDebut)+" "+lieu.debut+" "+getString(R.string.TxtDureeFin)+" "+lieu.fin;
            txtDuree.setText(dur);
        }
    }

}
