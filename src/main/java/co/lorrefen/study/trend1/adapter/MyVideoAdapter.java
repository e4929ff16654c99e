/*
 * Shows a searchable list of video entries held as JSON objects, each with a title and an optional
 * thumbnail, and opens a player when a row is tapped. Binding decrypts and hashes each row's link
 * and loads the thumbnail with Picasso. It also sets a tap handler whose outcome depends on
 * activityName, the row's access and isPurchased values, and its videoSourceType. Source type
 * "100" goes straight to ExoPlayerVimeoActivity, "200" first asks the user to pick a player, and
 * any other type shows a toast. The filter replaces the displayed array but always searches the
 * array given at construction, matching on videoName.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ApiCrypter;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * jsonArray is the list on screen and is swapped by each filter result. jsonArrayOriginal
     * keeps the constructor's array as the source for every search.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private VideoFragmentTabView videoFragmentTabView;
    private String activityName;
    String coursePackageId;
    String coursePrice;
    private String courseId;

    /**
     * The same array reference starts as both the shown list and the original list. Only a
     * myCourse or allCourse activityName gives rows any tap action. courseId is passed to the
     * course info screen for locked rows.
     */
    public MyVideoAdapter(Context context, VideoFragmentTabView videoFragmentTabView, JSONArray jsonArray, String activityName, String courseId){
        this.context = context;
        this.videoFragmentTabView = videoFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_video, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String videoName = jsonObject.getString("videoName");
            // The stored link is decrypted with ApiCrypter and then passed through HashingManager.
            // The resulting string is what every player receives as videoId.
            String videoLink = HashingManager.getHashed(ApiCrypter.decrypt(jsonObject.getString("videoLink")));
            String access = jsonObject.getString("access");
            String isPurchased = jsonObject.getString("isPurchased");
            String videoSourceType = jsonObject.getString("videoSourceType");
            // A missing videoImg key, or a value that jsonStringNotNull rejects, becomes an empty
            // string. That skips the Picasso load below, and the empty string is still passed to
            // the players.
            String videoImg = jsonObject.has("videoImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg")) ? jsonObject.getString("videoImg") : "";

            holder.videoName.setText(videoName);

            //SET VIDEO PIC
            if (ObjectUtil.notNull(videoImg)) {
                // Images are resized to 640x360, a 16:9 frame, and center-cropped. The placeholder
                // shows while the image loads.
                Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + videoImg)
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of the row it showed.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                // Rows without a picture show a plain grey background instead.
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            //ON ITEM CLICK
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For myCourse every row can play. For allCourse only rows with access "0" or
                    // isPurchased "1" play, and the others open course info. Any other
                    // activityName leaves the tap doing nothing.
                    if(ObjectUtil.notNull(activityName) && (activityName.equals("myCourse"))) {
                        if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", videoName);
                            intent.putExtra("videoImg", videoImg);
                            // The intent is built first but started only when a connection exists.
                            // Offline, the tap does nothing and shows no message.
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(intent);
                            }
                        } else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {

                            //SHOW PLAYER SELECTION DIALOG
                            Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                @Override
                                public void onPlayerSelection(int playerType) {
                                    Intent intent = null;
                                    if (playerType == 1) {
                                        intent = new Intent(context, WebViewYtPlayerActivity.class);
                                    } else if (playerType == 2) {
                                        intent = new Intent(context, ExoPlayerActivity.class);
                                    }
                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", videoName);
                                    intent.putExtra("videoImg", videoImg);
                                    if (Util.isInternetConnected(context)) {
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    } else if(ObjectUtil.notNull(activityName) && (activityName.equals("allCourse"))) {
                            // Free or bought rows get the same source-type choice as the myCourse
                            // branch. Locked rows cast the context to BasePaymentActivity to show
                            // course info, so the host must be that type.
                            if(access.equals("0") || isPurchased.equals("1")) {
                                if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                                    Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", videoName);
                                    intent.putExtra("videoImg", videoImg);
                                    if (Util.isInternetConnected(context)) {
                                        context.startActivity(intent);
                                    }
                                } else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {

                                    //SHOW PLAYER SELECTION DIALOG
                                    Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                        @Override
                                        public void onPlayerSelection(int playerType) {
                                            Intent intent = null;
                                            if (playerType == 1) {
                                                intent = new Intent(context, WebViewYtPlayerActivity.class);
                                            } else if (playerType == 2) {
                                                intent = new Intent(context, ExoPlayerActivity.class);
                                            }
                                            intent.putExtra("videoId", videoLink);
                                            intent.putExtra("videoTitle", videoName);
                                            intent.putExtra("videoImg", videoImg);
                                            if (Util.isInternetConnected(context)) {
                                                context.startActivity(intent);
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                                 }
                            } else {
                                //SHOW COURSE INFO
                                ((BasePaymentActivity) context).showCourseInfo(courseId);
                            }
                        }
                    }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so the list shows no rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    /**
     * Finds the row's views once per inflated layout. Binding uses imageView for the thumbnail,
     * videoName for the title and mainLayout for taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView videoName;
        public RelativeLayout videoRelativeLayout, imageRelativeLayout;
        public LinearLayout mainLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            videoName = itemView.findViewById(R.id.videoName);
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test of videoName against the original
                // array, so each query starts from the full list. For example, "intro" matches
                // "Course Introduction". An empty query brings back the constructor's array, and a
                // row without videoName is logged and skipped.
                String charString = constraint.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    filtered = jsonArrayOriginal;
                } else {
                    // List of JSONObject objects which we want to pass back.
                    JSONArray matchedList = new JSONArray();

                    // Iterating through the original data set and do filter.
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jObject = jsonArrayOriginal.getJSONObject(i);
                            if (jObject.getString("videoName").toLowerCase().contains(charString.toLowerCase())) {
                                matchedList.put(jObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filtered = matchedList;
                }

                // Creating filter results object.
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After construction, the displayed array changes only here, and every row is then
                // rebound.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
