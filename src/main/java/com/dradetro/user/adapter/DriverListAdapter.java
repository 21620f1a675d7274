/*
 * Shows the signed-in user's drivers or co-users as swipeable rows, and deletes one through a
 * server request. Each bind fills in name, phone, photo and a check mark, then wires a delete
 * button that asks for confirmation first. A YES sends a DeleteCoUser request with this adapter as
 * its listener and raises the apiCall flag. DeleteCoUserSuccess clears the flag. On success it
 * reloads the list from the local database according to listType; on failure it shows the server's
 * message. The list given to the constructor is the one displayed, and it is cleared and refilled
 * in place.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.dradetro.user.R;
import com.dradetro.user.listener.DeleteCoUserListener;
import com.dradetro.user.object.MyUsersObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.DeleteCoUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverListAdapter extends RecyclerSwipeAdapter<DriverListAdapter.ViewHolder> implements DeleteCoUserListener {
    public static final String TAG = "FR";
    /**
     * Holds the caller's list itself, not a copy, so the reload in DeleteCoUserSuccess also
     * changes the caller's list.
     */
    private ArrayList<MyUsersObject> arrayList = new ArrayList<>();
    private Context context;
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * True from a confirmed delete until its result arrives; while it is set, a YES tap sends no
     * request.
     */
    private boolean apiCall;
    private int flag;
    /**
     * Chooses which table is reloaded after a successful delete: 14 reloads drivers, 15 reloads
     * co-users, and any other value leaves the shown list unchanged.
     */
    private int listType = 0;
    /**
     * Row whose id equals this value shows the check mark regardless of its checked flag; with -1
     * only a row whose id is -1 would match.
     */
    private int chauffeurIdSelected = -1;

    public DriverListAdapter(Context context, ArrayList<MyUsersObject> arrayList, int listType, int flag) {
        this.arrayList = arrayList;
        this.context = context;
        this.myDB = MyDatabaseManager.getInstance(context);
        // Same preferences file that supplies user_id when the list is reloaded after a delete.
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        this.listType = listType;
        this.flag = flag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_driver_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvDriverTitle.setText(arrayList.get(position).getName());
        holder.tvDriverPhone.setText(arrayList.get(position).getPhone());

        UsersObject obj = arrayList.get(position);
        // A photo is loaded only when it is non-null and is neither the text "null" nor empty;
        // otherwise the default user icon is set directly.
        if ((obj.getPhoto() != null) && (!obj.getPhoto().equals("null")) && (!obj.getPhoto().equals(""))) {
            RequestOptions myOptions = new RequestOptions().transforms(new FitCenter()).placeholder(R.drawable.ic_user_preview).error(R.drawable.ic_user_preview).priority(Priority.HIGH);
            // The photo value is appended to the image server path; the placeholder shows while
            // loading and also replaces the image if the load fails.
            Glide.with(this.context).load("http://images.example/userImage/" + arrayList.get(position).getPhoto()).apply(myOptions).into(holder.ivDriverImage);
        } else {
            holder.ivDriverImage.setImageResource(R.drawable.ic_user_preview);
        }

        // The selected id takes priority over the row's own checked flag, and every other row
        // shows the mark only when isChecked is true; each outcome sets visibility, so a recycled
        // view does not keep a mark from its earlier item.
        if (obj.getId() == chauffeurIdSelected){
            holder.ivCheckMark.setVisibility(View.VISIBLE);
        }else {
            if (!arrayList.get(position).isChecked()) {
                holder.ivCheckMark.setVisibility(View.GONE);
            } else {
                holder.ivCheckMark.setVisibility(View.VISIBLE);
            }
        }

        showLog("driverCouserID"+ obj.getId());

        // Closing on every bind keeps a recycled view from showing a delete button left open by
        // another item.
        holder.swipeLayout.close();

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // When a row opens, its trash view plays a short Tada animation of 100 ms, starting after
        // a 100 ms delay.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                YoYo.with(Techniques.Tada).duration(100).delay(100).playOn(layout.findViewById(R.id.trash));
            }
        });
        holder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				            AlertDialog.Builder builder = new AlertDialog.Builder(context);
				            builder.setTitle("Alert!!");
                            builder.setMessage("Do you want to delete?");
                            // The request's id parameter is the row's user_couser_id, not getId.
                            builder.setPositiveButton("YES", (dialog, which) -> {
                                if (!apiCall) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", String.valueOf(arrayList.get(position).getUser_couser_id()));
                                    DeleteCoUser deleteCoUser = new DeleteCoUser(context, params);
                                    deleteCoUser.deleteCoUserListener = DriverListAdapter.this;
                                    deleteCoUser.parseData();
                                    // Set after sending, so further YES taps send nothing until
                                    // the result arrives.
                                    apiCall = true;

                                }
								// The dialog closes whether or not a request was sent.
								dialog.dismiss();
								 });
							builder.setNegativeButton("NO", (dialog, which) -> {
								dialog.dismiss();	 });
					builder.show();
					 }
					});
        // Lets the base swipe adapter's item manager track this row's open or closed state by
        // position.
        mItemManger.bindView(holder.itemView, position);

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe adapter which view in each row is the SwipeLayout; this must be the same
        // id that ViewHolder looks up.
        return R.id.swipe;
    }

    @Override
    public void DeleteCoUserSuccess(boolean status, String message) {
        if (status) {
            myDB.open();
            if (listType == 14) {
                arrayList.clear();
                arrayList.addAll(myDB.getAllDriverList(sharedPreferences.getInt("user_id", 0)));
                notifyDataSetChanged();
            } else if (listType == 15) {
                arrayList.clear();
                arrayList.addAll(myDB.getAllCoUserList(sharedPreferences.getInt("user_id", 0)));
                notifyDataSetChanged();
            }
            myDB.close();
            apiCall = false;
        }else {
            apiCall = false;
            buildAlertInvalid(message);
        }
    }

    /**
     * Shows the failure message in a cancelable dialog whose Ok button cancels it.
     */
    private void buildAlertInvalid(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        Button buttonDelete;
        TextView tvDriverTitle, tvDriverPhone;
        CircleImageView ivDriverImage;
        ImageView ivCheckMark;

        /**
         * Looks up the row's views once per holder; each id must exist in single_item_driver_list,
         * or that field is null.
         */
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
    public int getItemCount() {
        showLog(arrayList.size() + "");
        return arrayList.size();
    }

    /**
     * Has an empty body, so every log call in this adapter does nothing.
     */
    private void showLog(String message) {
    }
}
