/*
 * Binds repeat entries to recycled rows of the shared single-item layout. Each bind writes the
 * entry's title and reads its isChecked field directly to show or hide the tick. There is no
 * filter, so the list passed to the constructor is the one shown for the adapter's whole life.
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
import com.dradetro.user.object.RepeatsObject;

import java.util.ArrayList;

/**
 * Lists the repeat days as picker rows. Each row's check mark follows its isChecked field; taps
 * are handled by the caller, which toggles the items of the same list in place.
 */
public class RepeatsAdapter extends RecyclerView.Adapter<RepeatsAdapter.MyViewHolder> {

    private ArrayList<RepeatsObject> arrayList = new ArrayList<>();
    private Context context;

    public RepeatsAdapter(Context context, ArrayList<RepeatsObject> arrayList) {
        // The list is kept by reference, so after the caller toggles an item it only has to notify
        // the adapter for the new state to be drawn.
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_view_array_list, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tvTitle.setText(arrayList.get(position).getTitle());

        // Both branches run because holders are recycled; without the else, a reused row would
        // keep the tick of the day it showed before.
        if (arrayList.get(position).isChecked) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);

        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageView ivCheckMark;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_name);
            ivCheckMark = itemView.findViewById(R.id.tick_mark);

        }
    }
}
