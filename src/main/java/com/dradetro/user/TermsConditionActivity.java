package com.dradetro.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the static terms text from a string resource in a WebView, with an up arrow that acts like
 * Back. Same screen as AboutUsActivity.
 */
public class TermsConditionActivity extends AppCompatActivity {

    private WebView wvTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        wvTerms = findViewById(R.id.wv_about_us);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle("Terms and Conditions");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Same header as AboutUsActivity: the asset font and justified text.
        String text = "<html><head>"
                + "<style type=\"text/css\">@font-face {font-family: helveticalt;"
                + "src: url(\"file:///android_asset/font/helveticalt.ttf\")}"
                + "body {font-family: helveticalt;font-size: medium;text-align: justify;}"
                + "</style></head>"
                + "<body>";

        String htmlDoc = text + getResources().getString(R.string.terms_condition_my_parking) + "</body></html>";
        wvTerms.loadData(htmlDoc, "text/html", "utf-8");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so nothing extra shows in the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
