/*
 * Shows the amount due and a bKash number, takes a transaction ID from the user and submits it
 * through the shared SubmitPaymentViaBkash instance, which reports back through Success or Failed.
 * A successful submission stores the current time in the "my_parking" preferences under a key
 * built from the user id. onCreate reads that time back and, within five minutes of it, swaps the
 * input section for a wait message. Either outcome shows a dialog whose OK button leaves the
 * screen, and onDestroy unhooks this activity from the shared submitter.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.volley.SubmitPaymentViaBkash;

import java.sql.Timestamp;
import java.util.HashMap;

public class PaymentActivity extends AppCompatActivity implements DataSendListener {

    private TextView tv_payable, tv_bkash_number, tv_number, tv_message;
    private EditText et_bkash_transaction_number;
    private LinearLayout layout_bkash_number_user, layout_wait_message;
    private Button btn_pay;
    private ProgressDialog progressDialog;
    private String dueAmount, userId;
    private SharedPreferences sharedPreferences;
    /**
     * Epoch milliseconds of this user's last successful payment, or 0 when none is stored.
     */
    private Long payment_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        initView();
        sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
        // Falls back to "000" when the caller passed no amount; it is only displayed and is not
        // part of the submitted params.
        dueAmount = bundle.getString("dueAmount", "000");
        // A missing user_id becomes "0", so the payment-time key then ends in 0.
        userId = String.valueOf(sharedPreferences.getInt("user_id", 0));
        payment_time = sharedPreferences.getLong("UserPaymentInfo_Time_" + userId, 0L);
        tv_bkash_number.setText(AppGlobal.bkash_number);


        long currentTime = new Timestamp(System.currentTimeMillis()).getTime();

        showLog("currentTime  " + currentTime);
        showLog("payment_time  " + payment_time);

        // create diff in minutes
        long diffTime = currentTime - payment_time;
        // Integer division truncates to whole minutes, so 4 min 59 s apart gives 4. With no stored
        // time (0) the difference spans the whole epoch, far above the limit, so the form shows.
        long diffMinutes = (diffTime / (60 * 1000));
        long mustWaitTime = 5;
        // Example: a payment 2 minutes ago gives diffMinutes 2, and |2 - 5| = 3 minutes is shown
        // as remaining.
        long actualWaitingTime = Math.abs(diffMinutes - mustWaitTime);
        showLog("diffMinutes" + diffMinutes);

        // Minutes 0 to 4 after a recorded payment hide the transaction-number section and show the
        // wait text instead.
        if (diffMinutes < mustWaitTime) {
            layout_bkash_number_user.setVisibility(View.GONE);
            layout_wait_message.setVisibility(View.VISIBLE);
            tv_message.setText("Your transaction is processing.\nPlease wait for " + actualWaitingTime + " minute.");
        }

        tv_payable.setText(dueAmount + "TK");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = new ProgressDialog(PaymentActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

                HashMap<String, String> params = new HashMap<>();
                params.put("trxid", et_bkash_transaction_number.getText().toString());

                // The listener is a public field on a shared instance, so it is reassigned on
                // every tap to make replies reach this activity.
                SubmitPaymentViaBkash paymentViaBkash = SubmitPaymentViaBkash.getInstance(getApplicationContext());
                paymentViaBkash.dataSendListener = PaymentActivity.this;
                paymentViaBkash.parseData(params);
            }
        });
    }

    public void initView() {

        tv_payable = findViewById(R.id.tv_payable);
        tv_bkash_number = findViewById(R.id.tv_bkash_number);
        et_bkash_transaction_number = findViewById(R.id.et_bkash_transaction_number);
        btn_pay = findViewById(R.id.btn_pay);
        tv_number = findViewById(R.id.tv_number);
        tv_message = findViewById(R.id.tv_message);
        layout_bkash_number_user = findViewById(R.id.layout_bkash_number_user);
        layout_wait_message = findViewById(R.id.layout_wait_message);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared instance outlives this screen, so a late answer no longer reaches it.
        SubmitPaymentViaBkash paymentViaBkash = SubmitPaymentViaBkash.getInstance(getApplicationContext());
        // Cleared only if it still points here, so a newer screen that has registered itself is
        // left untouched.
        if (paymentViaBkash.dataSendListener == this) {
            paymentViaBkash.dataSendListener = null;
        }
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

    @Override
    public void Success(boolean isSuccessful) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlartDialogBilder("Your payment is successful.");


        long currentTime = new Timestamp(System.currentTimeMillis()).getTime();
        // onCompares this timestamp the next time the screen opens to decide whether the
        // five-minute wait applies.
        sharedPreferences.edit().putLong("UserPaymentInfo_Time_" + userId, currentTime).apply();

    }

    @Override
    public void Failed(int responseCode, String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlartDialogBilder("Your payment is unsuccessful!");
    }

    /**
     * Used by both Success and Failed. OK closes the dialog and then calls onBackPressed, which
     * finishes this screen.
     */
    public void AlartDialogBilder(String Message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setMessage(Message);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        onBackPressed();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }



    /**
     * The body is empty, so every showLog call in this class has no effect.
     */
    private void showLog(String message) {

    }
}
