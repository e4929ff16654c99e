/*
 * Lists social links, one row per SocialLinkDetail, with its name and an image fetched with
 * Picasso from SOCIAL_IMAGE_HOST plus the detail's image name. Tapping a row opens the detail's
 * url through an ACTION_VIEW intent, but only when Util.isInternetConnected reports a connection.
 * With no connection, the tap does nothing. The list passed in is used directly as the adapter's
 * data, and its size gives the row count.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.SocialLinkDetail;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialLinkAdapter extends RecyclerView.Adapter<SocialLinkAdapter.ViewHolder> {
    private Context context;
    private List<SocialLinkDetail> socialLinkDetailList;

    public SocialLinkAdapter(Context context, List<SocialLinkDetail> socialLinkDetailList) {
        this.context = context;
        this.socialLinkDetailList = socialLinkDetailList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the RecyclerView apply the row's
        // layout params itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_link, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SocialLinkDetail socialLinkDetail = this.socialLinkDetailList.get(position);

        holder.socialLinkNameTextView.setText(socialLinkDetail.getName());
        // With no image name nothing is loaded, and a recycled holder drops the previous row's
        // picture.
        if (ObjectUtil.notNull(socialLinkDetail.getImage())) {
            Picasso.get()
                    .load(UserFunction.SOCIAL_IMAGE_HOST + socialLinkDetail.getImage())
                    .placeholder(R.drawable.ic_list_placeholder_square)
                    .into(holder.imageView);
        } else {
            // Cancelling first stops an earlier, still pending load for this recycled view from
            // filling it in after it has been cleared.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // The lambda captures this row's detail at bind time, so a tap opens the link of the row
        // that was bound, even after the list changes.
        holder.mainLayout.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(socialLinkDetail.getUrl()));
            // Connectivity is checked at the moment of the tap, not when the row is bound.
            if (Util.isInternetConnected(context)) {
                context.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return this.socialLinkDetailList != null ? this.socialLinkDetailList.size() : 0;
    }


    /**
     * This holder is a non-static inner class, so each holder keeps a reference to the adapter
     * that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView socialLinkNameTextView;
        LinearLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.socialLinkNameTextView = itemView.findViewById(R.id.socialLinkNameTextView);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
