/*
 * Binds vehicle model names into a list of rows and shows a tick on each row whose object reports
 * checked. At first the adapter reads the caller's own list; after setFilter it reads a private
 * copy of the filtered results.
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
import com.dradetro.user.object.VehicleModelsObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

public class VehicleModelAdapter extends RecyclerView.Adapter<VehicleModelAdapter.MyViewHolder> {

    ArrayList<VehicleModelsObject> vehicleModelsObjectArrayList = new ArrayList<>();
    private Context context;
    private MyDatabaseManager myDB;

    public VehicleModelAdapter(Context context, ArrayList<VehicleModelsObject> vehicleModelsObjectArrayList) {
        this.vehicleModelsObjectArrayList = vehicleModelsObjectArrayList;
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflated with a null parent, so layout_ attributes set on the item's root view in XML
        // are not applied.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_view_array_list, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tvModelName.setText(vehicleModelsObjectArrayList.get(position).getName());

        // Both branches set the tick, so a recycled view shows only the state of the row now bound
        // to it.
        if (vehicleModelsObjectArrayList.get(position).isChecked()) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);

        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return vehicleModelsObjectArrayList.size();
    }

    /**
     * Copies newList into a fresh list, so later changes to the caller's list no longer reach the
     * adapter, then redraws every row. An empty newList leaves the list showing nothing.
     */
    public void setFilter(ArrayList<VehicleModelsObject> newList) {
        vehicleModelsObjectArrayList = new ArrayList<>();
        vehicleModelsObjectArrayList.addAll(newList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvModelName;
        public ImageView ivCheckMark;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvModelName = itemView.findViewById(R.id.tv_item_name);
            ivCheckMark = itemView.findViewById(R.id.tick_mark);

        }
    }


}
