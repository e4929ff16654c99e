/*
 * Shows streams as selectable boxes, one per StreamDetail. The selection state lives in each
 * detail's isSelected string, "1" for selected and anything else for not selected. Binding paints
 * the box from that flag. A tap notifies okCallback, flips the flag in the model and repaints the
 * tapped box directly, without notifying the adapter. getSelectedStream later walks the whole list
 * and returns the ids of the details still flagged "1", so selections survive scrolling because
 * they are kept in the data rather than in the views.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.StreamDetail;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {
    private Context context;
    private List<StreamDetail> streamDetailList;
    private OkCallback okCallback;

    public StreamAdapter(Context context, List<StreamDetail> streamDetailList, OkCallback okCallback) {
        this.context = context;
        this.streamDetailList = streamDetailList;
        this.okCallback = okCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String streamName = streamDetailList.get(position).getStreamName();
        String description = streamDetailList.get(position).getDescription();
        String streamImage = streamDetailList.get(position).getStreamImage();
        String isSelected = streamDetailList.get(position).getIsSelected();

        holder.streamNameTextView.setText(streamName);
        holder.streamDescriptionTextView.setText(description);
        // The image is loaded only when a name is present. The portrait placeholder shows while
        // the load is in progress.
        if (ObjectUtil.notNull(streamImage)) {
            Picasso.get()
                    .load(UserFunction.STREAM_IMAGE_HOST + streamImage)
                    .placeholder(R.drawable.ic_list_placeholder_potrate)
                    .into(holder.streamImage);
        }

        // A null flag, or any value other than "1", draws the unselected background.
        if (ObjectUtil.notNull(isSelected) && isSelected.equals("1")) {
            holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_selected);
        } else {
            holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_not_selected);
        }

        // The listener captures the position from bind time. If items are inserted or removed
        // without a rebind, a tap can toggle a different item.
        holder.relativeRootView.setOnClickListener(v -> {
            if (this.okCallback != null) {
                // The callback takes no arguments and runs before the toggle, so the model still
                // holds the old state when it is called.
                this.okCallback.onOk();
            }

            // Toggle the selection state of this stream
            streamDetailList.get(position).setIsSelected("1".equals(streamDetailList.get(position).getIsSelected()) ? "0" : "1");
            // After the toggle the flag is always "1" or "0". For example, an item whose flag was
            // null becomes "1", and its box turns selected.
            if (ObjectUtil.notNull(streamDetailList.get(position).getIsSelected()) && streamDetailList.get(position).getIsSelected().equals("1")) {
                holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_selected);
            } else {
                holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_not_selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.streamDetailList != null ? this.streamDetailList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView streamNameTextView;
        public TextView streamDescriptionTextView;
        public ImageView streamImage;
        private RelativeLayout relativeRootView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.streamNameTextView = itemView.findViewById(R.id.streamNameTextView);
            this.streamDescriptionTextView = itemView.findViewById(R.id.streamDescriptionTextView);
            this.streamImage = itemView.findViewById(R.id.streamImage);
            this.relativeRootView = itemView.findViewById(R.id.relativeRootView);

        }
    }

    // Comma-separated ids of the selected streams
    public String getSelectedStream() {
        // For example, if the items with ids 3 and 7 are flagged "1", the result is "3,7". With
        // none selected, the result is an empty string.
        String selectedStreams = "";
        // Items that are off screen are included too, because the selection is read from the model
        // and not from the views.
        for (StreamDetail streamDetail : this.streamDetailList) {
            if (streamDetail.getIsSelected().equals("1")) {
                // The comma is added only before the second and later ids, so the result has no
                // leading or trailing separator.
                if (!selectedStreams.isEmpty()) {
                    selectedStreams += ",";
                }
                selectedStreams += streamDetail.getId();
            }
        }
        return selectedStreams;
    }
}
