/*
 * Shows a list of FAQ questions, where tapping a question opens or closes its answer beneath it.
 * Each bind sets both texts, hides the answer and shows the right-pointing arrow. The tap handler
 * flips the answer's visibility, switches the arrow to point down when the answer opens and back
 * to the right when it closes.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.object.FaqObject;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    /**
     * Package-visible, and holds the caller's list itself rather than a copy.
     */
    ArrayList<FaqObject> arrayList = new ArrayList<>();
    private Context context;

    public FaqAdapter(Context context, ArrayList<FaqObject> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_single_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.tvQuestion.setText(arrayList.get(position).question);
        viewHolder.tvAnswer.setText(arrayList.get(position).answer);
        // Open or closed state is read from the answer view's visibility and is not kept in
        // FaqObject, so every bind starts the row closed.
        viewHolder.tvAnswer.setVisibility(View.GONE);
        // The arrow is reset together with the answer, so a recycled row's icon matches its closed
        // state.
        viewHolder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_green));
        // Each bind replaces the previous listener, and the listener uses this holder's views, so
        // a tap acts on whatever item the row currently shows.
        viewHolder.layoutQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text color and background are set to the same values in both branches; only the
                // answer's visibility and the arrow differ.
                if (viewHolder.tvAnswer.getVisibility() == View.GONE){
                    viewHolder.tvAnswer.setVisibility(View.VISIBLE);
                    viewHolder.tvQuestion.setTextColor(ContextCompat.getColor(context, R.color.colorTxtGreen));
                    viewHolder.layoutQuestion.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
                }else {
                    viewHolder.tvAnswer.setVisibility(View.GONE);
                    viewHolder.tvQuestion.setTextColor(ContextCompat.getColor(context, R.color.colorTxtGreen));
                    viewHolder.layoutQuestion.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_green));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;
        TextView tvAnswer;
        ImageView ivArrow;
        LinearLayout layoutQuestion;

        /**
         * Looks up the row's views once per holder; each id must exist in faq_single_item, or that
         * field is null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            layoutQuestion = itemView.findViewById(R.id.layout_question);
            tvQuestion = itemView.findViewById(R.id.tv_question);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
        }
    }

    /**
     * Has an empty body and is not called in this adapter.
     */
    private void showLog(String message) {
    }
}
