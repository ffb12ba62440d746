/*
 * Displays a news web page in a WebView, loading the URL formed by joining the Hostwww and
 * HostNouvelles string resources into the layout used for HTML pages.
 */
package com.cyrivia.plansmalins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class NouvellesActivity extends AppCompatActivity {

    WebView webNouvelles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_html);
        this.webNouvelles = this.findViewById(R.id.WebConditions);
        this.webNouvelles.loadUrl(getString(R.string.Hostwww)+getString(R.string.HostNouvelles));
    }
}
