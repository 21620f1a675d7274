/*
 * Shows a list of booking statuses as checkboxes, each labelled with the status name and ticked to
 * match the item's checked flag. The constructor keeps the caller's list by reference, while
 * setFilter replaces it with a copy of the new list and redraws all rows. The holder looks up only
 * the checkbox and its container layout in each row.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.object.BookingStatusObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

public class BookingStatusAdapter extends RecyclerView.Adapter<BookingStatusAdapter.MyViewHolder> {

    private ArrayList<BookingStatusObject> arrayList = new ArrayList<>();
    private MyDatabaseManager myDB;
    private Context context;

    public BookingStatusAdapter(Context context, ArrayList<BookingStatusObject> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAreaName;
        public CheckBox cb_status;
        public ImageView ivCheckMark;
        public LinearLayout layout_booking_status;

        public MyViewHolder(View view) {
            super(view);

            cb_status = view.findViewById(R.id.cb_status);
            layout_booking_status = view.findViewById(R.id.layout_booking_status);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_booking_status, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

            BookingStatusObject active = arrayList.get(position);

            // The label and the tick are both set on every bind, so a recycled checkbox never
            // keeps the text or state of an earlier status.
            holder.cb_status.setText(String.valueOf(arrayList.get(position).getName()));

            if (active.getChecked()) {

                holder.cb_status.setChecked(true);

            } else {

                holder.cb_status.setChecked(false);

            }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public void setFilter(ArrayList<BookingStatusObject> newList) {
        // A new list is built so that later edits to newList leave the shown rows unchanged.
        arrayList = new ArrayList<>();
        arrayList.addAll(newList);
        notifyDataSetChanged();
    }
}
