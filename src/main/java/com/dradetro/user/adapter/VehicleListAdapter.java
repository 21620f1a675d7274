/*
 * Shows a list of vehicles, looking up each row's brand name in the local database while binding
 * and offering a tap action and a delete action. The constructor's flag decides what a tap does,
 * which text the delete prompt shows, whether the delete button is set up, and which database
 * query refills the list after a delete. A confirmed delete sends the row's id through
 * DeleteVehicle with this adapter as listener. Success then reloads the list from the database,
 * and Failed only resets state and may show an alert. The apiCall field, shared by the click
 * handler and both callbacks, lets only one delete request run at a time.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.R;
import com.dradetro.user.VehicleDetailsActivity;
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.DeleteVehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ViewHolder> implements DataSendListenerWith2Method {

    private ArrayList<MyVehicleListObject> arrayList = new ArrayList();
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * flag selects the list mode used by the click and delete handlers. vehicleIdSelected is the
     * vehicle id whose row gets the check mark.
     */
    private int flag = 0, vehicleIdSelected = -1;
    private MyDatabaseManager myDB;
    /**
     * Set once a delete request is sent and cleared by Success or Failed. While it is set, tapping
     * YES again sends nothing.
     */
    private boolean apiCall = false;


    public VehicleListAdapter(Context context, ArrayList<MyVehicleListObject> arrayList, int flag, int vehicleIdSelected) {
        this.arrayList = arrayList;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        myDB = MyDatabaseManager.getInstance(context);
        this.flag = flag;
        this.vehicleIdSelected = vehicleIdSelected;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public VehicleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_car_list, parent, false);
        return new VehicleListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VehicleListAdapter.ViewHolder holder, final int position) {


        // The database is opened for the brand lookup and closed before the listeners are
        // attached, so each bind does one open and close pair.
        myDB.open();

        final MyVehicleListObject myVehicleListObject = arrayList.get(position);

        String brand = myDB.getVehicleBrand(myVehicleListObject.getVehiclebrand_id());
        myDB.getVehicleModel(myVehicleListObject.getVehiclemodel_id());
        String modelString = myVehicleListObject.getVehiclemodel_string();
        String status = String.valueOf(myVehicleListObject.getStatus());


        // Model text stored as "null" or "NULL" shows only the brand. Otherwise brand and model
        // are joined with a space, e.g. brand "Alpha" and model "X1" give "Alpha X1", shown as
        // "ALPHA X1" after setAllCaps.
        if (modelString.equals("null") || modelString.equals("NULL")) {

            holder.tvVehicleTitle.setText(brand);

        } else {

            holder.tvVehicleTitle.setText(brand + " " + modelString);
        }

        holder.tvVehicleTitle.setAllCaps(true);

        // A status of 0 labels the row "Pending" and shows both status views. Any other value hides
        // them.
        if(status.equals("0")) {
            holder.tv_status.setText("Pending");
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_text.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_text.setVisibility(View.GONE);
        }

        holder.tvVehicleId.setText(arrayList.get(position).getReg_no());

        // The photo is loaded only when it is non-null, not the text "null" and not empty.
        // Otherwise the car preview is set directly so a recycled holder drops its old image.
        if (myVehicleListObject.getPhoto() != null && !myVehicleListObject.getPhoto().equals("null") && !myVehicleListObject.getPhoto().equals("")) {

            RequestOptions options = new RequestOptions()
                    .transforms(new FitCenter())
                    .placeholder(R.drawable.ic_car_preview)
                    .error(R.drawable.ic_car_preview)
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .load("http://images.parking-app.example/vehicleImage/" + myVehicleListObject.getPhoto())
                    .apply(options)
                    .into(holder.ivCarPhoto);

        } else {
            holder.ivCarPhoto.setImageResource(R.drawable.ic_car_preview);
        }

        // Both branches set the mark, so a recycled holder never keeps the mark from an earlier
        // row.
        if (myVehicleListObject.getId() == vehicleIdSelected) {
            holder.ivCheckMark.setVisibility(View.VISIBLE);

        } else {
            holder.ivCheckMark.setVisibility(View.GONE);
        }



        myDB.close();

        holder.llMainLayout.setOnClickListener(view -> {

            // 333: own vehicles, editable; 444: others' vehicles, read-only
            if (flag == 333) {

                // The value 2 under "flag" is a separate value read by the details activity, not
                // this adapter's flag. The remaining keys copy the vehicle's fields so that screen
                // opens already filled in.
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 2);

                bundle.putInt("id", myVehicleListObject.getId());
                bundle.putInt("user_id", myVehicleListObject.getUser_id());
                bundle.putInt("vehicletype_id", myVehicleListObject.getVehicletype_id());
                bundle.putInt("brand_id", myVehicleListObject.getVehiclebrand_id());
                bundle.putInt("model_id", myVehicleListObject.getVehiclemodel_id());
                bundle.putString("reg_no", myVehicleListObject.getReg_no());
                bundle.putString("photo", myVehicleListObject.getPhoto());
                bundle.putString("vehiclemodel_string", myVehicleListObject.getVehiclemodel_string());
                bundle.putString("color", myVehicleListObject.getColor());

                Intent intent = new Intent(context, VehicleDetailsActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            } else if (flag == 444) {

                Toast.makeText(context, "You can't edit this car", Toast.LENGTH_SHORT).show();
            }


        });

        // The delete button is made visible and given its handlers only when flag is not 7.
        if (flag != 7) {
            // Enlarge the delete button's touch area
            final View parent = (View) holder.imbDelte.getParent();
            // Posting to the parent waits until layout has run, so getHitRect returns the button's
            // real position rather than an empty rect.
            parent.post(() -> {
                final Rect bounds = new Rect();
                holder.imbDelte.getHitRect(bounds);
                // Each side grows by 100 pixels: a hit rect of (10,10)-(58,58) becomes
                // (-90,-90)-(158,158), and the parent forwards touches inside that area to the
                // button.
                bounds.top -= 100;
                bounds.left -= 100;
                bounds.bottom += 100;
                bounds.right += 100;

                parent.setTouchDelegate(new TouchDelegate(bounds, holder.imbDelte));
            });

            holder.imbDelte.setVisibility(View.VISIBLE);


            holder.imbDelte.setOnClickListener(view -> {


                AlertDialog.Builder builder =
                        new AlertDialog.Builder(context);
                builder.setTitle("Alert!!");
                // For the others' vehicles list (444) the prompt asks to remove instead of delete.
                if(flag == 444){
                    builder.setMessage("Do you want remove?");
                }else{
                    builder.setMessage("Do you want to delete?");
                }
                builder.setPositiveButton("YES", (dialog, whichButton) -> {

                    if (!apiCall) {

                        sharedPreferences.getString("api_token", null);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Only the vehicle id is sent, taken from the position captured when this
                        // row was bound.
                        hashMap.put("id", String.valueOf(arrayList.get(position).getId()));

                        showLog(hashMap.toString());
                        DeleteVehicle deleteVehicle = new DeleteVehicle(context, hashMap);
                        deleteVehicle.dataSendListenerWith2Method = this;
                        deleteVehicle.parseData();
                        // The flag is set after parseData returns; Success or Failed clears it
                        // again.
                        apiCall = true;
                    }

                    dialog.dismiss();
                });
                builder.setNegativeButton("NO", (dialog, whichButton) -> dialog.dismiss())
                        .show();

            });

        }

    }

    @Override
    public void Success() {

        // Rather than removing one row, the same list object is emptied and refilled from the
        // database for the stored user_id, which is 0 when none is stored. With a flag other than
        // 333 or 444 the list stays empty.
        myDB.open();

        arrayList.clear();

        if (flag == 333)
            arrayList.addAll(myDB.getAllMyVehicleList(sharedPreferences.getInt("user_id", 0)));

        if (flag == 444)
            arrayList.addAll(myDB.getAllOthersVehicleList(sharedPreferences.getInt("user_id", 0)));

        // Redraws every row because the whole list was replaced.
        notifyDataSetChanged();

        showLog("Successfully delete vehicle");

        myDB.close();
        apiCall = false;

    }

    @Override
    public void Failed(int errorCode, String message) {
        // Only error code 111 reaches the user. Other failures pass silently. apiCall is cleared so
        // the delete can be tried again.
        apiCall = false;
        if (errorCode == 111) {
            buildAlertInvalid(message);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton imbDelte;
        TextView tvVehicleTitle, tvVehicleId, tv_status, tv_text;
        ImageView ivCarPhoto, ivCheckMark;
        LinearLayout llMainLayout;

        ViewHolder(View itemView) {
            super(itemView);

            imbDelte = itemView.findViewById(R.id.imb_delete);
            tvVehicleTitle = itemView.findViewById(R.id.tv_title);
            tvVehicleId = itemView.findViewById(R.id.tv_id);
            ivCarPhoto = itemView.findViewById(R.id.iv_car);
            ivCheckMark = itemView.findViewById(R.id.iv_check_mark);
            llMainLayout = itemView.findViewById(R.id.ll_main_layout);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Logs at error level under tag VLA, and only when AppGlobal.isDebug is true; otherwise the
     * message is dropped.
     */
    private void showLog(String message) {
        if (!AppGlobal.isDebug) {
            return;
        }
        Log.e("VLA", message);
    }

    /**
     * Builds the dialog with the framework AlertDialog rather than the support one used by the
     * delete prompt. It can be cancelled, and Ok simply closes it.
     */
    private void buildAlertInvalid(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok",
                        (dialog, id) -> dialog.cancel());

        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
