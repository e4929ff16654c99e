/*
 * Shows a searchable list of PDF entries, held as JSON objects, in a RecyclerView; each row can
 * open the file in a viewer or start a download. The adapter keeps two references: the full array
 * given to the constructor and the array currently shown. The filter builds a new shown array from
 * the full one and publishes it, and binding indexes that shown array. A tap on a row's download
 * area goes through downloadPDF, which checks file permission, then connectivity, then the item's
 * download mode before handing off to a download task or to the downloads screen.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PermissionActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.PRDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfAdapter extends RecyclerView.Adapter<FreePdfAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * The array that rows are bound from; publishResults replaces it, so positions refer to the
     * filtered list, not the full one.
     */
    private JSONArray jsonArray;
    /**
     * The full list used for filtering; it starts as the same reference as jsonArray and is never
     * replaced, so clearing the search brings back every item.
     */
    private JSONArray jsonArrayOriginal;
    private PermissionActivity activity;
    /**
     * Read once in the constructor from the "download_pdf_enabled" configuration; a later
     * configuration change is not seen until a new adapter is created.
     */
    private boolean DOWNLOAD_PDF = false;

    public FreePdfAdapter(Context context, PermissionActivity activity, JSONArray jsonArray) {
        this.context = context;
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;

        DOWNLOAD_PDF = ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FreePdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_pdf, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FreePdfAdapter.ViewHolder holder, int position) {
        try {
            // Each row needs pdfFile, pdfTitle, access and downloadMode. A missing key throws
            // JSONException, which is only printed, and the recycled row keeps whatever it showed
            // before the failing read.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String pdfFile = jsonObject.getString("pdfFile");
            String pdfTitle = jsonObject.getString("pdfTitle");
            // "access" must be present, otherwise the item is skipped
            jsonObject.getString("access");
            int downloadMode = jsonObject.getInt("downloadMode");


            holder.pdfNameTextView.setText(pdfTitle);

            // The download area is only ever hidden, never shown again. This holds because
            // DOWNLOAD_PDF is fixed for the adapter's life, so every row gets the same treatment.
            if (!DOWNLOAD_PDF) holder.downloadPdfRelativeLayout.setVisibility(View.GONE);

            // Only the private mode gets the private icon; any other value, including an unknown
            // one, shows the public icon.
            if (downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()) {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            } else {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            // Both branches are set because holders are recycled: a holder that was the last row
            // and moves up must get its divider back. With 5 items, only position 4 hides it.
            if (position == getItemCount() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pdfActivityIntent = new Intent(context, PDF_View.class);
                    // The full URL is the host constant followed by the stored file name; when
                    // offline, the tap does nothing and shows no message.
                    pdfActivityIntent.putExtra("pdf", UserFunction.PDF_HOST+pdfFile);
                    if (Util.isInternetConnected(context))
                        context.startActivity(pdfActivityIntent);
                }
            });


            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ".pdf" is appended here, so a title "Notes" is passed on as "Notes.pdf".
                    downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout;
        public RelativeLayout downloadPdfRelativeLayout;
        public View dividerLine;
        public View greenTickView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            pdfNameTextView = itemLayoutView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemLayoutView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemLayoutView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemLayoutView.findViewById(R.id.dividerLine);

            greenTickView = itemLayoutView.findViewById(R.id.greenTickView);

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return jsonArray != null ? jsonArray.length() : 0;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread under the Filter contract. Matching is a
                // case-insensitive substring test on pdfTitle, so "alg" keeps "Linear Algebra".
                String charString = constraint.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // An empty query hands back the original reference rather than a copy,
                    // restoring the full list.
                    filtered = jsonArrayOriginal;
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String pdfTitle = jsonObject.getString("pdfTitle");
                            if (pdfTitle.toLowerCase().contains(charString.toLowerCase())) {
                                array.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // An entry without pdfTitle is left out of the results instead of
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
                // Runs on the main thread, where swapping the shown array and calling
                // notifyDataSetChanged is allowed; getItemCount and binding then read the new
                // array.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void downloadPDF(String pdfFile, String pdfTitle, int downloadMode) {
        // Permission is checked first. Without it, the permission request is made and nothing is
        // downloaded, so the user must tap again after granting. With permission but no
        // connection, nothing happens at all.
        if (PermissionActivity.hasFilePermission(context)) {
            String pdf = UserFunction.PDF_HOST + pdfFile;
            if (Util.isInternetConnected(context)) {
                // Only the public mode uses DownloadTask; the private mode and any other value
                // take the in-app route below.
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {

                    //For downloading in public folder
                    new DownloadTask(context, pdf, pdfFile, pdfTitle);

                } else {
                    // A download already in PRDownloader's active queue blocks this one, and only
                    // a toast is shown.
                    if (PRDownloader.getActiveQueueSize() > 0) {
                        Toast.makeText(context, context.getString(R.string.only_one_download_allowed_message), Toast.LENGTH_SHORT).show();
                    } else {
                        // The downloads screen receives the PDF through extras named after video
                        // fields: the full URL, type "PDF", the title with its extension, the file
                        // name as the id, an empty image and tab index 1.
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        // If the downloads screen is already in the task, the activities above it
                        // are cleared instead of stacking another copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoStreamURL", pdf);
                        intent.putExtra("downloadType", "PDF");
                        intent.putExtra("videoTitle", pdfTitle);
                        intent.putExtra("videoId", pdfFile);
                        intent.putExtra("videoImg", "");
                        intent.putExtra("selectedTab", 1);
                        context.startActivity(intent);
                    }
                }
            }
        } else {
            // Requesting file permission
            activity.requestFilePermission();
        }
    }

}
