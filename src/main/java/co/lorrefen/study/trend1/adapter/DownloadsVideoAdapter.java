/*
 * Shows downloaded and downloading videos in a RecyclerView, one VideoModel per row, with a search
 * filter over titles. onBindViewHolder reads the row's downloading state and the download
 * library's status to pick the button label. For a running download it starts a background thread
 * that polls the library's database every 300 ms and posts progress to the row on the UI thread.
 * The bottom-sheet options call back into the owning fragment to restart, cancel or delete
 * downloads, then edit the adapter's lists and refresh. The button label doubles as row state: the
 * play and resume handlers compare it against the exact label strings set during binding.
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
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownloadsVideoAdapter extends RecyclerView.Adapter<DownloadsVideoAdapter.ViewHolder> implements Filterable {

    /**
     * videoModelList is what the list shows; videoModelListOriginal is the full set the filter
     * searches. Both start as the same list object and stay that way until a non-empty search
     * replaces videoModelList with a new list.
     */
    private List<VideoModel> videoModelList, videoModelListOriginal;
    private Context context;
    private DownloadsVideoFragmentTabView downloadsVideoFragmentTabView;
    DownloadManager manager;

    public DownloadsVideoAdapter(Context context, DownloadsVideoFragmentTabView downloadsVideoFragmentTabView, List<VideoModel> videoModels) {
        this.context = context;
        this.downloadsVideoFragmentTabView = downloadsVideoFragmentTabView;
        this.videoModelList = videoModels;
        this.videoModelListOriginal = videoModels;
        manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Holds the views of one item_video_downloads row, looked up once when the row is inflated so
     * binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, optionButton;
        public TextView subjectNameTextView, currentDownloadSizeTextView, currentProgressPercentageTextView, totalSizeTextView;
        public Button playButton;
        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            subjectNameTextView = view.findViewById(R.id.subjectNameTextView);
            playButton = view.findViewById(R.id.playButton);
            optionButton = view.findViewById(R.id.optionButton);
            progressBar = view.findViewById(R.id.progressBar);
            progressBarContainer = view.findViewById(R.id.progressBarContainer);
            currentDownloadSizeTextView = view.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = view.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = view.findViewById(R.id.totalSizeTextView);
        }
    }

    /**
     * Points both lists at one new empty list, so a later search also finds nothing; the caller
     * must notify the adapter afterwards, as the delete-all handler does.
     */
    public void clearAll() {
        videoModelList = new ArrayList<>();
        this.videoModelListOriginal = videoModelList;
    }

    @NonNull
    @Override
    public DownloadsVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
        return new DownloadsVideoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadsVideoAdapter.ViewHolder holder, int position) {
        VideoModel videoModel = videoModelList.get(position);
        holder.subjectNameTextView.setText(videoModel.getVideoTitle());
        // The row this holder shows, for the polling thread of a download.
        holder.itemView.setTag(videoModel);
        // State "0" marks an unfinished download, and such a row needs a numeric download id
        // because it is parsed here and below. RUNNING status shows "Downloading..." and starts
        // polling. With any other status, an id still in the queue's in-queue map shows
        // "Downloading in queue", and otherwise the row shows "Downloading Failed".
        if (videoModel.getDownloadingState().equals("0")) {
            if (PRDownloader.getStatus(Integer.parseInt(videoModel.getDownloadId())) == Status.RUNNING) {
                long downloadId = Long.parseLong(videoModel.getDownloadId());
                holder.playButton.setText("Downloading...");
                holder.progressBarContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(100);
                // Each bind of a running row starts a new polling thread; the tag set above lets a
                // thread started earlier for this holder notice that the holder now shows another
                // row, and stop.
                progressBarThread(videoModel, holder, downloadId);
            } else {
                holder.progressBarContainer.setVisibility(View.GONE);
                if(DownloadRequestQueue.getInstance().getInQueList().containsKey(Integer.parseInt(videoModel.getDownloadId()))){
                    holder.playButton.setText("Downloading in queue");
                }
                else{
                    holder.playButton.setText("Downloading Failed");
                }
            }
        } else {
            holder.playButton.setText("Play");
            holder.progressBarContainer.setVisibility(View.GONE);
        }
        // Without an image name the row gets a plain grey background. With one, Picasso loads it
        // from the video image host, scaled to 640x360 and cropped to fill.
        if (ObjectUtil.notNull(videoModel.getImageURL())) {
            Picasso.get()
                    .load(UserFunction.VIDEO_IMAGE_HOST+videoModel.getImageURL())
                    .placeholder(R.drawable.ic_list_placeholder)
                    .resize(640, 360)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a row labelled "Play" opens the player, so rows labelled as downloading or
                // failed ignore the tap. The player receives the video id, title and image name as
                // extras.
                if(holder.playButton.getText().toString().equals("Play")) {
                    Intent intent = new Intent(context, ExoPlayerActivity.class);
                    intent.putExtra("videoId", videoModel.getVideoId());
                    intent.putExtra("videoTitle", videoModel.getVideoTitle());
                    intent.putExtra("videoImg", videoModel.getImageURL());
                    context.startActivity(intent);
                }
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);
                TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
                TextView downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                TextView downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                TextView downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
                TextView downloadDeleteAllButton = bottomSheetDialog.findViewById(R.id.downloadDeleteAllButton);

                // Both download actions start hidden each time the sheet opens. Resume is revealed
                // only for a failed row: either the model reports failure, or the fragment was
                // given a stream URL and this row's label reads "Downloading Failed".
                downloadPauseButton.setVisibility(View.GONE);
                downloadResumeButton.setVisibility(View.GONE);

                if(videoModel.isDownloadingFailed() || (ObjectUtil.notNull(downloadsVideoFragmentTabView.getArguments().getString("videoStreamURL")) && holder.playButton.getText().toString().equals("Downloading Failed"))) {
                    downloadResumeButton.setVisibility(View.VISIBLE);
                }

                if(videoModel.getDownloadingState().equals("0")) {
                } else {
                    downloadPauseButton.setVisibility(View.GONE);
                }
                titleTextView.setText(videoModel.getVideoTitle());

                // Pausing is not supported; the button stays hidden
                downloadPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Resume first cancels the row's download through the fragment, then calls the
                // fragment's downloadIfURLisAvailable, and closes the sheet.
                downloadResumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadsVideoFragmentTabView.cancelDownloading(videoModel);
                        downloadsVideoFragmentTabView.downloadIfURLisAvailable();
                        bottomSheetDialog.dismiss();
                    }
                });

                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is offered only when the context is a DownloadsTabViewActivity;
                        // elsewhere the tap does nothing.
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton){
                                            // The fragment cancels the download before the row
                                            // leaves both lists. Without an active search both
                                            // fields are the same list, so the second remove finds
                                            // nothing more to take.
                                            downloadsVideoFragmentTabView.cancelDownloading(videoModel);
                                            videoModelList.remove(videoModel);
                                            // A search shows a copy, so the full list loses the row too.
                                            videoModelListOriginal.remove(videoModel);
                                            // An unfinished download is also dropped from the
                                            // queue's in-queue map, keyed by the integer download
                                            // id, so it no longer shows as queued.
                                            if(videoModel.getDownloadingState().equals("0") && ObjectUtil.notNull(videoModel.getDownloadId())) {
                                                DownloadRequestQueue.getInstance().getInQueList().remove(Integer.parseInt(videoModel.getDownloadId()));
                                            }
                                            bottomSheetDialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No",new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog,int whichButton){
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });

                downloadDeleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove all?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton){
                                            // The fragment's deleteAll runs before the adapter
                                            // empties its own lists. The refresh then reports zero
                                            // rows, so getItemCount calls showEmpty.
                                            downloadsVideoFragmentTabView.deleteAll();
                                            bottomSheetDialog.dismiss();
                                            clearAll();
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No",new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog,int whichButton){
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });

                bottomSheetDialog.show();
            }
        });
    }


    /**
     * Polls download progress for one row on a new thread. It stops when the row stops
     * downloading, the holder is rebound or detached, the activity is destroyed, or one of the
     * caught exceptions occurs. A download id of 0 starts no thread. The context must be an
     * Activity, because UI updates go through runOnUiThread.
     */
    private void progressBarThread(final VideoModel model, final ViewHolder holder, final long downloadId) {
        if (downloadId != 0) {
            try {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        int running = 1;
                        // The loop stops at the check after each sleep; running is also cleared
                        // in the catch below.
                        while (running != 0) {

                            try {
                                Thread.sleep(300);
                                // The row has finished, its holder shows another row or has left
                                // the list, or the screen is gone: polling ends.
                                if (!model.getDownloadingState().equals("0") || holder.itemView.getTag() != model
                                        || !holder.itemView.isAttachedToWindow() || ((Activity) context).isDestroyed()) {
                                    break;
                                }
                                // Reads downloaded and total bytes from the download library's own
                                // database by integer id. When there is no record yet, the bar
                                // turns indeterminate and the loop sleeps and checks again.
                                DownloadModel downloadModel = ComponentHolder.getInstance().getDbHelper().find((int)downloadId);
                                if(downloadModel == null) {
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
                                // Percent of bytes received. For example, 5,242,880 of 20,971,520
                                // bytes gives 25.0, shown as 25 and "25%". The int casts below
                                // truncate, so 33.9 shows as 33.
                                final double dl_progress = ((double) bytes_downloaded / bytes_total) * 100;
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A holder bound to another row meanwhile is left alone.
                                        if (holder.itemView.getTag() != model) {
                                            return;
                                        }
                                        holder.progressBar.setIndeterminate(false);
                                        holder.progressBar.setProgress((int) dl_progress);
                                        holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded));
                                        holder.currentProgressPercentageTextView.setText((int) dl_progress+"%");
                                        holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total));
                                    }
                                });

                            } catch (InterruptedException | NullPointerException | CursorIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                // Clearing running ends the while loop after this pass, so any of
                                // these exceptions stops polling for good.
                                running = 0;
                            }

                        }

                    }
                }).start();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the status column of a DownloadManager query cursor to a message; for example,
     * STATUS_PAUSED gives "Download paused!". Every other value falls to the default, so the
     * initial "???" is always replaced. The cursor must already be positioned on a row.
     */
    private String statusMessage(Cursor c) {
        String msg = "???";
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
            default:
                msg = "Download is nowhere in sight";
                break;
        }
        return (msg);
    }

    @Override
    public int getItemCount() {
        // Besides counting, this calls the fragment's showEmpty whenever the count is zero. That
        // happens on every count query while the list is empty, including after a search with no
        // matches.
        int result = 0;
        if (videoModelList != null) {
            result = videoModelList.size();
        }
        if (result == 0) {
            downloadsVideoFragmentTabView.showEmpty();
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise rows whose title contains the
                // query, ignoring case, are kept. videoModelList is assigned only in publishResults,
                // on the UI thread.
                String charString = charSequence.toString();
                List<VideoModel> filtered;
                if (charString.isEmpty()) {
                    filtered = videoModelListOriginal;
                } else {
                    List<VideoModel> filteredList = new ArrayList<>();
                    // Example: the query "ALG" matches the title "Intro to Algebra", because both
                    // sides are lowercased before the contains test.
                    for (int i=0; i<videoModelListOriginal.size(); i++) {
                        VideoModel row = videoModelListOriginal.get(i);
                        if (row.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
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
                // publishResults runs on the UI thread, so swapping the shown list and refreshing
                // here keeps the data and the RecyclerView in step.
                videoModelList = (List<VideoModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
