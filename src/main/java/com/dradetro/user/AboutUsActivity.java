/*
 * Shows a static about page: it sets up the toolbar with an up arrow, wraps a string resource in a
 * small HTML page with an inline stylesheet, and loads it into a WebView. The up arrow behaves
 * like the back button.
 */
package com.dradetro.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class AboutUsActivity extends AppCompatActivity {

    private WebView wvAboutUs;

    private String  text2 = "\n©" + " 2018 Sample Company.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        wvAboutUs = findViewById(R.id.wv_about_us);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The @font-face rule loads the font from the app's assets, and the body text is justified
        // in that font.
        String text = "<html><head>"
                + "<style type=\"text/css\">@font-face {font-family: helveticalt;"
                + "src: url(\"file:///android_asset/font/helveticalt.ttf\")}"
                + "body {font-family: helveticalt;font-size: medium;text-align: justify;}"
                + "</style></head>"
                + "<body>";

        String htmlDoc = text + getResources().getString(R.string.about_us_my_parking) + "</body></html>";
        // The asset-root base URL is what lets the page's file-scheme font reference load. The
        // content is decoded as UTF-8.
        wvAboutUs.loadDataWithBaseURL ("file:///android_asset/", htmlDoc, "text/html", "utf-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
