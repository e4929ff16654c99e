/*
 * Shows a searchable list of PDF entries held as JSON objects and lets the user open or download
 * each one. Construction reads a configuration flag that decides whether download buttons appear.
 * Binding reads each row's fields and wires view and download clicks whose outcome depends on the
 * activityName string and the row's access and isPurchased values. A filter replaces the displayed
 * array but always searches the array given at construction. Downloads pass a storage-permission
 * check and an internet check, then go either to a background DownloadTask or to the downloads
 * screen, depending on the row's downloadMode.
 */
package co.lorrefen.study.trend1.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.EbookActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PermissionActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.PRDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPdfAdapter extends RecyclerView.Adapter<MyPdfAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * jsonArray is what the list shows and is replaced by each filter result. jsonArrayOriginal
     * keeps the array passed to the constructor, and every search scans it.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * Only one of these two hosts is set, depending on which constructor ran.
     * requestFilePermission asks for storage permission through whichever one is non-null.
     */
    private PdfFragmentTabView pdfFragmentTabView;
    private EbookActivity ebookActivity;
    private String activityName;
    String coursePackageId;
    String coursePrice;
    private String courseId;
    /**
     * Starts false and is set only in the constructors, from the download_pdf_enabled
     * configuration. onBindViewHolder hides the download button while it is false.
     */
    private boolean DOWNLOAD_PDF;

    /**
     * Builds the adapter for a fragment host. The same array reference becomes both the shown list
     * and the original list, so an empty search shows exactly this array again.
     */
    public MyPdfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;

        //CHECK PDF DOWNLOAD IS ENABLED
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"))) {
            DOWNLOAD_PDF = true;
        }
    }

    /**
     * Works like the fragment constructor but takes an EbookActivity host, which
     * requestFilePermission then uses for the permission dialog.
     */
    public MyPdfAdapter(Context context, EbookActivity ebookActivity, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.ebookActivity = ebookActivity;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;

        //CHECK PDF DOWNLOAD IS ENABLED
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"))) {
            DOWNLOAD_PDF = true;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_pdf, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            // Every key below is read with getString or getInt. A row missing any of them throws
            // JSONException, which is caught at the end, and the rest of that row's binding is
            // skipped.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String pdfFile = jsonObject.getString("pdfFile");
            String pdfTitle = jsonObject.getString("pdfTitle");
            String access = jsonObject.getString("access");
            String isPurchased = jsonObject.getString("isPurchased");
            int downloadMode = jsonObject.getInt("downloadMode");

            //SET VALUES
            holder.pdfNameTextView.setText(pdfTitle);

            //CHECK DOWNLOAD PDF IS ENABLED
            if(!DOWNLOAD_PDF) {
                // DOWNLOAD_PDF is fixed for the adapter's life, so every row is hidden alike and a
                // recycled holder never needs a VISIBLE reset.
                holder.downloadPdfRelativeLayout.setVisibility(View.GONE);
            }

            //SET BACKGROUND
            if (downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()) {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            } else {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            //HIDE DIVIDER FOR LAST ITEM
            if(position == getItemCount() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            //ON VIEW BUTTON CLICK
            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For activityName myCourse or myEBook the PDF always opens. For allCourse or
                    // allEBook it opens only if access is "0" or isPurchased is "1"; otherwise
                    // course info is shown. Any other activityName, or null, makes the tap do
                    // nothing.
                    if(ObjectUtil.notNull(activityName) && (activityName.equals("myCourse") || activityName.equals("myEBook"))) {
                        Intent intent = new Intent(context, PDF_View.class);
                        // The viewer gets a full URL, made by putting PDF_HOST in front of the
                        // stored file name.
                        intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                        context.startActivity(intent);
                    } else if(ObjectUtil.notNull(activityName) && (activityName.equals("allCourse") || activityName.equals("allEBook"))) {
                        if(access.equals("0") || isPurchased.equals("1")) {
                            Intent intent = new Intent(context, PDF_View.class);
                            intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                            context.startActivity(intent);
                        } else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

            //ON DOWNLOAD BUTTON CLICK
            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ObjectUtil.notNull(activityName) && (activityName.equals("myCourse") || activityName.equals("myEBook"))) {
                        // The same activityName and access rules as the view click apply here. The
                        // title gets a .pdf suffix so it can be used as the saved file name.
                        downloadPDF(pdfFile, pdfTitle + ".pdf", downloadMode);
                    } else if(ObjectUtil.notNull(activityName) && (activityName.equals("allCourse") || activityName.equals("allEBook"))) {
                        if(access.equals("0") || isPurchased.equals("1")) {
                            downloadPDF(pdfFile, pdfTitle + ".pdf", downloadMode);
                        } else {
                            showCourseInfo(courseId);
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
     * Finds the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout, downloadPdfRelativeLayout;
        public View dividerLine, greenTickView;
        public ViewHolder(View itemView) {
            super(itemView);
            pdfNameTextView = itemView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            greenTickView = itemView.findViewById(R.id.greenTickView);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test of pdfTitle against the original
                // array, so each query starts from the full list and not from the last result. For
                // example, "alg" matches "Linear Algebra".
                String charString = constraint.toString();
                JSONArray filtered;
                if (charString.isEmpty()) {
                    // An empty query brings back the array given to the constructor.
                    filtered = jsonArrayOriginal;
                } else {
                    // List of JSONObject objects which we want to pass back.
                    JSONArray matchedList = new JSONArray();

                    // Iterating through the original data set and do filter.
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jObject = jsonArrayOriginal.getJSONObject(i);
                            if (jObject.getString("pdfTitle").toLowerCase().contains(charString.toLowerCase())) {
                                    matchedList.put(jObject);
                            }
                        } catch (JSONException e) {
                            // A row without pdfTitle is logged and left out of the matches.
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

    private void downloadPDF(String pdfFile, String pdfTitle, int downloadMode) {

        String url = UserFunction.PDF_HOST + pdfFile;
        // Permission is checked first. Without it the download is dropped and permission is
        // requested, so the user must tap again after granting it. With permission but no
        // connection, nothing happens.
        if(hasFilePermission()) {
            if(Util.isInternetConnected(context)) {

                //PUBLIC FILE
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {
                    // Public files go to a new DownloadTask with the URL, the stored file name and
                    // the .pdf title. The instance is not kept.
                    new DownloadTask(context, url, pdfFile, pdfTitle);
                }

                //PRIVATE FILE
                else {

                    //ONLY ONE DOWNLOAD IS ALLOWED AT A TIME
                    if (PRDownloader.getActiveQueueSize() > 0) {
                        Toast.makeText(context, context.getString(R.string.only_one_download_allowed_message), Toast.LENGTH_SHORT).show();
                    } else {
                        // The extras reuse the video download keys with downloadType set to PDF.
                        // videoId carries the stored file name, videoImg is empty and selectedTab
                        // is 1.
                        Intent i = new Intent(context, DownloadsTabViewActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a DownloadsTabViewActivity already in the
                        // task and finishes the activities above it, instead of stacking a second
                        // copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("videoStreamURL", url);
                        i.putExtra("downloadType", "PDF");
                        i.putExtra("videoTitle", pdfTitle);
                        i.putExtra("videoId", pdfFile);
                        i.putExtra("videoImg", "");
                        i.putExtra("selectedTab", 1);
                        context.startActivity(i);
                    }
                }
            }
        } else {
            requestFilePermission();
        }
    }

    private boolean hasFilePermission() {
        // Above Android 10 (API 29) the legacy storage permissions are not checked and the method
        // returns true. On older versions both read and write must be granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return true;

        final String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        // Above API 32 the user is sent to the system all-files-access settings page for this
        // package. Older versions use the runtime permission dialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } else {
            String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request goes through whichever host this adapter was built with, so the result
            // arrives in that fragment or activity under FILE_PERMISSION_REQUEST_CODE.
            if (pdfFragmentTabView != null) {
                pdfFragmentTabView.requestPermissions(perms, PermissionActivity.FILE_PERMISSION_REQUEST_CODE);
            }
            if (ebookActivity != null) {
                ActivityCompat.requestPermissions(ebookActivity, perms, PermissionActivity.FILE_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void showCourseInfo(String courseId) {

        //SHOW COURSE INFO
        BasePaymentActivity baseActivity;
        // The context must be a BasePaymentActivity; any other context type throws
        // ClassCastException here.
        baseActivity = (BasePaymentActivity) context;
        baseActivity.showCourseInfo(courseId);
    }

}
