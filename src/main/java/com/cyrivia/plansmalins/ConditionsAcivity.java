/*
 * Loads into the WebView of activity_html the page whose address is the HostAppli string followed
 * by the HostCondtions string.
 */
package com.cyrivia.plansmalins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class ConditionsAcivity extends AppCompatActivity {
        WebView webConditions =null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_html);
            webConditions = findViewById(R.id.WebConditions);
            webConditions.loadUrl(getString(R.string.HostAppli)+getString(R.string.HostCondtions));
        }
}
