package com.dradetro.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.object.BookingStatusObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

/**
 * Shows each booking status as a checkbox whose state mirrors the object's checked flag. The
 * constructor's list is held by reference until setFilter replaces it.
 */
public class BookingStatusAdapter extends RecyclerView.Adapter<BookingStatusAdapter.MyViewHolder> {

    private ArrayList<BookingStatusObject> arrayList = new ArrayList<>();
    private MyDatabaseManager myDB;
    private Context context;

    public BookingStatusAdapter(Context context, ArrayList<BookingStatusObject> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAreaName;
        public CheckBox cb_status;
        public ImageView ivCheckMark;
        public LinearLayout layout_booking_status;

        public MyViewHolder(View view) {
            super(view);

            cb_status = (CheckBox) view.findViewById(R.id.cb_status);
            layout_booking_status = (LinearLayout) view.findViewById(R.id.layout_booking_status);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_booking_status, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

            BookingStatusObject active = arrayList.get(position);

            // String.valueOf turns a null name into the text "null" rather than throwing.
            holder.cb_status.setText(String.valueOf(arrayList.get(position).getName()));

            // The state is set in both branches because a recycled holder keeps the previous row's
            // checkbox state.
            if (active.getChecked()) {

                holder.cb_status.setChecked(true);

            } else {

                holder.cb_status.setChecked(false);

            }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * The items are copied into a fresh list, so later changes to newList no longer affect what is
     * shown.
     */
    public void setFilter(ArrayList<BookingStatusObject> newList) {
        arrayList = new ArrayList<>();
        arrayList.addAll(newList);
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Reports taps and long presses on rows through ClickListener without taking the touch stream
     * away from the rows.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true only for a completed single tap makes the detector's
                    // onTouchEvent true for that event. That is the condition that fires onClick
                    // below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));

                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Because of short-circuit evaluation, the detector is fed only events that land on a
            // row while a listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent)) {
                clickListener.onClick(child, recyclerView.getChildPosition(child));
            }
            // Always returning false means touches are never intercepted. The row's own views,
            // such as the checkbox, still handle them, and onTouchEvent below is never called.
            return false;

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
