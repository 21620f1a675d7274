/*
 * Shows the current user's referral code one character per box and offers to share it through the
 * system share sheet or copy it to the clipboard. The code and the referring user's id come from a
 * local database row looked up by the user_id stored in the "my_parking" preferences. Users who
 * already have a referrer do not see the section for sending a referral.
 */
package com.dradetro.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;

public class ReferralActivity extends AppCompatActivity implements DataSendListener {

    private MyDatabaseManager myDB;
    /**
     * Filled once in onCreate and read straight away for the referral code and the referrer id.
     */
    private UsersObject userObject = null;
    private LinearLayout layoutInviteFriend, layoutSendReferral;
    private SharedPreferences sharedPreferences;
    private String referralCode;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv_successful_ref;
    private ImageView iv_send, iv_copy;
    /**
     * refCount is not changed in this class, so the label built from it shows 0. A referredby_id
     * greater than 0 marks a user who already has a referrer.
     */
    private int refCount = 0, referredby_id = 0;
    private EditText et1, et2, et3, et4, et5, et6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        layoutInviteFriend = findViewById(R.id.layout_invite_friend);
        layoutSendReferral = findViewById(R.id.layout_send_ref);

        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);


        tv1 = findViewById(R.id.tv_myref_1);
        tv2 = findViewById(R.id.tv_myref_2);
        tv3 = findViewById(R.id.tv_myref_3);
        tv4 = findViewById(R.id.tv_myref_4);
        tv5 = findViewById(R.id.tv_myref_5);
        tv6 = findViewById(R.id.tv_myref_6);
        tv_successful_ref = findViewById(R.id.tv_successful_ref);
        iv_send = findViewById(R.id.iv_send);
        iv_copy = findViewById(R.id.iv_copy);

        et1 = findViewById(R.id.et_ref1);
        et2 = findViewById(R.id.et_ref2);
        et3 = findViewById(R.id.et_ref3);
        et4 = findViewById(R.id.et_ref4);
        et5 = findViewById(R.id.et_ref5);
        et6 = findViewById(R.id.et_ref6);


        // The database is opened only for this one lookup and closed straight after, before any
        // field of the result is read.
        myDB.open();
        userObject = myDB.getUsersInfobyUserID(sharedPreferences.getInt("user_id",0));
        myDB.close();
        referralCode = userObject.getReferral_code();
        referredby_id = userObject.getReferredby_id();


        // A referrer id above 0 hides the layout holding the send-referral section.
        if (referredby_id > 0){
            layoutSendReferral.setVisibility(View.GONE);
        }
        tv_successful_ref.setText("Successful Referral" + " : " + refCount);


        char[] temp = referralCode.toCharArray();
        for (int i = 0; i < temp.length; i++) {

        }

        // The six boxes read indexes 0 to 5 directly, so the stored code must have at least six
        // characters or this throws ArrayIndexOutOfBoundsException. Any characters after the sixth
        // are not shown. Example: code "AB12CD" fills the boxes with A, B, 1, 2, C, D.
        tv1.setText(String.valueOf(temp[0]));
        tv2.setText(String.valueOf(temp[1]));
        tv3.setText(String.valueOf(temp[2]));
        tv4.setText(String.valueOf(temp[3]));
        tv5.setText(String.valueOf(temp[4]));
        tv6.setText(String.valueOf(temp[5]));

        layoutInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // accepts shared text. Only the bare code is sent.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, referralCode);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et1.getText().toString();
            }
        });

        iv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is the clip's label; the copied text is the code alone.
                ClipData clip = ClipData.newPlainText("Referral Code :", referralCode);
                clipboard.setPrimaryClip(clip);
                toast("Successfully copied to clipboard");
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no items appear in the toolbar menu.
        return true;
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

    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void Success(boolean isSuccessful) {

    }

    @Override
    public void Failed(int responseCode, String errorMessage) {

    }
}
