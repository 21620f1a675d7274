/*
 * Shows complaint reports in a RecyclerView, one row each with a date, a title and details.
 * onBindViewHolder converts created_at to local time through App.convertInLocalTime and falls back
 * to the raw string if that throws ParseException. Rows come from the list passed to the
 * constructor.
 */
package com.dradetro.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.object.ComplainObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.text.ParseException;
import java.util.ArrayList;

public class ComplainListAdapter extends RecyclerView.Adapter<ComplainListAdapter.ViewHolder> {

    private ArrayList<ComplainObject> arrayList = new ArrayList<>();
    private Context context;
    public MyDatabaseManager myDB;
    /**
     * Holds the three text views of one report row, found once for each inflated view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime,tvReportTitle,tvReportDetails;

        ViewHolder(View v) {
            super(v);
            tvDateTime = v.findViewById(R.id.tvDateTime);
            tvReportTitle = v.findViewById(R.id.tvReportTitle);
            tvReportDetails =v.findViewById(R.id.tvReportDetails);
        }
    }

    /**
     * Keeps the caller's list object itself, so getItemCount and binding follow what that list
     * holds.
     */
    public ComplainListAdapter(Context context, ArrayList<ComplainObject> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.myDB = MyDatabaseManager.getInstance(context);
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        this.progressDialog = new ProgressDialog(context);
    }

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressDialog progressDialog;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.single_item_report_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String date = "";

        // When conversion fails, the row shows created_at exactly as received instead of an empty
        // date, so a value the converter cannot read is still visible.
        try {
            date=App.convertInLocalTime(arrayList.get(position).getCreated_at());
        } catch (ParseException e) {
            e.printStackTrace();
            date = arrayList.get(position).getCreated_at();
        }

        holder.tvDateTime.setText(date);
        holder.tvReportTitle.setText(arrayList.get(position).getTitle());
        holder.tvReportDetails.setText(arrayList.get(position).getDetails());
    }



    @Override
    public int getItemCount() {
        // One row per report, with no extra rows; an empty list shows nothing.
        return arrayList.size();
    }

    private void showLog(String s) {
    }
}
