/*
 * Lists test-series courses from a JSON array, showing each course's name and image, and opens
 * TestDetailListActivity with that course's details when a row is tapped. Like the test list, it
 * keeps jsonArray as the shown rows and jsonArrayOriginal as the full list. The filter matches
 * courseName against the full list and replaces only the shown rows, while clearAll and addData
 * reset both. isFromFragment picks one of two row layouts when holders are created.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetailListActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListAdapter extends RecyclerView.Adapter<TestSeriesListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows currently shown; getItemCount and binding read this, and publishResults swaps in each
     * search result.
     */
    private JSONArray jsonArray;
    /**
     * Full list that searches run against; it is the same object as jsonArray until a non-empty
     * search, clearAll or addData assigns new arrays.
     */
    private JSONArray jsonArrayOriginal;
    String coursePackageId, coursePrice;
    private String myTest;
    /**
     * Set only in the constructor, so every row of one adapter uses the same layout.
     */
    private boolean isFromFragment;

    public TestSeriesListAdapter(Context context, JSONArray jsonArray, String myTest, boolean isFromFragment) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.myTest = myTest;
        this.isFromFragment = isFromFragment;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView courseImageView, arrowImageView;
        public TextView courseNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View rootView) {
            super(rootView);
            this.courseImageView = rootView.findViewById(R.id.courseImageView);
            this.courseNameTextView = rootView.findViewById(R.id.courseNameTextView);
            this.relativeLayout = rootView.findViewById(R.id.relativeLayout);
            this.arrowImageView = rootView.findViewById(R.id.arrowImageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // IF THIS ADAPTER IS CALLING FROM TestSeriesListFragment THEN LAYOUT WILL BE item_test_series_fragment_list
        // ELSE LAYOUT WILL BE item_test_series_list
        View rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(isFromFragment ? R.layout.item_test_series_fragment_list : R.layout.item_test_series_list, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {

            // A position out of range or a missing key throws JSONException. Binding then stops at
            // the catch, and the recycled holder keeps its earlier content.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseName = jsonObject.getString("courseName");
            String courseImage = jsonObject.getString("courseImg");
            final String courseId = jsonObject.getString("courseId");
            final String isPurchased = jsonObject.getString("isPurchased");
            // The value is discarded, but the call still throws when "access" is missing, which
            // skips binding for that row.
            jsonObject.getString("access");

            holder.courseNameTextView.setText(courseName);
            String imageURL = "";
            // Only a non-empty name builds a URL: "a.png" becomes COURSE_IMAGE_HOST + "a.png".
            if (courseImage != null && !"".equals(courseImage)) {
                imageURL = UserFunction.COURSE_IMAGE_HOST + courseImage;
                Picasso.get().load(imageURL).into(holder.courseImageView);
            } else {
                // A recycled row drops the picture, or the pending load, of the row it showed.
                Picasso.get().cancelRequest(holder.courseImageView);
                holder.courseImageView.setImageDrawable(null);
            }

            // A final copy for the click listener; it stays "" when the course has no image.
            final String finalImageURL = imageURL;
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course name is passed as the label, and isPurchased as the raw string
                    // from the row.
                    Intent intent = new Intent(context, TestDetailListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("label", courseName);
                    intent.putExtra("isPurchased", isPurchased);
                    intent.putExtra("imageURL", finalImageURL);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // Empty search text restores the full list object itself, not a copy.
                    filtered = jsonArrayOriginal;

                } else {
                    JSONArray tempJsonArray = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on courseName: "bank" matches "Bank
                            // PO Series". An object without courseName is skipped through the
                            // catch.
                            if (jsonObject.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
                                tempJsonArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    filtered = tempJsonArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the UI thread and replaces only the shown list; jsonArrayOriginal stays
                // whole.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public void clearAll() {
        // Both fields point to one new empty array. The view is not notified.
        this.jsonArrayOriginal = this.jsonArray = new JSONArray();
    }

    public void addData(JSONArray newJsonArray) {
        // The full list and the new rows become both the visible and the full list, so later
        // searches include the new rows and rows hidden by a search are kept. The view is not
        // notified.
        JSONArray jsonArray = LoadMoreRecyclerView.concatArray(this.jsonArrayOriginal, newJsonArray);
        // For example, with a search showing 3 of 8 courses, adding 4 makes both fields one 12-row
        // array, and the unfiltered list is shown again.
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }
}
