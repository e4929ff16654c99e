/*
 * Lists e-book courses from a JSONArray in a RecyclerView, each row showing a name, a price, a
 * struck-through earlier price and a buy or purchased label, with a search filter over course
 * names. Tapping a row opens CategoryActivity for that course, and tapping "Buy Now" asks the
 * hosting BasePaymentActivity to show the course info. jsonArray holds the rows shown and
 * jsonArrayOriginal the full set. The filter builds a new array from the full set, and
 * publishResults swaps it in.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookListAdapter extends RecyclerView.Adapter<EBookListAdapter.ViewHolder> implements Filterable {

    private JSONArray jsonArray, jsonArrayOriginal;
    private Context context;
    String coursePrice, coursePackageId;
    private String activityName;

    public EBookListAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView courseName, strikeoutPriceTextView, courseAmount, buyButton;
        public LinearLayout mainLinearLayout;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            courseName = view.findViewById(R.id.courseName);
            strikeoutPriceTextView = view.findViewById(R.id.strikeoutPriceTextView);
            courseAmount = view.findViewById(R.id.courseAmount);
            buyButton = view.findViewById(R.id.buyButton);
            mainLinearLayout = view.findViewById(R.id.mainLinearLayout);
        }
    }

    @NonNull
    @Override
    public EBookListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook_list, parent, false);
        return new EBookListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EBookListAdapter.ViewHolder holder, int position) {
        try {
            // Each row needs id, courseName, strikeoutPrice, coursePrice and assignedId; only
            // expiryDate is optional. A missing key raises JSONException, which the catch below
            // logs, and the row's remaining views keep whatever the recycled holder last showed.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseId = jsonObject.getString("id");
            String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            String coursePrice = jsonObject.getString("coursePrice");

            String expiryDate = null;
            if(jsonObject.has("expiryDate")) {
                expiryDate = jsonObject.getString("expiryDate");
            }

            holder.courseName.setText(courseName);
            holder.courseName.setSelected(true);
            if(ObjectUtil.jsonStringNotNull(strikeoutPrice) && ObjectUtil.notNull(coursePrice)) {
                // The old price is shown, struck through, only when it is numerically higher. For
                // example, strikeoutPrice "999" with coursePrice "499" shows both, while "499"
                // with "499" hides the old price. Non-numeric prices throw NumberFormatException,
                // which is also caught below.
                if (Float.parseFloat(strikeoutPrice) > Float.parseFloat(coursePrice)) {
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    holder.strikeoutPriceTextView.setText(Html.fromHtml(context.getString(R.string.Rs)) + " " + strikeoutPrice);
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            } else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }
            // The currency symbol comes from an HTML string resource and is decoded before the
            // price is appended.
            holder.courseAmount.setText(Html.fromHtml(context.getString(R.string.Rs)) + " " + coursePrice);

            if (jsonObject.has("courseImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg"))) {
                Picasso.get()
                        .load(UserFunction.COURSE_IMAGE_HOST
                                +jsonObject.getString("courseImg"))
                        .placeholder(R.drawable.ic_list_placeholder_potrate)
                        .into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of the row it showed.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // An assignedId equal to the text "null" means the course is not owned, so the row
            // offers purchase. Any other value marks it purchased: the old price is hidden and,
            // when an expiry date exists, the price line is replaced by that date.
            if(jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                holder.buyButton.setText("Buy Now");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
            } else if(jsonObject.getString("assignedId") != null) {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
                if(ObjectUtil.notNull(expiryDate)) {
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                }
                holder.buyButton.setText("Purchased");
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
            }

            holder.mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("activityName", activityName);
                    context.startActivity(intent);
                }
            });

            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label decides the action, so a purchased row's button does nothing.
                    if (holder.buyButton.getText().toString().equals("Buy Now")) {
                        showCourseInfo(courseId);
                    }
                }
            });
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the course id to the hosting activity with true as the second argument; the cast
     * fails unless the context is a BasePaymentActivity.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) context).showCourseInfo(courseId, true);
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty rather than failing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // An empty query restores the full array itself, not a copy.
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject row = jsonArrayOriginal.getJSONObject(i);
                            // Keeps rows whose course name contains the query, ignoring case; for
                            // example, "phy" keeps "Physics Part 1". A row that is not an object
                            // or lacks courseName is logged and left out.
                            if (row.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(row);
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, where the shown array is swapped and the list redrawn.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
