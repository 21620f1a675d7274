/*
 * Binds vehicle type names into a list of rows, with a tick on each row whose object reports
 * checked. The adapter reads the caller's list until setFilter replaces it with a private copy of
 * the filtered items.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.object.VehicleTypeObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.MyViewHolder> {

    ArrayList<VehicleTypeObject> vehicleTypeObjectArrayList = new ArrayList<>();
    private Context context;
    private MyDatabaseManager myDB;

    public VehicleTypeAdapter(Context context, ArrayList<VehicleTypeObject> vehicleTypeObjectArrayList) {
        this.vehicleTypeObjectArrayList = vehicleTypeObjectArrayList;
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // With a null parent, the root view's layout_ attributes from the item XML are ignored
        // when inflating.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_view_array_list, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The row text comes from getType, and the tick from isChecked.
        holder.tvTypesName.setText(vehicleTypeObjectArrayList.get(position).getType());

        // Setting the tick in both branches keeps a recycled view from showing a previous row's
        // state.
        if (vehicleTypeObjectArrayList.get(position).isChecked()) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);

        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return vehicleTypeObjectArrayList.size();
    }

    /**
     * The new items go into a newly created list, which separates the adapter from the caller's
     * list, and then every row is redrawn. Passing an empty list leaves no rows.
     */
    public void setFilter(ArrayList<VehicleTypeObject> newList) {
        vehicleTypeObjectArrayList = new ArrayList<>();
        vehicleTypeObjectArrayList.addAll(newList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTypesName;
        public ImageView ivCheckMark;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTypesName = itemView.findViewById(R.id.tv_item_name);
            ivCheckMark = itemView.findViewById(R.id.tick_mark);

        }
    }
}
