/*
 * Lists the CarUsersObject entries for one vehicle, followed by one extra row that opens a list
 * screen for adding another. getItemCount reports the list size plus one, and getItemViewType
 * marks that last index with the button layout id, which onCreateViewHolder then inflates. Tapping
 * a row's delete icon asks for confirmation and sends DeleteCoUserOrDriverForVehicle with the
 * row's user_vehicel_id. When the reply arrives, its listener finds that row again by id and
 * stores the index in the shared position field before Success removes it or shows the server's
 * message. One progress dialog, created in the constructor, is shown for each request.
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
import android.support.v7.app.AlertDialog;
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

public class CoUserAdapter extends RecyclerView.Adapter<CoUserAdapter.ViewHolder> implements DataSendListenerWithErrorMsg {

    public ArrayList<CarUsersObject> arrayList = new ArrayList<>();
    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressDialog progressDialog;
    /**
     * Passed to the add screen; when non-zero, Success also refreshes the whole list after a
     * removal.
     */
    public int vehicleId = 0;
    /**
     * Index that Success removes; -1 makes Success skip removal. It is set at click time and set
     * again by each reply.
     */
    public int position = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIvDelete, mPhoto;
        LinearLayout layoutAdd;

        ViewHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.tv_name);
            mIvDelete = v.findViewById(R.id.iv_remove);
            mPhoto = v.findViewById(R.id.civ_photo);
            layoutAdd = v.findViewById(R.id.layout_add);
        }
    }

    public CoUserAdapter(Context context, ArrayList<CarUsersObject> arrayList, int vehicleId) {
        this.arrayList = arrayList;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        // One dialog is reused for every delete: it is shown when YES is pressed and dismissed in
        // Success.
        this.progressDialog = new ProgressDialog(context);
        this.vehicleId = vehicleId;
        showLog("DA ID" + vehicleId);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is a layout resource id returned by getItemViewType, so it can be compared with
        // the layout directly.
        if (viewType == R.layout.single_item_co_user_driver_details) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.single_item_co_user_driver_details, parent, false);
        } else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.button_add, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The index just past the list is the add row, built from the button layout; only its
        // layoutAdd is used here.
        if (position == arrayList.size()) {
            holder.layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    Bundle bundle = new Bundle();
                    bundle.putInt("listType", 15);
                    bundle.putInt("flag", 3);
                    bundle.putInt("vehicleId", CoUserAdapter.this.vehicleId);
                    intent = new Intent(CoUserAdapter.this.context, DriverOrCoUserListActivity.class);
                    intent.putExtras(bundle);
                    myStartActivity(intent);
                }
            });
        } else {
            holder.mTvName.setText(arrayList.get(position).getName());

            // A photo counts as absent when it is null, the text "null", or empty. The placeholder
            // is then set directly, which also replaces any image that a recycled holder still
            // shows.
            if (arrayList.get(position).getPhoto() != null && !arrayList.get(position).getPhoto().equals("null") && !arrayList.get(position).getPhoto().equals("")) {
                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_user_preview)
                        .error(R.drawable.ic_user_preview)
                        .priority(Priority.HIGH);

                // Appends the file name to the image base path. The same preview drawable is shown
                // while loading and on error, and FitCenter scales the image into the view.
                Glide.with(context).load("http://cdn.example/userImage/" + arrayList.get(position).getPhoto()).apply(options).into(holder.mPhoto);
            } else {
                holder.mPhoto.setImageResource(R.drawable.ic_user_preview);
            }

            holder.mPhoto.setOnClickListener(view -> attemptEdit(position));

            holder.mTvName.setOnClickListener(view -> attemptEdit(position));

            // Enlarge the touch area of the delete icon
            final View parent = (View) holder.mIvDelete.getParent();
            // Posted so it runs after layout, when getHitRect returns real bounds in the parent's
            // coordinates. Each side grows by 100 px: an icon at (20, 20)-(68, 68) becomes
            // touchable over (-80, -80)-(168, 168).
            parent.post(() -> {
                final Rect r = new Rect();
                holder.mIvDelete.getHitRect(r);

                r.top -= 100;
                r.left -= 100;
                r.bottom += 100;
                r.right += 100;

                // A parent holds a single TouchDelegate, so each bind replaces the previous one
                // with this icon's area.
                parent.setTouchDelegate(new TouchDelegate(r, holder.mIvDelete));
            });

            holder.mIvDelete.setOnClickListener(view -> {
                // Recorded at click time. The value is the position captured when the row was last
                // bound; the reply looks its row up again.
                this.position = position;
                attemptDelete(position);
            });
        }
    }

    /**
     * Shows a YES/NO confirmation. Only YES starts the request, and the reply is routed through a
     * listener that finds the row again before Success runs.
     */
    private void attemptDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage("Are you sure to delete?");
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        HashMap<String, String> params = new HashMap<>();
                        // Sends the row's user_vehicel_id under the key "id", not its getId value.
                        params.put("id", String.valueOf(arrayList.get(position).getUser_vehicel_id()));
                        DeleteCoUserOrDriverForVehicle request = new DeleteCoUserOrDriverForVehicle(context, params);
                        // Captured now so the reply can find this row by id even if indices shift
                        // before it arrives, when the bound position could point at another row.
                        final int deletedId = arrayList.get(position).getUser_vehicel_id();
                        request.dataSendListenerWithErrorMsg = (b, msg) -> {
                            CoUserAdapter.this.position = -1;
                            // Scans the whole list. If the id is gone, for example after a reload
                            // or an earlier reply, position stays -1 and Success removes nothing.
                            // With duplicate ids, the last match wins.
                            for (int i = 0; i < arrayList.size(); i++) if (arrayList.get(i).getUser_vehicel_id() == deletedId) CoUserAdapter.this.position = i;
                            Success(b, msg);
                        };
                        // The listener is attached before the request starts, so it is in place
                        // whenever the reply comes back.
                        request.parseData();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public int getItemCount() {
        // One more than the list for the add row, so an empty list still shows a single row: the
        // add button.
        return arrayList.size() + 1;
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

    @Override
    public void Success(boolean b, String msg) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (b) {
            // Removes the object found at the stored index, set again from the deleted link id when
            // its reply arrives, unless an earlier reply or a reload already removed it.
            if (position < 0) return;
            // ArrayList.remove(Object) drops the first element equal to the one at the index.
            // notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the later
            // rows so their click handlers capture shifted positions. For example, deleting index
            // 1 of 4 leaves 3 items and rebinds indices 1 to 3, including the add row.
            arrayList.remove(arrayList.get(position));
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, arrayList.size());
            showLog("DA ID" + vehicleId);
            // With a non-zero vehicle id, the whole list is also rebound after the targeted
            // notifications.
            if (vehicleId != 0)
                notifyDataSetChanged();
        } else {
            buildAlertInvalid(msg);
        }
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
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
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

    private void attemptEdit(final int position) {
    }
}
