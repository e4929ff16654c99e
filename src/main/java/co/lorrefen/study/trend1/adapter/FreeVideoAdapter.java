/*
 * Shows a searchable list of free videos from JSON objects, each row with a thumbnail and a name,
 * and on tap opens a player chosen by the video's source type. The constructor's array is kept as
 * the full list, and a second reference holds what is shown; the filter rebuilds the shown array
 * from the full one by name and publishes it. Binding decodes the stored link, loads the thumbnail
 * through Picasso and attaches a click listener. That listener captures the row's values, so each
 * tap uses the data bound at that moment.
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

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ApiCrypter;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * The array that rows are bound from; publishResults replaces it, so positions refer to the
     * filtered list.
     */
    private JSONArray jsonArray;
    /**
     * The full list for filtering; it starts as the same reference as jsonArray and is never
     * replaced, so an empty query can restore it.
     */
    private JSONArray jsonArrayOriginal;

    public FreeVideoAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FreeVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_free_video, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FreeVideoAdapter.ViewHolder holder, int position) {
        try {
            // videoName, videoLink and videoSourceType are required. A missing one throws
            // JSONException, which is only printed, so the row keeps the text, image and listener
            // from its previous binding.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String videoName = jsonObject.getString("videoName");
            // The stored link is trimmed, passed through ApiCrypter.decrypt and then through
            // HashingManager.getHashed; the result is what the players receive as "videoId". This
            // runs on every bind, not once per item.
            String videoLink = HashingManager.getHashed(ApiCrypter.decrypt(jsonObject.getString("videoLink").trim()));
            String videoSourceType = jsonObject.getString("videoSourceType");

            // The image is optional: it stays empty unless the key exists and
            // ObjectUtil.jsonStringNotNull accepts its value.
            String videoImg = "";
            if (jsonObject.has("videoImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg")))
                videoImg = jsonObject.getString("videoImg");
            // A final copy, so the click listener and the player callback can capture the chosen
            // image name.
            final String videoImage = videoImg;

            holder.videoName.setText(videoName);

            if (ObjectUtil.notNull(videoImage)) {
                // Thumbnails are fetched from VIDEO_IMAGE_HOST plus the stored name and cropped to
                // 640 by 360, a 16:9 frame, with a placeholder shown while loading.
                Picasso.get()
                        .load(UserFunction.VIDEO_IMAGE_HOST+videoImage)
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // With no image, a grey background is used and nothing is loaded.
                // A recycled row drops the picture, or the pending load, of the row it showed.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player is chosen at tap time from the bound videoSourceType; any value
                    // other than "100" or "200" only shows a toast.
                    Intent intent;

                    // "100": Vimeo source, "200": YouTube source
                    if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                        intent = new Intent(context, ExoPlayerVimeoActivity.class);
                        // The Vimeo player gets the decoded link, the name and the image name. It
                        // starts only when online, with no message otherwise.
                        intent.putExtra("videoId", videoLink);
                        intent.putExtra("videoTitle", videoName);
                        intent.putExtra("videoImg", videoImage);
                        if (Util.isInternetConnected(context))
                            context.startActivity(intent);

                    } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {

                        // For YouTube, the user first picks a player in a dialog: playerType 1
                        // opens the WebView player and 2 opens the ExoPlayer one, both with the
                        // same three extras.
                        Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                            @Override
                            public void onPlayerSelection(int playerType) {
                                Intent intent = null;
                                switch (playerType) {
                                    case 1:
                                        intent = new Intent(context, WebViewYtPlayerActivity.class);
                                        break;
                                    case 2:
                                        intent = new Intent(context, ExoPlayerActivity.class);
                                        break;
                                    default:
                                        break;
                                }

                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", videoImage);

                                // Connectivity is checked after the choice, so offline the dialog
                                // still appears and the pick is then ignored.
                                if (Util.isInternetConnected(context))
                                    context.startActivity(intent);
                            }
                        });
                    } else {
                        Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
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
        public TextView videoName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView = itemLayoutView.findViewById(R.id.imageView);
            videoName = itemLayoutView.findViewById(R.id.videoName);
            videoRelativeLayout = itemLayoutView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemLayoutView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null array passed to the constructor counts as zero rows instead of failing here.
        return jsonArray != null ? jsonArray.length() : 0;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread under the Filter contract. Matching is a
                // case-insensitive substring test on videoName, so "phy" keeps "Physics Part 1".
                String charString = constraint.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // An empty query gives back the original reference, restoring the full list.
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String videoName = jsonObject.getString("videoName");
                            if (videoName.toLowerCase().contains(charString.toLowerCase())) {
                                array.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // An entry without videoName is dropped from the results rather than
                            // ending the loop.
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
                // Runs on the main thread; the new array becomes the source for getItemCount and
                // binding before the list is redrawn.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
