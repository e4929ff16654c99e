/*
 * Lists course categories from a JSON array and routes a tap either deeper into the category tree
 * or to the screen holding that category's content. A category whose hasChild is "0" is a leaf:
 * e-book lists open EbookActivity and any other list opens VideoPdfTabViewActivity, while any
 * other hasChild value reopens CategoryActivity one level down. activityName is passed unchanged
 * into every screen it opens. jsonArrayOriginal keeps the full array and the filter swaps a
 * narrowed copy into jsonArray.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.EbookActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Both start as the same reference; filtering only ever replaces jsonArray.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * Decides which content screen a leaf opens; it must not be null, since the click handler
     * calls equals on it.
     */
    private String activityName;

    public CategoryAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // One layout for every row; viewType is ignored.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_list, parent, false);
        viewHolder = new ViewHolder(layoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // position indexes the possibly filtered jsonArray; a missing key throws JSONException
            // and ends binding of this row there, before the click listener is set.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String categoryName = jsonObject.getString("categoryName");
            holder.subjectNameTextView.setText(categoryName);
            final String categoryId = jsonObject.getString("id");
            final String courseId = jsonObject.getString("courseId");
            final String hasChild = jsonObject.getString("hasChild");

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasChild is compared as text: "0" opens content, while "1", "2" or any other
                    // string opens the sub-category screen.
                    if (hasChild.equals("0")) {
                        // Only the exact names "myEBook" and "allEBook" lead to the e-book screen.
                        if (activityName.equals("myEBook") || activityName.equals("allEBook")) {
                            Intent myIntent = new Intent(context, EbookActivity.class);
                            myIntent.putExtra("activityName", activityName);
                            myIntent.putExtra("courseId", courseId);
                            myIntent.putExtra("categoryId", categoryId);
                            myIntent.putExtra("subjectName", categoryName);
                            context.startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(context, VideoPdfTabViewActivity.class);
                            myIntent.putExtra("activityName", activityName);
                            myIntent.putExtra("courseId", courseId);
                            myIntent.putExtra("categoryId", categoryId);
                            myIntent.putExtra("subjectName", categoryName);
                            context.startActivity(myIntent);
                        }
                    } else {
                        //Category has sub-categories: open the next level
                        Intent myIntent = new Intent(context, CategoryActivity.class);
                        // The next level receives the name under "categoryName", whereas leaf
                        // screens get it under "subjectName".
                        myIntent.putExtra("courseId", courseId);
                        myIntent.putExtra("categoryId", categoryId);
                        myIntent.putExtra("categoryName", categoryName);
                        myIntent.putExtra("activityName", activityName);
                        context.startActivity(myIntent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                // An empty query restores the original array itself.
                if (charString.isEmpty()) {
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Matches on tagName, case-insensitively and as a substring, not on
                            // the categoryName shown in the row; an entry without tagName is
                            // dropped from any non-empty search.
                            if (jsonObject.getString("tagName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the narrowed list and rebinds every row with notifyDataSetChanged.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the name text and the clickable container once per created row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
