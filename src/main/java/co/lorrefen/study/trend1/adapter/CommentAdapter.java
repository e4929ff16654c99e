/*
 * Shows live comment messages newest first, labelling every row with the current user's profile
 * name.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Context context;
    /**
     * The list passed in is kept, not copied, and addMessage changes it in place.
     */
    List<String> messages;
    String name;

    public CommentAdapter(Context context, List<String> messages) {
        this.context = context;
        this.messages = messages;
        // Read once here, so every row shows this same name and a later profile change is not
        // picked up.
        name = new AppManager(context).getProfileName();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment, parent, false);
        viewHolder = new ViewHolder(layoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the most recently added message.
        String message = messages.get(position);
        holder.nameTextView.setText(name);
        holder.messageTextView.setText(message);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public void addMessage(String message) {
        if (messages != null) {
            // Inserts at the front of the caller's list, and with a null list the message is
            // dropped; notifyDataSetChanged rebinds every row because every position shifts by
            // one.
            messages.add(0, message);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView, messageTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
        }
    }
}
