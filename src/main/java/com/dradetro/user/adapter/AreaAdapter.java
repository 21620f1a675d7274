/*
 * Shows a list of AreaObject rows in a RecyclerView, each with the area name in capitals and a
 * tick mark shown only for checked items. The constructor keeps the caller's list by reference, so
 * later edits to that list appear once rows are bound again. setFilter instead swaps in a fresh
 * copy and redraws every row.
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
import com.dradetro.user.object.AreaObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.MyViewHolder> {

    private ArrayList<AreaObject> arrayList = new ArrayList<>();
    private MyDatabaseManager myDB;
    private Context context;

    public AreaAdapter(Context context, ArrayList<AreaObject> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAreaName;
        public ImageView ivCheckMark;

        public MyViewHolder(View view) {
            super(view);
            tvAreaName = view.findViewById(R.id.tv_item_name);
            ivCheckMark = view.findViewById(R.id.tick_mark);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_view_array_list, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.tvAreaName.setText(arrayList.get(position).getName());
        holder.tvAreaName.setAllCaps(true);
        // Visibility is set in both branches because rows are recycled; without the GONE branch, a
        // tick left over from an earlier item could show on an unchecked one.
        if (arrayList.get(position).isChecked()) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public void setFilter(ArrayList<AreaObject> newList) {
        // Copying into a new list means later edits to newList do not change what the adapter
        // shows.
        arrayList = new ArrayList<>();
        arrayList.addAll(newList);
        notifyDataSetChanged();
    }
}
