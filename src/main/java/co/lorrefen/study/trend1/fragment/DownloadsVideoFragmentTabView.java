/*
 * Lists the downloaded video rows from DbManager in a RecyclerView, and starts a PRDownloader
 * download when the arguments carry a URL with type "VIDEO". onViewCreated binds the views,
 * registers a DownloadFinishedReceiver whose callback reloads the list, optionally starts the
 * download, and loads the list. downloadFromUrl inserts a row with downloading state "0", which is
 * flipped by the completion callback or, for a file already present, after 2 seconds. Each call
 * here names the file videoId plus ".doc" under Downloads/.AlexV19. Unlike the PDF tab, a row
 * tracks one state flag, cancelling goes through PRDownloader.cancel, and a failed download leaves
 * the row's state as stored.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.DownloadsVideoAdapter;
import co.lorrefen.study.trend1.players.exo.utils.AdLogger;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.List;

public class DownloadsVideoFragmentTabView extends BaseFragment {

    private AdLogger LogUtils;

    RecyclerView downloadsRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    DownloadsVideoAdapter adapter;

    /**
     * Built with the tag "VIDEO" and a callback that reloads the list. It is registered for
     * ACTION_DOWNLOAD_COMPLETE in onViewCreated and downloadIfURLisAvailable, and unregistered in
     * onDestroy.
     */
    DownloadFinishedReceiver downloadFinishedReceiver = new DownloadFinishedReceiver("VIDEO",new Runnable() {
        @Override
        public void run() {
            loadList();

        }
    });

    /**
     * The keys written here are read back by onViewCreated, downloadIfURLisAvailable and
     * downloadFromUrl. downloadType must equal "VIDEO" for this tab to download.
     */
    public static DownloadsVideoFragmentTabView newInstance(
            String videoTitle,
            String videoId,
            String videoImg,
            String videoStreamURL,
            String downloadType) {
        DownloadsVideoFragmentTabView fragment = new DownloadsVideoFragmentTabView();
        Bundle args = new Bundle();
        args.putString("videoTitle", videoTitle);
        args.putString("videoId", videoId);
        args.putString("videoImg", videoImg);
        args.putString("videoStreamURL", videoStreamURL);
        args.putString("downloadType", downloadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_downloads, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so any exception is swallowed and destruction still completes.
            getActivity().unregisterReceiver(downloadFinishedReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must bind the views before loadList or showEmpty use them.
        init(view);

        // set receiver...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13 and higher
            getActivity().registerReceiver(downloadFinishedReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
        } else {
            // For Android versions lower than 13
            getActivity().registerReceiver(downloadFinishedReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // if any download added...
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "VIDEO".equals(getArguments().getString("downloadType"))) {
            // Reached only with non-null arguments, a non-null URL and type "VIDEO". Example:
            // videoId "42" gives the file name "42.doc".
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Vidya", getArguments().getString("videoId") + ".doc");
        }
        // Runs in every case, so stored rows and a row just added by downloadFromUrl both appear.
        loadList();
    }

    /**
     * Public entry that repeats the argument check from onViewCreated. Only on a match does it
     * register the receiver and start the download, and it reloads the list either way. The views
     * must already be bound.
     */
    public void downloadIfURLisAvailable(){
        // if any download added...
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "VIDEO".equals(getArguments().getString("downloadType"))) {
            // set receiver...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // For Android 13 and higher
                getActivity().registerReceiver(downloadFinishedReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        Context.RECEIVER_EXPORTED);
            } else {
                // For Android versions lower than 13
                getActivity().registerReceiver(downloadFinishedReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Vidya", getArguments().getString("videoId") + ".doc");
        }
        loadList();
    }

    /**
     * Resolves the views and hides the empty state until loadList decides. The context comes from
     * BaseFragment.onCreate, which runs before this.
     */
    private void init(View view) {
        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the list from every video row. A new adapter gets this fragment and the rows,
     * replacing any earlier adapter and its filter. A null or empty result shows the empty state.
     */
    private void loadList() {
        List<VideoModel> model = DbManager.getInstance(context).getAllVideos();
        if (model != null && model.size() > 0) {
            resultNotFoundLinearLayout.setVisibility(View.GONE);
            adapter = new DownloadsVideoAdapter(context, DownloadsVideoFragmentTabView.this, model);
            downloadsRecyclerView.setAdapter(adapter);
            AnimationUtil.animate(context, downloadsRecyclerView);
        } else {
            showEmpty();
        }
    }

    /**
     * Shows the empty-state block with a fixed message; it is public for callers holding this
     * fragment.
     */
    public void showEmpty() {
        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
        resultNotFoundTextView.setText("No download content found!");
    }

    /**
     * While the row is still downloading ("0") and has an id, the id is parsed as an int and
     * passed to PRDownloader.cancel; it was stored from start()'s return value, so it fits an int.
     * The row is then removed by videoId, and videoId.doc is deleted if present. The list is not
     * reloaded here.
     */
    public void cancelDownloading(VideoModel model) {
        if (model.getDownloadingState().equals("0") && ObjectUtil.notNull(model.getDownloadId())) {
            PRDownloader.cancel(Integer.parseInt(model.getDownloadId()));
        }
        DbManager.getInstance(context).removeVideo(model.getVideoId());
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19/");
        File file = new File(directory, model.getVideoId() + ".doc");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs cancelDownloading on every stored video row, then reloads, which shows the empty state
     * when none remain.
     */
    public void deleteAll() {
        List<VideoModel> downloads = DbManager.getInstance(context).getAllVideos();
        for (VideoModel model : downloads) {
            cancelDownloading(model);
        }
        loadList();
    }

    /**
     * Starts or records one video download. A file already on disk skips the request and leaves
     * downloadReference at 0; otherwise it is PRDownloader's id from start(). A row is then
     * inserted with that id and state "0". For an existing file, the state update for id "0" runs
     * 2000 ms later, followed by a reload. The arguments must be non-null, as both callers ensure.
     */
    private void downloadFromUrl(String videoStreamURL, String dirPath, String downloadedFileName) {
        AdLogger.log(getClass().getSimpleName() + " | Start download process... | fileName = " + downloadedFileName);

        // Stays 0 for an already-present file, so that row is stored and updated under the id "0".
        long downloadReference = 0;

        boolean videoAlreadyDownloaded = isVideoAlreadyDownloaded();
        if (videoAlreadyDownloaded) {
        } else {
            File videoFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19");
            // PRDownloader writes straight into the app's external Downloads/.AlexV19 folder. On
            // completion the row is marked downloaded; on error the list is only reloaded.
            downloadReference = PRDownloader.download(videoStreamURL, videoFolder.getAbsolutePath(), downloadedFileName)
                    .build()
                    .start(new OnDownloadListener() {
                        // completedId is the id PRDownloader passes for the finished request, and
                        // the downloading-state update is keyed by it.
                        @Override
                        public void onDownloadComplete(long completedId) {
                            AdLogger.log("[" + DownloadsVideoFragmentTabView.class.getSimpleName() + "] :: Downloading done :: No need to encrypt for VIDEO | fileName = " + downloadedFileName);
                            // The file is whole: mark its row downloaded so it can be played.
                            DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(completedId));
                            loadList();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // Only a toast and a reload happen here. The row keeps state "0", so
                            // cancelDownloading would still pass its id to PRDownloader.cancel.
                            Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT).show();
                            loadList();
                        }

                    });
        }

        // The row is inserted after start() returns, with that id, the user id from AppManager and
        // state "0".
        VideoModel model = new VideoModel();
        model.setVideoTitle(getArguments().getString("videoTitle"));
        model.setVideoId(getArguments().getString("videoId"));
        model.setImageURL(getArguments().getString("videoImg"));
        // Example: an existing file stores "0"; otherwise the decimal text of the id from start()
        // is stored.
        model.setDownloadId(String.valueOf(downloadReference));
        model.setUserId(new AppManager(context).getUserId());
        model.setDownloadingState("0");
        DbManager.getInstance(context).addVideo(model);
        if (videoAlreadyDownloaded) {
            long finalDownloadReference = downloadReference;
            // Handler() uses the current thread's looper. The update runs 2000 ms later, after
            // addVideo has stored the row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // for download state...
                    DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(finalDownloadReference));
                    loadList();
                }
            }, 2000);
        }
    }

    /**
     * Checks Downloads/.AlexV19/<videoId>.doc, the path downloadFromUrl writes and
     * cancelDownloading deletes. getArguments() must be non-null.
     */
    private boolean isVideoAlreadyDownloaded() {
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19/");
        File file = new File(directory, getArguments().getString("videoId") + ".doc");
        return file.exists();
    }


    /**
     * Filters through the adapter. Before loadList first finds rows the adapter is null, so the
     * text is ignored.
     */
    public void onTextChanged(String s) {
        // adapter is null if data is not found from sqlite...
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }

    public void notifyForDownloadCompleted(@NonNull VideoModel model) {
    }

}
