package com.cyrivia.plansmalins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class NouvellesActivity extends AppCompatActivity {

    WebView webConditions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_html);
        this.webConditions = this.findViewById(R.id.WebConditions);
        this.webConditions.loadUrl(getString(R.string.Hostwww)+getString(R.string.HostNouvelles));
    }
}
