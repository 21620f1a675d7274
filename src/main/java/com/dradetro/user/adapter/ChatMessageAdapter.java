/*
 * Renders a list of ComplainObject entries as chat bubbles in a RecyclerView. Every row inflates
 * one layout that holds both a "my message" section and an "others" section. onBindViewHolder
 * shows exactly one of them according to isMyMessage and fills its title, details and a time line
 * built from created_at. A progress bar on the row stays visible until the entry reports isSent.
 * The adapter reads only the list passed to its constructor.
 */
package com.dradetro.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.object.ComplainObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.viewHolder> {

    private ArrayList<ComplainObject> chatMessageArrayList = new ArrayList<>();
    private Context context;

    /**
     * Keeps the caller's list object itself, replacing the empty list from the field initializer,
     * so the row count and contents follow whatever that list holds.
     */
    public ChatMessageAdapter(Context context, ArrayList<ComplainObject> arrayList) {
        this.chatMessageArrayList = arrayList;
        this.context = context;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored and any holder can show either kind of
        // message.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_chat, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {

        ComplainObject chatMessage = chatMessageArrayList.get(position);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdfFull = new SimpleDateFormat("MMMM dd, yyyy, HH:mm", Locale.ENGLISH);

        String date = "";
        Date firstDate;

        // If created_at does not parse with the pattern above, the conversion on the next line is
        // skipped; if either call throws ParseException, date stays empty and the time line reads
        // just "On ".
        try {
            firstDate = simpleDateFormat.parse(chatMessage.getCreated_at());
            date = App.convertInLocalTime(chatMessage.getCreated_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Holders are recycled between own and others' messages, so both sections get their
        // visibility set on every bind; setting only one would let a reused row show both.
        if (chatMessage.isMyMessage()) {
            holder.layoutMyMessage.setVisibility(View.VISIBLE);
            holder.layoutOthersMessage.setVisibility(View.GONE);

            holder.tvMyMessageTitle.setText(chatMessageArrayList.get(position).getTitle());
            holder.tvMyMessage.setText(chatMessageArrayList.get(position).getDetails());
            holder.tvMyTime.setText("On "+date);
        } else {
            holder.layoutMyMessage.setVisibility(View.GONE);
            holder.layoutOthersMessage.setVisibility(View.VISIBLE);

            holder.tvOthersMessageTitle.setText(chatMessageArrayList.get(position).getTitle());
            holder.tvOthersMessage.setText(chatMessageArrayList.get(position).getDetails());
            holder.tvOthersTime.setText("On "+date);
        }

        // Set in both directions for the same reason: a recycled row that last showed an unsent
        // entry would otherwise keep its spinner.
        if (chatMessage.isSent())
            holder.progressBar.setVisibility(View.GONE);
        else
            holder.progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return chatMessageArrayList.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind only sets text and
     * visibility.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        private TextView tvOthersMessage;
        private TextView tvOthersMessageTitle;
        private TextView tvMyMessage;
        private TextView tvMyMessageTitle;
        private TextView tvOthersTime;
        private TextView tvMyTime;
        private RelativeLayout layoutOthersMessage;
        private LinearLayout layoutMyMessage;
        private ProgressBar progressBar;

        public viewHolder(View itemView) {
            super(itemView);
            tvOthersMessage = itemView.findViewById(R.id.tv_others_message);
            tvOthersMessageTitle = itemView.findViewById(R.id.tv_others_message_title);
            tvMyMessage = itemView.findViewById(R.id.tv_my_message);
            tvMyMessageTitle = itemView.findViewById(R.id.tv_my_message_title);
            tvOthersTime = itemView.findViewById(R.id.tv_others_time);
            tvMyTime = itemView.findViewById(R.id.tv_my_time);
            layoutOthersMessage = itemView.findViewById(R.id.layout_others_message);
            layoutMyMessage = itemView.findViewById(R.id.layout_my_message);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

}
