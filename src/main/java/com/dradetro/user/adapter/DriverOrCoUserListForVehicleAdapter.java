/*
 * Shows users as rows of name, phone, photo and a check mark that mirrors each item's isChecked
 * flag, and passes row taps on to an outside listener. A tap on a row's container stores its
 * adapter position in the public position field. It then passes the view and that position to
 * itemClickListener, if one is set. Nothing here changes isChecked, so the mark moves only when
 * the list items change and rows are bound again.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.R;
import com.dradetro.user.listener.ItemClickListener;
import com.dradetro.user.object.MyUsersObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DriverOrCoUserListForVehicleAdapter extends RecyclerView.Adapter<DriverOrCoUserListForVehicleAdapter.ViewHolder> {
    public static final String TAG = "FR";
    public RecyclerView mRecyclerView;
    /**
     * Last tapped adapter position, written in onClick just before the listener runs; 0 until the
     * first tap.
     */
    public int position = 0;
    /**
     * Set from outside; while it is null, a tap only updates position.
     */
    public ItemClickListener itemClickListener;
    private ArrayList<MyUsersObject> arrayList = new ArrayList<>();
    private Context context;
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private boolean apiCall;
    private int flag;
    private int listType = 0;
    private int chauffeurIdSelected = -1;

    /**
     * Keeps the caller's list reference rather than a copy, so changes made to that list appear
     * after the adapter is notified.
     */
    public DriverOrCoUserListForVehicleAdapter(Context context, ArrayList<MyUsersObject> arrayList, int listType, int flag) {
        this.arrayList = arrayList;
        this.context = context;
        this.myDB = MyDatabaseManager.getInstance(context);
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        this.listType = listType;
        this.flag = flag;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The list this adapter is attached to, set only once the adapter is attached.
        this.mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_driver_or_couser_list_for_vehicle, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvDriverTitle.setText(arrayList.get(position).getName());
        holder.tvDriverPhone.setText(arrayList.get(position).getPhone());

        apiCall = false;

        UsersObject obj = arrayList.get(position);
        // A photo is loaded only when it is non-null and is neither the text "null" nor empty; the
        // placeholder also covers loading and failed loads.
        if ((obj.getPhoto() != null) && (!obj.getPhoto().equals("null")) && (!obj.getPhoto().equals(""))) {
            RequestOptions myOptions = new RequestOptions().transforms(new FitCenter()).placeholder(R.drawable.ic_user_preview).error(R.drawable.ic_user_preview).priority(Priority.HIGH);
            Glide.with(this.context).load("http://images.example/userImage/" + arrayList.get(position).getPhoto()).apply(myOptions).into(holder.ivDriverImage);
        }else {
            holder.ivDriverImage.setImageResource(R.drawable.ic_user_preview);
        }

            // Both branches set visibility, so a recycled row never keeps the check mark from its
            // previous item.
            if (arrayList.get(position).isChecked()){
                holder.ivCheckMark.setVisibility(View.VISIBLE);
            }else if (!arrayList.get(position).isChecked()) {
                holder.ivCheckMark.setVisibility(View.GONE);
            }

        showLog("driverCouserID"+ obj.getId());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Handles its own taps, and only the container layout is clickable, not the whole item view.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvDriverTitle, tvDriverPhone;
        CircleImageView ivDriverImage;
        ImageView ivCheckMark;
        public LinearLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout_parent);
            ivDriverImage = itemView.findViewById(R.id.iv_image);
            tvDriverTitle = itemView.findViewById(R.id.tv_title);
            tvDriverPhone = itemView.findViewById(R.id.tv_phone);
            ivCheckMark = itemView.findViewById(R.id.iv_check_mark);

            // Registered once when the holder is created, so rebinding the holder to other items
            // adds no further listeners.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap between a data change and the next layout has no adapter position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            showLog("holder " + getAdapterPosition());
            // Position is read at tap time rather than at bind time, so it stays correct after
            // items move.
            position = getAdapterPosition();
            if (itemClickListener != null){
                itemClickListener.ItemClick(view, position);
            }
        }
    }

    /**
     * Has an empty body, so the log calls in this adapter do nothing.
     */
    private void showLog(String message) {
    }
}
