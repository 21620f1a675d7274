/*
 * Lets the user pick a one-to-five star rating for a booking and submit it. Each star tap repaints
 * all five star images so the first N show as selected, and stores N in count. The submit button
 * sends the booking id and count to the "parkingspot/addSpotRating" path through a new
 * AddSpotRating, with this activity as its listener. A reported success leaves the screen. A
 * failure only goes to the no-op log, so the user stays and can submit again.
 */
package com.dradetro.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.volley.AddSpotRating;

import java.util.HashMap;

public class RatingActivity extends AppCompatActivity implements View.OnClickListener, DataSendListener {

    private ImageView iv_rating_1, iv_rating_2, iv_rating_3, iv_rating_4, iv_rating_5;
    private Button btn_submit_rating;
    private Bundle bundle;
    /**
     * Current star count. It starts at 0 and stays 0 if submit is pressed before any star is
     * tapped, so "0" is then sent as the rating.
     */
    int count = 0;
    /**
     * The booking being rated, from the "bookingId" extra; 0 when that extra is absent.
     */
    int bookingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        bundle = getIntent().getExtras();
        // getExtras returns null when the starting intent carried no extras, so callers must start
        // this screen with an extras bundle, at least holding the booking id.
        bookingId = bundle.getInt("bookingId", 0);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initView() {

        iv_rating_1 = findViewById(R.id.iv_rating_1);
        iv_rating_2 = findViewById(R.id.iv_rating_2);
        iv_rating_3 = findViewById(R.id.iv_rating_3);
        iv_rating_4 = findViewById(R.id.iv_rating_4);
        iv_rating_5 = findViewById(R.id.iv_rating_5);
        btn_submit_rating = findViewById(R.id.btn_submit_rating);

        // The activity itself handles all six clicks and tells them apart by view id in onClick.
        iv_rating_1.setOnClickListener(this);
        iv_rating_2.setOnClickListener(this);
        iv_rating_3.setOnClickListener(this);
        iv_rating_4.setOnClickListener(this);
        iv_rating_5.setOnClickListener(this);
        btn_submit_rating.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each star case sets every image, not just the tapped one, so lowering a rating also
        // clears the higher stars. Example: after tapping star 4, tapping star 2 leaves stars 1
        // and 2 selected, stars 3 to 5 normal, and count 2.
        switch (view.getId()) {
            case R.id.iv_rating_1:
                iv_rating_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_5.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                count = 1;

                break;

            case R.id.iv_rating_2:
                iv_rating_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_5.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                count = 2;
                break;

            case R.id.iv_rating_3:
                iv_rating_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                iv_rating_5.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                count = 3;
                break;

            case R.id.iv_rating_4:
                iv_rating_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_5.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_normal));
                count = 4;
                break;

            case R.id.iv_rating_5:
                iv_rating_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                iv_rating_5.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_selected));
                count = 5;
                break;

            case R.id.btn_submit_rating:

                // Each tap builds a new AddSpotRating and sends the current values as strings. For
                // example, booking 42 with three stars gives id "42" and rating "3".
                HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(bookingId));
                params.put("rating", String.valueOf(count));
                AddSpotRating add = new AddSpotRating(RatingActivity.this);
                add.dataSendListener = RatingActivity.this;
                add.parseData(params, "parkingspot/addSpotRating");

                break;
        }
    }

    /**
     * The isSuccessful flag is not read; every call closes the screen through onBackPressed.
     */
    @Override
    public void Success(boolean isSuccessful) {
        showLog("success");
        onBackPressed();
    }

    /**
     * Nothing is shown to the user; the screen stays open with the chosen stars intact.
     */
    @Override
    public void Failed(int responseCode, String errorMessage) {
        showLog("faield");
    }

    /**
     * The body is empty, so the success and failure messages are discarded.
     */
    private void showLog(String message) {

    }
}
