/*
 * Shows a fixed list of fourteen question-and-answer entries in a scrolling list, with an up arrow
 * in the toolbar. onCreate sets up the toolbar, opens the private "my_parking" preferences and
 * then builds the list through generateRecyclerView. That method gets the entries from getAllFaq
 * and hands them to a FaqAdapter. Both the hardware back key and the toolbar up arrow go through
 * onBackPressed, which reads a "firstTimeLogIn" flag from those preferences. On the first visit it
 * clears the flag and opens MainActivity as a fresh start; on later visits it does a normal back.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.dradetro.user.adapter.FaqAdapter;
import com.dradetro.user.object.FaqObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;

import java.util.ArrayList;

public class FaqActivity extends AppCompatActivity {


    private RecyclerView recyclerView;

    private FaqAdapter adapter;
    /**
     * Starts empty and is replaced in generateRecyclerView by the list from getAllFaq, so the
     * adapter is built on that new list and not on this initial one.
     */
    private ArrayList<FaqObject> arrayList = new ArrayList<>();
    private ProgressDialog progressDialog;

    private MyDatabaseManager myDB;


    /**
     * Opened in onCreate before any back press can happen, because onBackPressed reads the
     * first-login flag through it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept as a field so onBackPressed can write the flag without creating a new editor.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // The toolbar becomes the action bar here, so the up arrow enabled below sends its clicks
        // to onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(this);

        // Must run before generateRecyclerView and before any user input, since onBackPressed
        // expects both sharedPreferences and editor to be set.
        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        // Looked up before generateRecyclerView, which sets the layout manager and adapter on this
        // view.
        recyclerView = findViewById(R.id.recycle_view);

        generateRecyclerView();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int pos) {

            }
        }));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow goes to onBackPressed so that it follows the same first-login rules as
            // the hardware back key; returning true marks the event as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Any other menu item is left to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed()
    {
        // The default is true, so when the key has never been stored it counts as a first login.
        // For example, on a first visit the key is absent, the read gives true, and the first
        // branch runs. On a later visit the stored false sends control to the default back.
        boolean forFirstTimeLogIn = sharedPreferences.getBoolean("firstTimeLogIn", true);
        if (forFirstTimeLogIn)
        {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next read in this process already sees false.
            editor.putBoolean("firstTimeLogIn", false).apply();
            startActivity(new Intent(this,MainActivity.class));
            // Closes this activity and the ones below it in the task that share its affinity. Back
            // from MainActivity then cannot return to this screen or to earlier screens.
            finishAffinity();
        }
        else
        {
            // Later visits just leave this screen the normal way.
            super.onBackPressed();
        }
    }


    private void generateRecyclerView()
    {

        // Must run before the adapter is created, because the adapter receives this list.
        arrayList = getAllFaq();

        // Built with default settings, so the items are laid out in a single vertical column in
        // list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.size_2dp), getResources().getDisplayMetrics());
        // Animates item additions, removals and moves when the adapter reports changes.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Receives the application context instead of the activity.
        adapter = new FaqAdapter(getApplicationContext(), arrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
    }


    /**
     * Builds a new list on every call, so the caller owns the result. Each entry is created, given
     * its question and answer, and then appended, so the order of the blocks below is the list
     * order. The text is written directly in the code and does not come from string resources, so
     * the device language does not change it.
     */
    private ArrayList<FaqObject> getAllFaq()
    {
        ArrayList<FaqObject> allFaq = new ArrayList<>();

        FaqObject fobj1 = new FaqObject();
        fobj1.setQuestion("My Parking কি?");
        fobj1.setAnswer("এমন একটি ডিজিটাল সমাধান বা সেবা যার মাধ্যমে আপনি আপনার নিত্যদিনের গাড়ি পার্কিং নিয়ে যে জটিলতায় পড়েন তার সহজ সমাধান, পেতে পারেন খুব সহজেই |" +
                " এই সেবার মাধ্যমে যেমন আপনি আপনার প্রয়োজন মতো পার্কিং ভাড়া নিতে পারবেন আবার আপনি আপনার নিজের অব্যবহৃত পার্কিং টি ভাড়াও দিতে পারবেন যখন খুশি তখন |" +
                " মূলত এই সমস্যা সমাধানের চিন্তা থেকেই  My Parking App চালু করা হয়েছে |");
        allFaq.add(fobj1);

        FaqObject fobj2 = new FaqObject();
        fobj2.setQuestion("যানজট নিরসনে My Parking কিভাবে ভূমিকা রাখবে? ");
        fobj2.setAnswer(" আমাদের প্রিয় ঢাকা শহরে বর্তমানে যানজট প্রকট আকার ধারণ করেছে এবং শুধু যানজট এর কারণেই আমাদের কর্মদিবসের একটা বরো অংশ চলে যায় রাস্তায় | " +
                "নানামুখী উদ্যোগ সত্ত্বেও যানজট কমানো সম্ভব হচ্ছে না বর্তমানে | বিভিন্ন সার্ভে এবং গবেষণার পর আমাদের কাছে মনে হয়েছে এই যানজটের একটা বরো কারণ হচ্ছে রাস্তার উপরে অপরিকল্পিত গাড়ি পার্কিং |" +
                " প্রতি কর্মদিবসের অফিস টাইম এ যদি আমরা রাস্তায় পার্ক করা গাড়ি গুলোকে সুষম বন্টন করতে পারি আমাদের অব্যবহৃত গ্যারাজে দিয়ে তাহলেই এই সমস্যা সমাধান করা সম্ভব |  তাই আমরা মনে করি এবং বিশ্বাস করি যে My Parking সেবা দিয়ে আমাদের প্রিয় এই শহরের যানজট অনেকটাই লাঘব করা সম্ভব |");
        allFaq.add(fobj2);

        FaqObject fobj3 = new FaqObject();
        fobj3.setQuestion("My Parking এ গ্যারেজ স্পেস শেয়ার করলে কি আমাকে প্রতিদিন একটি নির্দিষ্ট সময়ের জন্য গ্যারেজ স্পেসটি ফাকা রাখতে হবে?");
        fobj3.setAnswer("না | আপনি যখন খুশি যে কোনো দিন আপনার পার্কিং রেন্ট দিতে পারবেন | আবার যেকোনো সময় আপনি পার্কিং তারিখ এবং সময়ও পরিবর্তন  করতে পারবেন | " +
                "শুধু  অলরেডি বুকিং হয়ে যাওয়া পার্কিং আপনি ওই নির্দিষ্ট বুকিং টাইম এ  কোনো পরিবর্তন করতে পারবেন না |");
        allFaq.add(fobj3);

        FaqObject fobj4 = new FaqObject();
        fobj4.setQuestion("স্পেস শেয়ারিং এর জন্য কি আমাকে সবসময় বাসায় থাকতে হবে?");
        fobj4.setAnswer(" না |আপনি আপনার স্টাফ কে বা দারোয়ান কে এই দায়িক্ত দিয়ে যেতে পারেন | কিন্তু আপনি সার্বক্ষণিক পুরো প্রক্রিয়া টি মনিটর করতে পারবেন আপনার My Parking App দিয়ে |");
        allFaq.add(fobj4);

        FaqObject fobj5 = new FaqObject();
        fobj5.setQuestion("লেন - দেন বা পেমেন্ট কিভাবে হবে ?");
        // This answer holds an explicit newline, which splits it into two paragraphs in the stored
        // string.
        fobj5.setAnswer("আপনি যদি গ্যারেজ ভাড়া দেন তাহলে আমরা মাসে একবার আপনার প্রাপ্ত অর্থ আপনার ব্যাংক একাউন্ট এ জমা দিবো অথবা চেক এ অর্থ প্রদান করবো |\n" +
                "আপনি যদি পার্কিং ব্যবহার করেন তাহলে আপাতত আমরা বিকাশ এবং পোস্টপেইড পদ্ধতিতে পেমেন্ট নিবো | কিন্তু অতি শিগ্রই আমরা ব্যাংক কার্ড এবং সকল মোবাইল ব্যাংকিং এর মাধ্যমে টাকা পয়সা আদান প্রদান করবো |");
        allFaq.add(fobj5);

        FaqObject fobj6 = new FaqObject();
        fobj6.setQuestion("নিরাপত্তা কিভাবে নিশ্চিত হবে ?");
        fobj6.setAnswer("নিরাপত্তা সবাইকে যার যার অবস্থান থেকে নিশ্চিত করতে হবে | যেমন : যিনি গ্যারাজে রেন্ট দিবেন,তাকে যেমন পার্ক করতে আসা গাড়িটির নিরাপত্তা দিতে হবে আবার যিনি তার গাড়িটি যেই গ্যারাজে এ পার্ক করবেন তাকেও গ্যারাজের ওই পার্কিংটির নিরাপত্তা নিশ্চিত করতে হবে | তবে যেকোনো টাকা পয়সা বা লেন দেন এর বিষয়ে My Parking দায়িক্ত নিবে |সর্বোপরি আমরা যেহেতু Valid মোবাইল নম্বর দিয়ে রেজিস্ট্রেশন করছি সুতরাং কোনোধরণের অপ্রত্যাশিত ঘটনা ঘটবেনা বলেই আমরা বিশ্বাস করি |");
        allFaq.add(fobj6);

        FaqObject fobj7 = new FaqObject();
        fobj7.setQuestion("My Parking আওতাধীন এলাকা সমূহ?");
        fobj7.setAnswer("আপাতত ঢাকা এবং চট্টগ্রাম শহরে আমাদের এই সেবা পাবেন |");
        allFaq.add(fobj7);

        FaqObject fobj8 = new FaqObject();
        fobj8.setQuestion("যেকোন ধরনের গাড়ি কি রাখা যাবে?");
        fobj8.setAnswer("না |আপাতত শুধু CAR, SUV  টাইপের গাড়ি এর আওতাধীন |");
        allFaq.add(fobj8);

        FaqObject fobj9 = new FaqObject();
        fobj9.setQuestion("আমি যদি একাধিক স্পেস শেয়ার করি তাহলে কি একাধিক একাউন্ট খুলতে হবে?");
        fobj9.setAnswer("না | আপনি একাধিক স্পেস রেন্ট করতে বা দিতে পারবেন শুধুমাত্র একটি একাউন্ট থেকেই |");
        allFaq.add(fobj9);

        FaqObject fobj10 = new FaqObject();
        fobj10.setQuestion("স্পেস শেয়ার করার জন্য কি দীর্ঘ মেয়াদী কোন চুক্তি করতে হবে?");
        fobj10.setAnswer("না | শুধুমাত্র My Parking App এ Terms & Condition টি Agree করতে হবে এবং আপনাকে Valid মোবাইল নম্বর দিয়ে রেজিস্ট্রেশন করতে হবে |");
        allFaq.add(fobj10);

        FaqObject fobj11 = new FaqObject();
        fobj11.setQuestion("ভাড়া নির্ণয়ের পদ্ধতি কি? ");
        fobj11.setAnswer("এটি নির্ভর করবে Demand অনুযায়ী |");
        allFaq.add(fobj11);

        FaqObject fobj12 = new FaqObject();
        fobj12.setQuestion("ভাড়া নির্ণয়ের ক্ষেত্রে আমার ভূমিকা কি?");
        fobj12.setAnswer("ভাড়া আমরা সিস্টেম থেকে নির্ধারণ করে দিবো যা আপনি My Parking App এ পার্কিং খোঁজার সময় দেখতে পাবেন |");
        allFaq.add(fobj12);

        FaqObject fobj13 = new FaqObject();
        fobj13.setQuestion("এর কি কোন পিক/অফ পিক আওয়ার আছে?");
        fobj13.setAnswer("জ্বি আছে |");
        allFaq.add(fobj13);

        FaqObject fobj14 = new FaqObject();
        fobj14.setQuestion("সব ধরনের গাড়ির ক্ষেত্রে কি একই ধরনের ভাড়া?");
        fobj14.setAnswer("আপাতত আমরা CAR,SUV  টাইপ এর গাড়ি পার্ক করছি এবং ভাড়া দুটোর জন্যই সমান |");
        allFaq.add(fobj14);
        // Fourteen entries are returned, one for each block above.
        return allFaq;
    }



}
