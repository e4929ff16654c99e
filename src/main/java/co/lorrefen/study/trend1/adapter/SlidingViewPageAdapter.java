/*
 * Shows a scrolling strip of banner images, one per JSON object in the supplied array, each loaded
 * with Picasso from BANNER_IMAGE_HOST plus the object's bannerPic. A tap on a banner is routed by
 * its redirectType. A purchased course opens CategoryActivity with the courseId. An unpurchased
 * course asks the hosting BasePaymentActivity to show course info. A URL redirect opens
 * redirectURL with an ACTION_VIEW intent, which usually lands in a browser. The click handler
 * reads only values copied out of the JSON at bind time, not the array itself.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.RedirectType;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingViewPageAdapter extends RecyclerView.Adapter<SlidingViewPageAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private JSONArray jsonArray;
    String coursePackageId;
    String coursePrice;
    private Context context;

    public SlidingViewPageAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SlidingViewPageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sliding_image_item, parent, false);
        return new SlidingViewPageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SlidingViewPageAdapter.ViewHolder holder, final int position) {
        try {
            // The array holds untyped values, so each element is cast to JSONObject. If any of the
            // five keys read below is missing, getString throws and the catch skips both the image
            // load and the click listener for this row.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String bannerPic = UserFunction.BANNER_IMAGE_HOST + jsonObject.getString("bannerPic");
            final String courseId = jsonObject.getString("courseId");
            final String isPurchased = jsonObject.getString("isPurchased");
            final String redirectType = jsonObject.getString("redirectType");
            final String redirectURL = jsonObject.getString("redirectURL");

            Picasso.get().load(bannerPic).placeholder(R.drawable.ic_list_placeholder).into(holder.images);
            holder.images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both null checks must pass before parsing. A redirectType that matches
                    // neither RedirectType constant leaves the tap with no effect.
                    if (ObjectUtil.notNull(redirectType) && ObjectUtil.jsonStringNotNull(redirectType)) {
                        if (Integer.parseInt(redirectType) == RedirectType.REDIRECT_TO_COURSE.getType()) {
                            // Only the exact string "1" counts as purchased. Any other value, such
                            // as "0", goes to the course-info path.
                            if (isPurchased.equals("1")) {
                                Intent intent = new Intent(context, CategoryActivity.class);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("activityName", "allCourse");
                                context.startActivity(intent);
                            } else {
                                showCourseInfo(courseId);
                            }
                        } else if (Integer.parseInt(redirectType) == RedirectType.REDIRECT_TO_URL.getType()) {
                            // The intent is built from redirectURL exactly as the server sent it.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(redirectURL));
                            context.startActivity(browserIntent);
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
        // A null array is shown as an empty strip rather than failing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView images;

        public ViewHolder(@NonNull View view) {
            super(view);
            images = view.findViewById(R.id.slidingImageView);
        }
    }
    /**
     * This method casts the adapter's context, so the unpurchased-course tap works only when the
     * adapter was built with a BasePaymentActivity as its context.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) context).showCourseInfo(courseId);
    }
}
