/*
 * Lists the CarUsersObject entries for one vehicle, followed by one extra row that opens a list
 * screen for adding another. getItemCount reports the list size plus one, and getItemViewType
 * marks that last index with the button layout id, which onCreateViewHolder inflates. Tapping a
 * row's delete icon asks for confirmation and sends DeleteCoUserOrDriverForVehicle with the row's
 * user_vehicel_id. The reply's listener finds the row again by that id and hands off to Success,
 * which removes it or shows the server's message. The position field and one progress dialog are
 * shared between the confirm step and Success.
 */
package com.dradetro.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.DriverOrCoUserListActivity;
import com.dradetro.user.R;
import com.dradetro.user.listener.DataSendListenerWithErrorMsg;
import com.dradetro.user.object.CarUsersObject;
import com.dradetro.user.volley.DeleteCoUserOrDriverForVehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.ViewHolder> implements DataSendListenerWithErrorMsg {

    public ArrayList<CarUsersObject> arrayList = new ArrayList<>();
    public Context context;
    /**
     * Replaced by the constructor. It is passed to the add screen and, when non-zero, causes a
     * full refresh after a removal.
     */
    public int vehicleId = -1;
    /**
     * Index of the row being deleted, set when YES is confirmed and again, from that row's link id,
     * when its reply arrives, since an earlier reply or a reload may have moved or removed it. It
     * stays -1 until the first delete.
     */
    public int position = -1;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressDialog progressDialog;

    public DriverAdapter(Context context, ArrayList<CarUsersObject> arrayList, int vehicleId) {
        this.arrayList = arrayList;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        // One dialog is reused by every delete: it is shown on YES and dismissed in Success.
        this.progressDialog = new ProgressDialog(context);
        this.vehicleId = vehicleId;
        showLog("DA ID" + vehicleId);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIvDelete,mPhoto;
        LinearLayout layoutAdd;

        ViewHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.tv_name);
            mIvDelete = v.findViewById(R.id.iv_remove);
            mPhoto = v.findViewById(R.id.civ_photo);
            layoutAdd = v.findViewById(R.id.layout_add);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is the layout id from getItemViewType, so the button layout is inflated only
        // for the last index.
        if(viewType == R.layout.single_item_co_user_driver_details)
        {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.single_item_co_user_driver_details, parent, false);
        }
        else
        {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.button_add, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The index just past the list is the add row; its click opens the list screen with this
        // adapter's vehicleId in the bundle.
        if(position == arrayList.size())
        {
            holder.layoutAdd.setOnClickListener(view -> {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 14);
                bundle.putInt("flag", 4);
                bundle.putInt("vehicleId", vehicleId);
                intent = new Intent(this.context, DriverOrCoUserListActivity.class);
                intent.putExtras(bundle);
                myStartActivity(intent);
            });
        }
        else
        {
            holder.mTvName.setText(arrayList.get(position).getName());

            // A photo counts as absent when it is null, the text "null", or empty. The placeholder
            // is then set directly, replacing any image left on a recycled holder.
            if(arrayList.get(position).getPhoto()!=null && !arrayList.get(position).getPhoto().equals("null") && !arrayList.get(position).getPhoto().equals("")){

                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_user_preview)
                        .error(R.drawable.ic_user_preview)
                        .priority(Priority.HIGH);

                // Appends the file name to the image base path, showing the preview drawable while
                // loading and on error.
                Glide.with(context).load("http://cdn.example/userImage/"+arrayList.get(position).getPhoto()).apply(options).into(holder.mPhoto);
            }else{
                holder.mPhoto.setImageResource(R.drawable.ic_user_preview);
            }

            holder.mPhoto.setOnClickListener(view -> {

            });

            holder.mTvName.setOnClickListener(view -> {

            });

            // Enlarge the touch area of the delete icon
            final View parent = (View) holder.mIvDelete.getParent();
            // Posted so it runs after layout, when getHitRect returns real bounds. Each side grows
            // by 100 px: an icon at (20, 20)-(68, 68) becomes touchable over (-80, -80)-(168,
            // 168).
            parent.post(() -> {
                final Rect r = new Rect();
                holder.mIvDelete.getHitRect(r);

                r.top -= 100;
                r.left -= 100;
                r.bottom += 100;
                r.right += 100;

                // A parent holds one TouchDelegate, so each bind replaces the previous one.
                parent.setTouchDelegate(new TouchDelegate(r, holder.mIvDelete));
            });

            holder.mIvDelete.setOnClickListener(view -> {
                attemptDelete(position);
            });

        }



    }

    /**
     * Shows a YES/NO confirmation; only YES sends the request and records the index.
     */
    private void attemptDelete(final int position) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage("Do you want to delete?");
        builder.setPositiveButton("YES",(dialog, which) -> {
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            showLog("userID: " +arrayList.get(position).getId());
            HashMap<String,String> map = new HashMap<>();
            // Sends the row's user_vehicel_id, not its getId value, under the key "id".
            map.put("id",String.valueOf(arrayList.get(position).getUser_vehicel_id()));
            DeleteCoUserOrDriverForVehicle data = new DeleteCoUserOrDriverForVehicle(context,map);
            // Captured now so the reply can locate the row by id even if indices shift before the
            // reply arrives.
            final int deletedId = arrayList.get(position).getUser_vehicel_id();
            data.dataSendListenerWithErrorMsg = (b, msg) -> {
                this.position = -1;
                // Scans the whole list. If the id is gone, position stays -1 and Success removes
                // nothing; with duplicate ids, the last match wins.
                for (int i = 0; i < arrayList.size(); i++) if (arrayList.get(i).getUser_vehicel_id() == deletedId) this.position = i;
                Success(b, msg);
            };
            // The listener is attached before the request starts, so it is in place whenever the
            // reply comes back.
            data.parseData();
            this.position = position;
            dialog.dismiss();
        });

        builder.setNegativeButton("NO",(dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void Success(boolean b,String msg) {
        // The dialog is dismissed on both outcomes, and only if it is still showing.
        if (progressDialog!=null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        if(b)
        {
            // Removes the object found at the stored index, unless an earlier reply already removed
            // it. The following range notification rebinds later rows so their click handlers get
            // the shifted positions.
            if (position < 0) return;
            arrayList.remove(arrayList.get(position));
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, arrayList.size());
            showLog("DA ID" + vehicleId);
            // With a non-zero vehicle id, the whole list is also rebound after the targeted
            // notifications.
            if (vehicleId != 0)
                notifyDataSetChanged();
        }
        else
        {
            buildAlertInvalid(msg);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list for the add row, so an empty list still shows the add button.
        return arrayList.size()+1;
    }

    /**
     * Starts the activity after a 100 ms delay on this thread's looper. FLAG_ACTIVITY_CLEAR_TOP
     * reuses a running instance in the task and closes the activities above it.
     */
    private void myStartActivity(final Intent myIntent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(myIntent);
            }
        }, 100);


    }

    /**
     * Shows the server's message with a single Ok button; it is cancelable, so Back also closes
     * it.
     */
    private void buildAlertInvalid(String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types; the index equal to the list size is the add row.
        return position == arrayList.size() ? R.layout.button_add : R.layout.single_item_co_user_driver_details;
    }

    private void showLog(String s) {
    }
}
