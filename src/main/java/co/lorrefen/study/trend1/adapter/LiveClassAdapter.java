/*
 * Lists live class events from JSON objects in a searchable RecyclerView. A tap either plays the
 * event's video or, when the user has no access, asks the hosting payment activity to show the
 * course. The constructor's array is kept as the full list, while a second reference holds the
 * shown rows, which the name filter replaces. Binding reads every field up front and captures them
 * in the click listener, which decides on access first and then on the source type.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.PlayEventVideoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ApiCrypter;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * The array that rows are bound from; publishResults replaces it with the filter's result.
     */
    private JSONArray jsonArray;
    /**
     * The full event list; it starts as the same reference as jsonArray and is never replaced, so
     * an empty query restores it.
     */
    private JSONArray jsonArrayOriginal;

    String coursePackageId;
    String coursePrice;

    public LiveClassAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public LiveClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_class, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveClassAdapter.ViewHolder holder, int position) {
        try {
            // All seven keys read below are required. A missing one throws JSONException, which is
            // only printed, leaving the row with values from its previous binding.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String eventId = jsonObject.getString("id");
            String eventName = jsonObject.getString("eventName");
            String courseId = jsonObject.getString("courseId");
            // Unlike in the free video list, the stored link is decrypted without trimming and
            // then hashed; the result goes to whichever player is started.
            String videoLink = HashingManager.getHashed(ApiCrypter.decrypt(jsonObject.getString("videoLink")));
            String access = jsonObject.getString("access");
            String videoSourceType = jsonObject.getString("videoSourceType");
            String isPurchased = jsonObject.getString("isPurchased");

            holder.eventName.setText(eventName);

            // The bottom padding view appears only under the last row. Both branches are set
            // because holders are recycled; with 3 events, only position 2 shows it.
            if (position == getItemCount() - 1) {
                holder.bottomPadding.setVisibility(View.VISIBLE);
            } else {
                holder.bottomPadding.setVisibility(View.GONE);
            }

            // The thumbnail is optional. When the key exists and its value passes
            // jsonStringNotNull, it is loaded from EVENT_IMAGE_HOST plus the stored name, at 640
            // by 360 with a center crop.
            if (jsonObject.has("eventImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("eventImg"))) {
                Picasso.get()
                        .load(UserFunction.EVENT_IMAGE_HOST+jsonObject.getString("eventImg"))
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of the row it showed.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // This listener requires the adapter's context to be a BasePaymentActivity, because
            // the no-access branch casts it to open the course info for courseId.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is allowed when access is "0" or isPurchased is "1", both compared
                    // as strings; any other pair of values opens course info instead.
                    if (access.equals("0") || isPurchased.equals("1")) {

                        // "100": Vimeo source, "200": YouTube source
                        if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent intent = new Intent(context, PlayEventVideoActivity.class);
                            // The Vimeo-type player receives only the decoded link, under the key
                            // "videoLink"; the YouTube player gets the id, the title and the event
                            // id instead.
                            intent.putExtra("videoLink", videoLink);

                            // When offline the tap does nothing and shows no message; the same
                            // holds for the YouTube branch.
                            if (Util.isInternetConnected(context))
                                context.startActivity(intent);

                        } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                            Intent intent = new Intent(context, WebViewYtLivePlayerActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", eventName);
                            intent.putExtra("eventId", eventId);

                            if (Util.isInternetConnected(context))
                                context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ((BasePaymentActivity) context).showCourseInfo(courseId);
                    }
                }
            });



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView eventName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;
        public View bottomPadding;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView = itemLayoutView.findViewById(R.id.imageView);
            eventName = itemLayoutView.findViewById(R.id.eventName);
            videoRelativeLayout = itemLayoutView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemLayoutView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout);
            bottomPadding = itemLayoutView.findViewById(R.id.bottomPadding);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null array passed to the constructor counts as zero rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread under the Filter contract. Matching is a
                // case-insensitive substring test on eventName, so "live" keeps "Weekly Live
                // Quiz".
                String charString = constraint.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // An empty query returns the original reference, restoring every event.
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String eventName = jsonObject.getString("eventName");
                            if (eventName.toLowerCase().contains(charString.toLowerCase())) {
                                array.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // An entry without eventName is left out of the results instead of
                            // stopping the search.
                            e.printStackTrace();
                        }
                    }
                    filtered = array;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; getItemCount and binding read the swapped array after
                // notifyDataSetChanged.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
