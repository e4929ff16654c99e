/*
 * Shows a list of course entries held as JSON objects, one card per entry, and lets a search
 * narrow the list. jsonArrayOriginal keeps the full array while rows are bound from jsonArray; the
 * filter builds a new array from the original and swaps it into jsonArray, so an empty query
 * brings every course back. Each bound row reads price, image and purchase state from its JSON
 * object and wires three buttons: open the course contents, show course info through the hosting
 * payment activity, or open a group link. Two feature switches are read from configuration once,
 * in the constructor.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesAdapter extends RecyclerView.Adapter<AllCoursesAdapter.ViewHolder>
        implements Filterable {
    String coursePackageId, coursePrice;
    private Context context;
    /**
     * Both start as the same array reference; filtering never changes jsonArrayOriginal, it only
     * replaces jsonArray.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private String activityName;
    /**
     * latestCourse picks the row layout and the 80% card width; JOIN_GROUP and BUY_OR_UPGRADE stay
     * false unless configuration enables them when the adapter is built, and this instance does
     * not see later configuration changes.
     */
    private boolean latestCourse,
            JOIN_GROUP, BUY_OR_UPGRADE;

    /**
     * Builds the plain list form, with latestCourse false.
     */
    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        latestCourse = false;
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("join_group_enabled"))) {
            JOIN_GROUP = true;
        }
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("buy_or_upgrade_enabled"))) {
            BUY_OR_UPGRADE = true;
        }
    }

    /**
     * Same as the three-argument constructor, except that isLatestCourse true selects the
     * latest-course layout and a fixed card width.
     */
    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName, boolean isLatestCourse) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        latestCourse = isLatestCourse;
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("join_group_enabled"))) {
            JOIN_GROUP = true;
        }
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("buy_or_upgrade_enabled"))) {
            BUY_OR_UPGRADE = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // viewType is ignored, so every row of one adapter uses the same layout.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(latestCourse ? R.layout.item_all_courses_new_latest_course
                : R.layout.item_all_courses, parent, false);
        viewHolder = new ViewHolder(layoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // position indexes the possibly filtered jsonArray, not the original.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            // getString throws JSONException when a key is missing, which ends binding of this row
            // at that key; only expiryDate is optional.
            final String courseId = jsonObject.getString("id");
            final String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            final String coursePrice = jsonObject.getString("coursePrice");
            final String groupUrl = jsonObject.getString("whatsappGroupJoin");

            String expiryDate = null;
            if (jsonObject.has("expiryDate")) {
                expiryDate = jsonObject.getString("expiryDate");
            }

            holder.courseName.setText(courseName);
            // The struck price appears only when both prices pass the checks and the old price is
            // higher: "999" against "499" shows it, while "499" against "499" hides it. A
            // non-numeric price throws NumberFormatException, which is caught below.
            if (ObjectUtil.jsonStringNotNull(strikeoutPrice) && ObjectUtil.notNull(coursePrice)) {
                float strikeout = Float.parseFloat(strikeoutPrice);
                float price = Float.parseFloat(coursePrice);
                if (strikeout > price) {
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    // Html.fromHtml renders the currency string from resources, and joining it to
                    // a String gives plain text: the symbol, a space, then for example "999".
                    holder.strikeoutPriceTextView.setText(Html.fromHtml(context.getResources().
                            getString(R.string.Rs)) + " " + strikeoutPrice);
                    // OR keeps the view's other paint flags while adding the strike-through.
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            } else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }

            holder.courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

            if (jsonObject.has("courseImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg"))) {
                // The URL is COURSE_IMAGE_HOST followed by courseImg; the image is scaled to 640
                // by 360 and center-cropped, with a placeholder shown while it loads.
                Picasso.get()
                        .load(UserFunction.COURSE_IMAGE_HOST + jsonObject.getString("courseImg"))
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
            // Rows are recycled, so all three are hidden first and each branch below shows only
            // what it needs.
            holder.groupAndBuyButtonContainerLayout.setVisibility(View.GONE);
            holder.groupButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);

            // getString turns a JSON null into the text "null", so either a JSON null or the
            // literal "null" marks the course as not yet bought.
            if (jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                //Not purchased yet: Buy
                holder.buyButton.setText("Buy Now");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_buy_bg);

                holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
            } else {
                //Then Upgrade
                holder.strikeoutPriceTextView.setText("");
                // For a bought course the amount line is replaced by the expiry date when one was
                // given; otherwise it keeps the price set above.
                if (ObjectUtil.notNull(expiryDate)) {
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                }
                holder.buyButton.setText("Upgrade");//upgrade
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_purchased_bg);

                // The group and buy-or-upgrade buttons of a bought course appear only when the
                // matching configuration switch was on at construction.
                if (JOIN_GROUP == true) {
                    holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                    holder.groupButton.setVisibility(View.VISIBLE);
                }
                if (BUY_OR_UPGRADE == true) {
                    holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                    holder.buyButton.setVisibility(View.VISIBLE);
                }
            }

            // Opens the course's category list for bought and unbought courses alike, passing
            // activityName along unchanged.
            holder.playListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(context, CategoryActivity.class);
                    myIntent.putExtra("courseId", courseId);
                    myIntent.putExtra("activityName", activityName);
                    context.startActivity(myIntent);
                }
            });
            // Buy and Upgrade both go to showCourseInfo with the course id; only the label and
            // background differ.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCourseInfo(courseId);
                }
            });

            holder.groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing URL or the text "null" shows an alert instead; with no internet
                    // connection the tap does nothing.
                    if (!ObjectUtil.notNull(groupUrl) || "null".equals(groupUrl)) {
                        Util.alertDialog(context, "Opps",
                                "The group is not yet created or added properly.");
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(groupUrl));
                        if (Util.isInternetConnected(context)) {
                            context.startActivity(myIntent);
                        }
                    }
                }
            });

            //Latest course section in below code
            if (latestCourse) {
                // In latest-course mode the card is 80% of the display width, so a display 1080 px
                // wide gives 864 px.
                int width = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.80);//For Latest Courses
                ViewGroup.LayoutParams params = holder.mainLinearLayout.getLayoutParams();
                params.width = width;
                holder.mainLinearLayout.setLayoutParams(params);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter's context must be a BasePaymentActivity, or this cast throws ClassCastException
     * when Buy or Upgrade is tapped.
     */
    private void showCourseInfo(String courseId) {
        BasePaymentActivity basePaymentActivity = (BasePaymentActivity) context;
        basePaymentActivity.showCourseInfo(courseId);
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                // An empty query returns the original array itself, not a copy.
                if (charString.isEmpty()) {
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring test on courseName, so "bio" matches
                            // "Biology Basics"; an entry without courseName is left out of the
                            // results.
                            if (jsonObject.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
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
                // The swapped-in array drives getItemCount and binding, and notifyDataSetChanged
                // rebinds every visible row.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks each view up once when the row is created; both row layouts must supply every id,
     * since binding uses each one without a null check.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView courseName,
                courseAmount, strikeoutPriceTextView;
        public Button playListButton, buyButton;
        public ImageButton groupButton;
        public LinearLayout mainLinearLayout, groupAndBuyButtonContainerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            courseName = itemView.findViewById(R.id.courseName);
            strikeoutPriceTextView = itemView.findViewById(R.id.strikeoutPriceTextView);
            courseAmount = itemView.findViewById(R.id.courseAmount);
            buyButton = itemView.findViewById(R.id.buyButton);
            playListButton = itemView.findViewById(R.id.playListButton);
            groupButton = itemView.findViewById(R.id.groupButton);
            mainLinearLayout = itemView.findViewById(R.id.mainLinearLayout);
            groupAndBuyButtonContainerLayout = itemView.findViewById(R.id.groupAndBuyButtonContainerLayout);
        }
    }
}
