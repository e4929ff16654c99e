/*
 * Shows a list of PDF download rows in a RecyclerView, with a per-row button that opens the viewer
 * and an options sheet to resume a failed row, delete one row or delete them all. Deletes and
 * resumes are handed to the hosting fragment, and the adapter then updates its own lists and calls
 * notifyDataSetChanged. The pdfModelList field holds the rows on screen, and pdfModelListOriginal
 * holds the full list that the title filter searches. A row still downloading gets a background
 * thread that reads the downloader's database every 300 ms and posts byte counts and a percentage
 * to that row's views on the UI thread.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadsPdfAdapter extends RecyclerView.Adapter<DownloadsPdfAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Rows currently on screen. It is the same object as pdfModelListOriginal until a non-empty
     * search replaces it with a new list.
     */
    private List<PDFModel> pdfModelList;
    /**
     * Full list that the filter searches. An empty search makes it the shown list again.
     */
    private List<PDFModel> pdfModelListOriginal;
    DownloadManager manager;
    /**
     * Hosting fragment. It supplies the arguments read by the options sheet and does the
     * cancelling, re-downloading, deleting and empty-state display.
     */
    private DownloadsPdfFragmentTabView downloadsPdfFragmentTabView;
    // Constructor
    public DownloadsPdfAdapter(Context context, DownloadsPdfFragmentTabView downloadsPdfFragmentTabView, List<PDFModel> pdfModelList) {
        this.context = context;
        this.downloadsPdfFragmentTabView = downloadsPdfFragmentTabView;
        this.pdfModelList = pdfModelList;
        this.pdfModelListOriginal = pdfModelList;
        // Both fields keep the caller's list object itself, so removals made here also change that
        // list.
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Points both fields at one fresh empty list and leaves the caller's old list untouched. The
     * caller must still call notifyDataSetChanged, as the delete-all handler does.
     */
    public void clearAll(){
        pdfModelList = new ArrayList<>();
        pdfModelListOriginal = pdfModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_downloads, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Indexes the shown list, which may be a filtered subset, so the position refers to that
        // subset.
        final PDFModel pdfModel = pdfModelList.get(position);

        holder.subjectNameTextView.setText(pdfModel.getVideoTitle());
        // The row this holder shows, for the polling thread of a download.
        holder.itemView.setTag(pdfModel);

        // State "0" means the row is still downloading. Each bind of such a row starts one more
        // polling thread, and a thread started for an earlier row on this holder stops once the
        // tag no longer matches.
        if (pdfModel.getDownloadingState().equals("0")) {
            holder.playButton.setText("Downloading...");
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            progressBarThread(pdfModel, holder, Long.parseLong(pdfModel.getDownloadId()));
        } else {
            // Only state "1" with encryption state "0" counts as failed. Any other pairing, such
            // as "1" with encryption "1", falls through and shows "View".
            if (pdfModel.getDownloadingState().equals("1") && pdfModel.getEncryptionState().equals("0")) {
                holder.playButton.setText("Downloading Failed");
                holder.progressBarContainer.setVisibility(View.GONE);
            } else {
                holder.playButton.setText("View");
                holder.progressBarContainer.setVisibility(View.GONE);
            }
        }

        // Nothing here loads the image. A row whose image URL fails ObjectUtil.notNull only gets a
        // grey background.
        if (!ObjectUtil.notNull(pdfModel.getImageURL())) {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set during bind also serves as the state check, so taps on
                // "Downloading..." or "Downloading Failed" do nothing.
                if (holder.playButton.getText().toString().equals("View")) {
                    // Open the PDF viewer
                    Intent intent = new Intent(context, PDF_View.class);
                    // The viewer receives the row's id, title and image URL under these extra
                    // keys.
                    intent.putExtra("videoId", pdfModel.getVideoId());
                    intent.putExtra("videoTitle", pdfModel.getVideoTitle());
                    intent.putExtra("videoImg", pdfModel.getImageURL());
                    context.startActivity(intent);
                }
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new sheet is built on every tap, so its visibility choices always reflect the
                // row's current state.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);

                TextView titleTextView, downloadPauseButton, downloadResumeButton, downloadDeleteButton, downloadDeleteAllButton;

                titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
                downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
                downloadDeleteAllButton = bottomSheetDialog.findViewById(R.id.downloadDeleteAllButton);

                // Hide pause and resume buttons by default
                downloadPauseButton.setVisibility(View.GONE);
                downloadResumeButton.setVisibility(View.GONE);

                // Resume appears when the model itself reports a failure, or when the fragment's
                // arguments carry a non-null videoStreamURL and this row is labelled as failed.
                if (pdfModel.isDownloadingFailed() || (ObjectUtil.notNull(downloadsPdfFragmentTabView.getArguments().getString("videoStreamURL")) && holder.playButton.getText().toString().equals("Downloading Failed"))) {
                    downloadResumeButton.setVisibility(View.VISIBLE);
                }

                titleTextView.setText(pdfModel.getVideoTitle());

                downloadPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                downloadResumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Cancels the row's current download through the fragment first, then asks
                        // the fragment to download again if a URL is available.
                        downloadsPdfFragmentTabView.cancelDownloading(pdfModel);
                        downloadsPdfFragmentTabView.downloadIfURLisAvailable();
                        bottomSheetDialog.dismiss();
                    }
                });

                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting asks for confirmation only when the context is
                        // DownloadsTabViewActivity. Otherwise the tap does nothing and the sheet
                        // stays open.
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context).setTitle("Alert").setMessage("Are you sure want to remove it?").setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            downloadsPdfFragmentTabView.cancelDownloading(pdfModel);
                                            // When no search is active, the two fields are one
                                            // list, so the second remove finds nothing and returns
                                            // false.
                                            pdfModelList.remove(pdfModel);
                                            // A search shows a copy, so the full list loses the row too.
                                            pdfModelListOriginal.remove(pdfModel);
                                            if (pdfModel.getDownloadingState().equals("0") && ObjectUtil.notNull(pdfModel.getDownloadId())) {
                                                // Boxing the id with Integer.valueOf makes this
                                                // List.remove(Object), which drops the element equal
                                                // to the id. A plain int would call remove(int) and
                                                // drop whatever sits at that index.
                                                DownloadRequestQueue.getInstance().getInQueList().remove(Integer.valueOf(Integer.parseInt(pdfModel.getDownloadId())));
                                            }
                                            bottomSheetDialog.dismiss();
                                            // If the list is now empty, the refresh reaches
                                            // getItemCount, which shows the fragment's empty
                                            // state.
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });

                downloadDeleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context).setTitle("Alert").setMessage("Are you sure want to remove all?").setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The fragment deletes the stored rows. clearAll then
                                            // empties both adapter lists, so the refresh counts
                                            // zero rows and shows the empty state.
                                            downloadsPdfFragmentTabView.deleteAll();
                                            bottomSheetDialog.dismiss();
                                            clearAll();
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });

                bottomSheetDialog.show();
            }
        });
    }

    /**
     * An id of 0 starts no thread. The catch only covers failures while creating or starting the
     * thread; exceptions inside run are handled by the loop's own catch.
     */
    private void progressBarThread(final PDFModel model, final ViewHolder holder, long downloadId) {
        if (downloadId != 0) {
            try {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean downloading = true;
                        // The loop stops at the check after each sleep, or when one of the
                        // caught exceptions is thrown.
                        while (downloading) {
                            try {
                                // The first check happens only after a 300 ms sleep, so the bar
                                // stays at its bound state for at least that long.
                                Thread.sleep(300);
                                // The row has finished, its holder shows another row or has left
                                // the list, or the screen is gone: polling ends.
                                if (!model.getDownloadingState().equals("0") || holder.itemView.getTag() != model
                                        || !holder.itemView.isAttachedToWindow() || ((Activity) context).isDestroyed()) {
                                    break;
                                }
                                // The long id is cast to int for the lookup, so an id above
                                // Integer.MAX_VALUE wraps: 2147483648 becomes -2147483648.
                                DownloadModel downloadModel =
                                        ComponentHolder.getInstance().getDbHelper().find((int) downloadId);
                                // No record exists yet for this id, so the bar spins as
                                // indeterminate and the next pass tries again after the sleep.
                                if (downloadModel == null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.progressBar.setIndeterminate(true);
                                        }
                                    });
                                    continue;
                                }
                                final long bytes_downloaded = downloadModel.getDownloadedBytes();
                                final long bytes_total = downloadModel.getTotalBytes();
                                // Worked example: 2,500,000 of 10,000,000 bytes gives 25.0, shown
                                // as 25%. A total of 0 yields NaN or Infinity, which the int casts
                                // below turn into 0 or Integer.MAX_VALUE.
                                final double dl_progress =
                                        (double) bytes_downloaded / bytes_total * 100;

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A holder bound to another row meanwhile is left alone.
                                        if (holder.itemView.getTag() != model) {
                                            return;
                                        }
                                        // Real byte counts have arrived, so the bar switches back
                                        // from the spinning state set while no record existed.
                                        holder.progressBar.setIndeterminate(false);
                                        holder.progressBar.setProgress((int) dl_progress);
                                        // Byte counts are formatted by Util for both the
                                        // downloaded size and the total size.
                                        holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded));
                                        holder.currentProgressPercentageTextView.setText((int) dl_progress + "%");
                                        holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total));
                                    }
                                });
                            } catch (InterruptedException | NullPointerException | CursorIndexOutOfBoundsException exception) {
                                // Any of these exceptions ends polling for this row; only a later
                                // bind of a downloading row starts a new thread.
                                exception.printStackTrace();
                                downloading = false;
                            }
                        }
                    }
                };

                new Thread(runnable).start();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Maps the status column of the cursor's current row to a message. The cursor must already sit
     * on a row, or reading the column fails.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            // Any status code outside the five DownloadManager states lands here.
            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Because RecyclerView calls this method often, showEmpty may
        // run many times while the list is empty, and nothing here hides the empty state again.
        int count = pdfModelList != null ? pdfModelList.size() : 0;
        // If the list is empty - show the empty state
        if (count == 0) {
            downloadsPdfFragmentTabView.showEmpty();
        }
        return count;
    }

    // Create the viewHolder class for the views of each row
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder in the constructor, and the adapter reads and writes
         * these public fields directly on every bind.
         */
        public ImageView imageView;
        public TextView subjectNameTextView;
        public Button playButton;
        public ImageView optionButton;
        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;
        public TextView currentDownloadSizeTextView;
        public TextView currentProgressPercentageTextView;
        public TextView totalSizeTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Find views to set data to them
            this.imageView = itemView.findViewById(R.id.imageView);
            this.subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            this.playButton = itemView.findViewById(R.id.playButton);
            this.optionButton = itemView.findViewById(R.id.optionButton);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.progressBarContainer = itemView.findViewById(R.id.progressBarContainer);
            this.currentDownloadSizeTextView = itemView.findViewById(R.id.currentDownloadSizeTextView);
            this.currentProgressPercentageTextView = itemView.findViewById(R.id.currentProgressPercentageTextView);
            this.totalSizeTextView = itemView.findViewById(R.id.totalSizeTextView);
        }
    }

    @Override
    public Filter getFilter() {

        // Per the Filter contract, performFiltering runs on a worker thread and publishResults
        // runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                List<PDFModel> filtered;

                if (charString.isEmpty()) {

                    // The original list object itself is returned, so after clearing a search both
                    // fields point to one list again.
                    filtered = pdfModelListOriginal;

                } else {

                    List<PDFModel> filteredList = new ArrayList<>();

                    // Example: the query "ALG" keeps a row titled "Linear Algebra" because both
                    // strings are lower-cased before the contains test.
                    for (int i = 0; i < pdfModelListOriginal.size(); i++) {
                        PDFModel pdfModel = pdfModelListOriginal.get(i);
                        // Case-insensitive match on the title
                        if (pdfModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(pdfModel);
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

                // Replaces only the shown list; the full list keeps every row for the next search.
                pdfModelList = (List<PDFModel>) results.values;
                notifyDataSetChanged();

            }
        };
    }

}
