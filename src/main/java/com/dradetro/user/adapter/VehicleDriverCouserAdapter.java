/*
 * Lists a vehicle's co-users as rows built from single_item_driver_list, showing each
 * UsersObject's name, phone and photo, and marks the selected chauffeur with a check. The
 * constructor keeps the caller's list by reference, so getItemCount and onBindViewHolder both read
 * that same list. The swipe base class finds each row's swipe container through
 * getSwipeLayoutResourceId, but swiping is turned off on every bind.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.dradetro.user.R;
import com.dradetro.user.listener.DeleteCoUserListener;
import com.dradetro.user.object.UsersObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VehicleDriverCouserAdapter extends RecyclerSwipeAdapter<VehicleDriverCouserAdapter.ViewHolder> implements DeleteCoUserListener {

    private ArrayList<UsersObject> arrayList = new ArrayList();
    public static final String TAG = "VehicleDriverCouserAdapter";
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Compared with each row's user id in onBindViewHolder to decide which row shows the check
     * mark; the constructor overwrites the -1 default.
     */
    private int chauffeurIdSelected = -1;
    private int vehicleId = -1;


    public VehicleDriverCouserAdapter(Context context, ArrayList<UsersObject> arrayList, int chauffeurIdSelected, int vehicleId) {
        this.arrayList = arrayList;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        this.chauffeurIdSelected = chauffeurIdSelected;
        this.vehicleId = vehicleId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_driver_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        holder.tvDriverTitle.setText(arrayList.get(position).getName());
        holder.tvDriverPhone.setText(arrayList.get(position).getPhone());

        UsersObject usersObject = arrayList.get(position);

        // A photo counts as present only when it is non-null, not the literal text "null" and not
        // empty. Otherwise the preview drawable is set directly, which also replaces any image
        // left on a recycled holder.
        if (usersObject.getPhoto() != null && !usersObject.getPhoto().equals("null") && !usersObject.getPhoto().equals("")) {

            // The preview drawable shows while the image loads and again if the load fails;
            // FitCenter scales the whole picture to fit the view.
            RequestOptions options = new RequestOptions()
                    .transforms(new FitCenter())
                    .placeholder(R.drawable.ic_user_preview)
                    .error(R.drawable.ic_user_preview)
                    .priority(Priority.HIGH);

            // The stored photo value is used as a file name under a fixed user-image folder.
            Glide.with(context)
                    .load("http://images.parking-app.example/userImage/" + usersObject.getPhoto())
                    .apply(options)
                    .into(holder.ivDriverImage);

        } else {
            holder.ivDriverImage.setImageResource(R.drawable.ic_user_preview);
        }

        // Example: with chauffeurIdSelected 12, the row whose user id is 12 gets a visible mark.
        // Other rows have it set to GONE only when their object is not checked; for a checked row
        // this code leaves the mark's visibility unchanged.
        if (usersObject.getId() == chauffeurIdSelected) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);

        } else {

            if (!arrayList.get(position).isChecked()) {
                holder.ivCheckMark.setVisibility(View.GONE);
            }
        }

        // Disabled on each bind, so a row cannot be swiped open to expose the delete button in its
        // layout.
        holder.swipeLayout.setSwipeEnabled(false);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;

        TextView tvDriverTitle, tvDriverPhone;
        CircleImageView ivDriverImage;
        ImageView ivCheckMark;
        Button buttonDelete;
         ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            buttonDelete = itemView.findViewById(R.id.delete);
            ivDriverImage = itemView.findViewById(R.id.iv_image);
            tvDriverTitle = itemView.findViewById(R.id.tv_title);
            tvDriverPhone = itemView.findViewById(R.id.tv_phone);
            ivCheckMark = itemView.findViewById(R.id.iv_check_mark);

        }
    }

    @Override
    public void DeleteCoUserSuccess(boolean status, String message) {

    }


    private void showLog(String message) {
    }
}
