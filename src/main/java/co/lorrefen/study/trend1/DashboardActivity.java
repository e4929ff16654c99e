/*
 * Runs the app's home screen. onCreate builds the layout, routes every tile and bottom-navigation
 * button to the single onClick switch, sizes the banner carousel and requests its banners, then
 * starts the inherited configuration call. The rest of the start-up work sits in the
 * configurationUpdated override: it sends the OneSignal id, loads the latest courses, checks the
 * device after a login, compares downloaded videos and PDFs with the server's active list, removes
 * a legacy download folder and asks for notification permission. The banner response and a Timer
 * share currentPage and totalBanners to auto-advance pages, and onDestroy cancels that Timer. QR
 * scans and stream selection report back through onActivityResult.
 */
package co.lorrefen.study.trend1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import co.lorrefen.study.trend1.adapter.AllCoursesAdapter;
import co.lorrefen.study.trend1.adapter.SlidingViewPageAdapter;
import co.lorrefen.study.trend1.adapter.SocialLinkAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.SocialLinkDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AdLogger;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.ApiCrypter;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.EncryptUtil;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MenuActivity, whose setFrameView, context, callConfigurationAPI, checkStreamSelection
 * and showToast are used here, and implements View.OnClickListener so that one onClick dispatches
 * by view id for every button.
 */
public class DashboardActivity extends MenuActivity implements View.OnClickListener {
    ShimmerFrameLayout shimmer_sliding_view_container;
    ViewPager2 viewPager;
    /**
     * Count of pages in the banner adapter; it stays 0 until a non-empty banner array arrives, and
     * the auto-swipe runnable compares currentPage against it.
     */
    int totalBanners;
    /**
     * Index of the next banner page the timer will show, post-incremented on each tick and reset
     * to 0 when it reaches totalBanners.
     */
    int currentPage = 0;
    /**
     * Created only once banners load, so it can still be null in onDestroy, which is why that
     * method checks for null.
     */
    Timer swipeTimer;

    ShimmerFrameLayout latestCourseShimmerContainer;
    RecyclerView latestCourseRecyclerView;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult to tell the camera reply from the notification reply.
     */
    public static final int CAMERA_ACCESS_REQUEST_CODE = 4;
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 112;
    /**
     * Horizontal manager for the latest-course list, kept as a field so the adapter observer in
     * latestCourse can scroll it back to position 0.
     */
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalBanners = 0;
        // Places the dashboard layout through the inherited setFrameView; every findViewById that
        // follows depends on this running first.
        setFrameView(R.layout.activity_dashboard);

        RelativeLayout doubtButton = findViewById(R.id.doubtButton);
        RelativeLayout offerButton = findViewById(R.id.offerButton);
        RelativeLayout scanQReButton = findViewById(R.id.scanQReButton);

        LinearLayout myCoursesButton = findViewById(R.id.myCoursesButton);
        LinearLayout videoButton1 = findViewById(R.id.videoButton1);
        LinearLayout pdfButton1 = findViewById(R.id.pdfButton1);
        LinearLayout liveClassButton = findViewById(R.id.liveClassButton);
        LinearLayout allCoursesButton = findViewById(R.id.allCoursesButton);
        LinearLayout booksButton = findViewById(R.id.booksButton);
        LinearLayout topCoursesButton = findViewById(R.id.topCoursesButton);
        LinearLayout testButton = findViewById(R.id.testButton);
        LinearLayout newsAndBoardResultButton = findViewById(R.id.newsAndBoardResultButton);
        LinearLayout ncrtBookButton = findViewById(R.id.ncrtBookButton);
        LinearLayout socialLinkButton = findViewById(R.id.socialLinkButton);

        latestCourseRecyclerView = findViewById(R.id.latestCourseRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestCourseRecyclerView.setLayoutManager(linearLayoutManager);

        viewPager = findViewById(R.id.viewPager);
        // Keeps up to three pages on each side built, so the neighbouring banners drawn into the
        // padding are already laid out when they come into view.
        viewPager.setOffscreenPageLimit(3);
        // Turning off clipping on both padding and children lets the side pages show past the
        // current page's bounds, which gives the peeking carousel look.
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // ViewPager2's first child is its internal RecyclerView; turning off its overscroll glow
        // stops the edge effect at the first and last banner.
        View recyclerView = viewPager.getChildAt(0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Puts a 40-pixel gap between neighbouring pages before the scaling transformer runs.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Shrink side pages vertically down to 85% of their height
                float r = 1 - Math.abs(position);
                // Worked values: position 0 gives r = 1 and full height, position ±0.5 gives
                // 0.925, position ±1 gives 0.85, and a page two slots away gives r = -1 and
                // shrinks further to 0.7.
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        viewPager.setPageTransformer(compositePageTransformer);

        // Each tile uses this activity as its listener, so adding a tile means adding both a
        // setOnClickListener here and a case in onClick.
        videoButton1.setOnClickListener(this);
        pdfButton1.setOnClickListener(this);
        doubtButton.setOnClickListener(this);
        offerButton.setOnClickListener(this);
        scanQReButton.setOnClickListener(this);
        myCoursesButton.setOnClickListener(this);
        liveClassButton.setOnClickListener(this);
        allCoursesButton.setOnClickListener(this);
        booksButton.setOnClickListener(this);
        topCoursesButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        newsAndBoardResultButton.setOnClickListener(this);
        ncrtBookButton.setOnClickListener(this);
        socialLinkButton.setOnClickListener(this);

        findViewById(R.id.bottomNavHomeButton).setOnClickListener(this);
        findViewById(R.id.bottomNavMyCourseButton).setOnClickListener(this);
        findViewById(R.id.bottomNavDownloadsButton).setOnClickListener(this);
        findViewById(R.id.bottomNavHelpButton).setOnClickListener(this);

        // The banner request starts at once and does not wait for the configuration call, unlike
        // the loaders in configurationUpdated.
        sliding();
        // Inherited call; the remaining start-up work runs in configurationUpdated below, not in
        // onCreate.
        callConfigurationAPI();
    }

    /**
     * Runs the follow-up work in a fixed order: network requests for the OneSignal id, courses and
     * device check go first, and then the local download clean-ups and the permission prompt. Each
     * request finishes in its own callback, so their replies can arrive in any order.
     */
    @Override
    public void configurationUpdated() {
        updateFcmIdInServer();
        latestCourse();
        deviceVerification();
        removeExpiredFiles();
        deleteOldFiles();
        // SDK_INT above S_V2 means API 33 or later, the first level where POST_NOTIFICATIONS is a
        // runtime permission; the prompt is shown only when that permission is not yet granted.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.S_V2 && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            getNotificationPermission();
        }
    }

    /**
     * Removes a legacy hidden folder under the app's external Downloads directory. Once the folder
     * is deleted, later launches find nothing and skip the warning.
     */
    private void deleteOldFiles() {
        File oldDownloadVideo = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ".KeeperV18");
        if (oldDownloadVideo.isDirectory()) {
            Util.alertDialog(context, "Warnings", "We are upgrading security, so your downloaded video and PDF will be removed, please download again and enjoy!");
            EncryptUtil.deleteDirectory(oldDownloadVideo);

            // Both tables are cleared together with the folder, so no stored row points at a file
            // that no longer exists.
            DbManager.getInstance(context).clearPdfData();
            DbManager.getInstance(context).clearVideoData();
        }
    }

    /**
     * Builds two quoted, comma-joined id lists from the local download tables and asks the server
     * which items are still active. Example: stored video ids a and b become 'a','b'. If both
     * tables are empty, both strings stay empty and no request is sent.
     */
    private void removeExpiredFiles() {
        String videoId = "";
        String pdfId = "";

        List<VideoModel> videoListToBeDelete = new ArrayList<>();
        List<PDFModel> pdfListToBeDelete = new ArrayList<>();

        List<VideoModel> videoList = DbManager.getInstance(context).getAllVideos();
        if (videoList != null && videoList.size() > 0) {

            for (VideoModel videoItem : videoList) {
                // The separator is added only once the string already holds an id, so the first id
                // gets no leading ',' between quotes.
                if (ObjectUtil.notNull(videoId)) {
                    videoId = videoId + "','";
                }
                // Video ids are stored hashed and are sent unhashed; PDF ids below are sent
                // exactly as stored.
                videoId = videoId + HashingManager.getUnHashed(videoItem.getVideoId());
            }
            // Wraps the joined ids in outer quotes: a','b becomes 'a','b'.
            videoId = "'" + videoId + "'";
        }
        List<PDFModel> pdfModelList = DbManager.getInstance(context).getAllPdfs();
        if (pdfModelList != null && pdfModelList.size() > 0) {

            for (PDFModel pdfModel : pdfModelList) {
                if (ObjectUtil.notNull(pdfId)) {
                    pdfId = pdfId + "','";
                }
                pdfId = pdfId + pdfModel.getVideoId();
            }
            pdfId = "'" + pdfId + "'";
        }

        // Sends the request when either list has content, so videos can be checked even when there
        // are no PDFs, and the other way round.
        if (ObjectUtil.notNull(videoId) || ObjectUtil.notNull(pdfId)) {
            new RunApi(context).post(new UserFunction().removeExpiredFiles(new AppManager(this).getUserId(), videoId, pdfId), false, new ApiCallback() {
                @Override
                public void onErrorMessage(Context context, String message) {
                    // When the request fails, every stored video and PDF is treated as expired:
                    // each row is removed and its file is deleted from the shared hidden folder.
                    for(VideoModel item:videoList){
                        DbManager.getInstance(context).removeVideo(item.getVideoId());
                        // Video files are stored under their id with a .doc suffix, and PDF files
                        // below with .mp3; these paths must stay the same as the ones the download
                        // code writes.
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ".AlexV19/" + item.getVideoId() + ".doc");
                        if(file.exists()){
                            file.delete();
                        }
                    }

                    for(PDFModel item:pdfModelList){
                        DbManager.getInstance(context).removePdf(item.getVideoId());
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ".AlexV19/" + item.getVideoId() + ".mp3");
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Reading activeVideos first means that a missing key throws before any
                        // PDF is checked and before the dialog, and the catch at the end only logs
                        // it.
                        JSONArray activeVideos = response.getJSONArray("activeVideos");
                        for (VideoModel videoItem : videoList) {
                            boolean isActive = false;
                            for (int i = 0; i < activeVideos.length(); i++) {
                                JSONObject object = (JSONObject) activeVideos.get(i);
                                // The server sends encrypted links, so each one is decrypted and
                                // then hashed to match the hashed id kept locally; the check is a
                                // nested scan of stored items against the active entries.
                                String id = HashingManager.getHashed(ApiCrypter.decrypt(object.getString("videoLink")));
                                if (ObjectUtil.notNull(id) && id.equals(videoItem.getVideoId())) {
                                    isActive = true;
                                    break;
                                }
                            }
                            // A video with no matching active entry is added to the dialog list,
                            // its row is removed, and its file is deleted if present.
                            if (!isActive) {
                                videoListToBeDelete.add(videoItem);
                                DbManager.getInstance(context).removeVideo(videoItem.getVideoId());
                                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ".AlexV19/" + videoItem.getVideoId() + ".doc");
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                        }

                        JSONArray activePdfs = response.getJSONArray("activePDFs");
                        for (PDFModel pdfItem : pdfModelList) {
                            boolean isActive = false;
                            for (int i = 0; i < activePdfs.length(); i++) {
                                JSONObject object = (JSONObject) activePdfs.get(i);
                                // PDF entries are compared by the raw pdfFile string against the
                                // stored id, without decryption or hashing.
                                String id = object.getString("pdfFile");
                                if (ObjectUtil.notNull(id) && id.equals(pdfItem.getVideoId())) {
                                    isActive = true;
                                    break;
                                }
                            }
                            if (!isActive) {
                                pdfListToBeDelete.add(pdfItem);
                                DbManager.getInstance(context).removePdf(pdfItem.getVideoId());
                                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ".AlexV19/" + pdfItem.getVideoId() + ".mp3");
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                        }

                        // The dialog appears only when at least one video or PDF was removed in
                        // this response.
                        if (videoListToBeDelete.size() > 0 || pdfListToBeDelete.size() > 0) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            // A transparent window background lets the layout's own shape show
                            // instead of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_content_expired);

                            LinearLayout videoMainContentLayout = dialog.findViewById(R.id.videoMainContentLayout);
                            LinearLayout pdfMainContentLayout = dialog.findViewById(R.id.pdfMainContentLayout);
                            LinearLayout videoContentLayout = dialog.findViewById(R.id.videoContentLayout);
                            LinearLayout pdfContentLayout = dialog.findViewById(R.id.pdfContentLayout);

                            // Both sections start hidden and are shown only for a list that has
                            // entries, so a PDF-only removal shows no empty video header.
                            videoMainContentLayout.setVisibility(View.GONE);
                            pdfMainContentLayout.setVisibility(View.GONE);

                            LayoutInflater li = LayoutInflater.from(DashboardActivity.this);
                            View v;

                            if (videoListToBeDelete.size() > 0) {
                                videoMainContentLayout.setVisibility(View.VISIBLE);
                                for (VideoModel videoItem : videoListToBeDelete) {
                                    // Videos and PDFs share the same row layout; only video rows
                                    // have their icon replaced with the video drawable, and PDF
                                    // rows keep the layout's default.
                                    v = li.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView pdfNameTextView = v.findViewById(R.id.pdfNameTextView);
                                    ImageView imageView = v.findViewById(R.id.imageView);
                                    pdfNameTextView.setText(videoItem.getVideoTitle());
                                    imageView.setBackgroundResource(R.drawable.ic_video);
                                    videoContentLayout.addView(v);
                                }
                            }
                            if (pdfListToBeDelete.size() > 0) {
                                pdfMainContentLayout.setVisibility(View.VISIBLE);
                                for (PDFModel pdfModelItem : pdfListToBeDelete) {
                                    v = li.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView pdfNameTextView = v.findViewById(R.id.pdfNameTextView);
                                    pdfNameTextView.setText(pdfModelItem.getVideoTitle());

                                    pdfContentLayout.addView(v);
                                }
                            }

                            View viewDownloadButton = dialog.findViewById(R.id.viewDownloadButton);
                            viewDownloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                                    // CLEAR_TOP reuses an existing downloads screen in the back
                                    // stack instead of stacking a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            View closeButton = dialog.findViewById(R.id.closeButton);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                            // Shrink the dialog to 60% of its laid-out height
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int height = 0;
                                    RelativeLayout rootVoew = dialog.findViewById(R.id.rootVoew);
                                    int fullHeight = rootVoew.getHeight();
                                    // The 10 ms delay after show() lets the dialog lay out first,
                                    // since getHeight reads 0 before layout. Example: a laid-out
                                    // height of 1000 px is set to 600 px.
                                    height = (int) (fullHeight * 0.6);

                                    ViewGroup.LayoutParams params = rootVoew.getLayoutParams();
                                    params.height = height;
                                    rootVoew.setLayoutParams(params);
                                }
                            }, 10);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; by then any rows and files already
                        // matched as expired have been removed.
                        e.printStackTrace();
                    }


                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Most destinations open only when Util.isInternetConnected is true; downloads, help, home
        // and all courses open without that check.
        switch (view.getId()) {
            case R.id.videoButton1:
                Intent intent = new Intent(context, FreeVideoActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
                break;
            case R.id.pdfButton1:
                Intent eBookSeriesIntent = new Intent(context, EBookSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(eBookSeriesIntent);
                }
                break;
            case R.id.myCoursesButton:
            // The dashboard tile and the bottom-navigation button share one case and open the same
            // screen.
            case R.id.bottomNavMyCourseButton:
                Intent myCoursesIntent = new Intent(context, MyCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(myCoursesIntent);
                }
                break;
            case R.id.socialLinkButton:
                socialLinksDialog();
                break;
            case R.id.doubtButton:
                // Opens an external web address with ACTION_VIEW, so the system picks the app that
                // handles it.
                Intent doubtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/learnhubchannel"));
                if (Util.isInternetConnected(context)) {
                    startActivity(doubtIntent);
                }
                break;
            case R.id.offerButton:
                Intent offerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learnhub.example/"));
                if (Util.isInternetConnected(context)) {
                    startActivity(offerIntent);
                }
                break;
            case R.id.scanQReButton:
                // The permission check comes before the camera check; when permission is missing,
                // only the request is made, and the user has to tap the button again after
                // granting it because the permission reply does not start a scan.
                if (hasCameraPermission()) {
                    if (isCameraAvailable()) {
                        IntentIntegrator intentIntegrator = new IntentIntegrator(DashboardActivity.this);
                        // Limits the scanner to QR codes on camera 0 with a locked orientation;
                        // the result comes back through onActivityResult.
                        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                        intentIntegrator.setPrompt("Scan a QR Code");
                        intentIntegrator.setCameraId(0);
                        intentIntegrator.setBeepEnabled(true);
                        intentIntegrator.setOrientationLocked(true);
                        intentIntegrator.initiateScan();
                    } else Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                } else {
                    requestCameraPermission();
                }
                break;

            case R.id.bottomNavDownloadsButton:
                Intent downloadsIntent = new Intent(this, DownloadsTabViewActivity.class);
                startActivity(downloadsIntent);
                break;
            case R.id.bottomNavHelpButton:
                startActivity(new Intent(context, TicketListActivity.class));
                break;
            case R.id.bottomNavHomeButton:
                // Starts a new instance of this same activity instead of returning to the existing
                // one.
                startActivity(new Intent(context, DashboardActivity.class));
                break;
            case R.id.liveClassButton:
                Intent liveClassIntent = new Intent(this, LiveClassActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(liveClassIntent);
                }
                break;
            case R.id.allCoursesButton:
                startActivity(new Intent(this, AllCoursesActivity.class));
                break;
            case R.id.booksButton:
                Intent booksIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learnhub.example/Book%20Page.html"));
                if (Util.isInternetConnected(context)) {
                    startActivity(booksIntent);
                }
                break;
            case R.id.topCoursesButton:
                Intent topCoursesIntent = new Intent(this, TopCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(topCoursesIntent);
                }
                break;
            case R.id.testButton:
                Intent testSeriesIntent = new Intent(context, TestSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(testSeriesIntent);
                }
                break;
            case R.id.newsAndBoardResultButton:
                Intent quizSeriesIntent = new Intent(context, QuizSeriesListActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(quizSeriesIntent);
                }
                break;
            case R.id.ncrtBookButton:
                // The ncrtBookButton tile opens the free-test list and passes the label and
                // fetchType extras that the target screen reads.
                Intent freeTestIntent = new Intent(context, TestDetailListActivity.class);
                freeTestIntent.putExtra("label", "Free Test Series");
                freeTestIntent.putExtra("fetchType", "freeTest");
                if (Util.isInternetConnected(context)) {
                    startActivity(freeTestIntent);
                }
                break;
        }
    }

    public boolean isCameraAvailable() {
        // FEATURE_CAMERA reports a rear-facing camera, which is why the toast in onClick names the
        // rear camera.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sizes the banner area, shows a shimmer placeholder, requests banners, and then sets up the
     * pager, the indicator dots and the auto-swipe timer.
     */
    private void sliding() {
        RelativeLayout slidingContainerRelativeLayout = findViewById(R.id.slidingContainerRelativeLayout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        width = (int) (width - Util.convertDpToPx(context, 80));
        // The height is the width minus 80 dp of side margin, times 0.5625, a 16:9 ratio. Example:
        // a 1080 px screen at 2.75 density loses 220 px, leaving 860 px wide and 483 px high.
        int height = (int) (width * 0.5625);
        ViewGroup.LayoutParams layoutParams = slidingContainerRelativeLayout.getLayoutParams();
        layoutParams.height = height;
        slidingContainerRelativeLayout.setLayoutParams(layoutParams);

        shimmer_sliding_view_container = findViewById(R.id.shimmer_sliding_view_container);
        // The shimmer keeps running until the callback's notify hides it.
        shimmer_sliding_view_container.startShimmer();

        // Run Api - Banner
        new RunApi(context).post(new UserFunction().banner(new AppManager(this).getUserId()), false, new ApiCallback() {
            @Override
            public void onErrorMessage(Context context, String message) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray bannerArray = response.getJSONArray("banner");
                    // An empty array leaves totalBanners at 0 and sets no adapter and no timer, so
                    // the pager stays empty.
                    if (bannerArray != null && bannerArray.length() > 0) {
                        totalBanners = bannerArray.length();
                        viewPager.setAdapter(new SlidingViewPageAdapter(DashboardActivity.this, bannerArray));
                        TabLayout tabIndicator = findViewById(R.id.tabIndicator);
                        // The mediator makes one tab per page with empty text, so the tab strip
                        // acts as page-indicator dots kept in step with swipes.
                        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabIndicator, viewPager, (tab, position) -> tab.setText(""));
                        tabLayoutMediator.attach();

                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Worked cycle with 3 banners: the ticks show pages 0, 1 and 2,
                                // then currentPage reaches 3, is reset to 0, and page 0 shows
                                // again.
                                if (currentPage == totalBanners) {
                                    currentPage = 0;
                                }
                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };

                        // The Timer runs on its own background thread, so each tick posts Update
                        // through a Handler created here to change pages on that Handler's thread.
                        // The first tick comes after 4 seconds and the next ones every 4 seconds.
                        swipeTimer = new Timer();
                        swipeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, 4000, 4000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // Calls the base notify first and then swaps the shimmer for the pager.
                shimmer_sliding_view_container.stopShimmer();
                shimmer_sliding_view_container.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns false as soon as any listed permission is not granted; the list holds only CAMERA.
     */
    private boolean hasCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        int permissionResult;

        for (String permission : permissions) {
            permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Casts context to Activity because requestPermissions needs an Activity to deliver the
        // result back to onRequestPermissionsResult.
        ActivityCompat.requestPermissions((Activity) context, permissions, CAMERA_ACCESS_REQUEST_CODE);
    }

    /**
     * Repeats the API 33 check so the call is ignored on older devices, and any exception from the
     * request is swallowed.
     */
    public void getNotificationPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A camera reply only shows a toast; the scan is not started here.
        if (requestCode == CAMERA_ACCESS_REQUEST_CODE) {
            boolean allPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            showToast(allPermissionsGranted ? "Permission granted" : "Permission denied");
        } else if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied here. A grant sends the OneSignal id
            // again, now that notifications can be shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateFcmIdInServer();
            } else {
                showToast("Notification permission denied");
            }
        }
    }

    /**
     * Shows two shimmer placeholder rows, then loads the course list into the horizontal
     * RecyclerView and hides the shimmer in notify.
     */
    private void latestCourse() {
        latestCourseShimmerContainer = findViewById(R.id.shimmer_latestCourse_view_container);
        latestCourseShimmerContainer.startShimmer();

        LinearLayout latestCourse_view_container = findViewById(R.id.latestCourse_view_container);
        // Clearing first keeps repeated calls from stacking extra placeholder rows.
        latestCourse_view_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(context);

        View v1 = li.inflate(R.layout.item_all_courses_new_latest_course_shimmer, null, false);
        View v2 = li.inflate(R.layout.item_all_courses_new_latest_course_shimmer, null, false);
        latestCourse_view_container.addView(v1);
        latestCourse_view_container.addView(v2);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Placeholders are 80% of the screen width. Example: 1080 px gives 864 px.
        width = (int) (width * 0.8);
        ViewGroup.LayoutParams layoutParams1 = v1.getLayoutParams();
        layoutParams1.width = width;
        v1.setLayoutParams(layoutParams1);
        ViewGroup.LayoutParams layoutParams2 = v2.getLayoutParams();
        layoutParams2.width = width;
        v1.setLayoutParams(layoutParams2);

        // Run Api - all courses
        new RunApi(this).post(new UserFunction().allCourses(new AppManager(this).getUserId(), false),false, new ApiCallback() {
            @Override
            public void onErrorMessage(Context context, String message) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray courses = response.getJSONArray("courses");
                    // The adapter gets the course array, the type "allCourse" and true; those
                    // values go into the adapter's own handling.
                    AllCoursesAdapter adapter = new AllCoursesAdapter(context, courses, "allCourse", true);
                    // Each insertion scrolls the list back to its first item, so newly added
                    // courses start from the left edge.
                    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            linearLayoutManager.scrollToPosition(0);
                        }
                    });
                    latestCourseRecyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                latestCourseShimmerContainer.stopShimmer();
                latestCourseShimmerContainer.setVisibility(View.GONE);
                latestCourseRecyclerView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void deviceVerification() {
        // Runs only when the launching intent carries isFromLogin set to true; later launches skip
        // the check.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getBooleanExtra("isFromLogin", false)) {
            // Sends the platform ANDROID_ID together with the stored user id for the server to
            // check.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String userId = new AppManager(context).getUserId();
            //Run Api
            new RunApi(this).post(new UserFunction().deviceVerification(deviceId, userId), false, new ApiCallback() {
                @Override
                public void onErrorMessage(Context context, String message) {
                    // When verification fails, the login flag is cleared and the login screen
                    // opens in a fresh task with the server's message attached. With no
                    // connection, the flag is still cleared but the screen stays open.
                    AppManager.getInstance(context).setLoginStatus(false);
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("deviceVerificationMessage", message);
                    if (Util.isInternetConnected(context)) {
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {

                }

            });

        }
    }

    private void updateFcmIdInServer() {
        try {
            // Any exception while reading the OneSignal device state or sending the id is caught
            // and ignored below, so a failure here never stops the dashboard.
            String fcmId = OneSignal.getDeviceState().getUserId();
            AdLogger.d("OneSignal Device ID", "FCM ID = " + fcmId);

            // The id is saved locally and sent to the server only for a logged-in user with a
            // non-empty id.
            if (AppManager.getInstance(this).isLogin() && ObjectUtil.notNull(fcmId)) {
                AppManager.getInstance(this).setFcmId(fcmId);
                new RunApi(this).post(new UserFunction().updateFcmId(AppManager.getInstance(this).getUserId(), fcmId), false, new ApiCallback() {
                    @Override
                    public void onErrorMessage(Context context, String message) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; every other result code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == StreamSelectionActivity.STREAM_ACTIVITY_CODE) {
                // After a stream is chosen, the activity restarts itself with its own intent so
                // the whole dashboard reloads.
                startActivity(this.getIntent());
                finish();
            } else if (requestCode != 9999) {
                // Every other request code except 9999 is passed to the scanner parser, which
                // returns null for results that are not its own.
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult != null) {
                    if (intentResult.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Scanned: " + intentResult.getContents(), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The scanned text is treated as a URI and offered to any app that can
                        // view it.
                        intent.setData(Uri.parse(intentResult.getContents()));
                        // Plain text, unlike a link, has no app to open it; the toast shows it.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void socialLinksDialog() {
        // The dialog is built and shown right away with a progress bar, and the request fills its
        // list in the background.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_social_link);
        TextView noSocialLinkAvailableTextView = dialog.findViewById(R.id.noSocialLinkAvailableTextView);
        ProgressBar socialLoadingProgressBar = dialog.findViewById(R.id.socialLoadingProgressBar);
        noSocialLinkAvailableTextView.setVisibility(View.GONE);
        RecyclerView socialRecyclerView = dialog.findViewById(R.id.socialRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        socialRecyclerView.setLayoutManager(linearLayoutManager);
        dialog.findViewById(R.id.closeImageView).setOnClickListener(v -> dialog.dismiss());

        new RunApi(getContext()).post(new UserFunction().getSocialLink(), false, new ApiCallback() {
            @Override
            public void onErrorMessage(Context context, String message) {
                // On error, the server's message is shown in the empty-state text.
                noSocialLinkAvailableTextView.setVisibility(View.VISIBLE);
                noSocialLinkAvailableTextView.setText(message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Gson turns the socialLinks array into SocialLinkDetail objects for the
                    // adapter.
                    List<SocialLinkDetail> modelList = new Gson().fromJson(response.getJSONArray("socialLinks").toString(), new TypeToken<List<SocialLinkDetail>>() {
                    }.getType());

                    SocialLinkAdapter adapter = new SocialLinkAdapter(getContext(), modelList);
                    socialRecyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // The spinner is hidden in notify, so it does not depend on which of onSuccess or
                // onErrorMessage ran.
                socialLoadingProgressBar.setVisibility(View.GONE);
            }
        });
        dialog.show();
    }

    private void exitDialog() {
        // Not cancellable, so the user has to choose Yes, which finishes this activity, or No.
        new AlertDialog.Builder(this).setTitle("Alert").setMessage("Do you want to exit from app?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stream check runs on every resume, including the first one, and the stream name is
        // refreshed only when the callback confirms.
        checkStreamSelection(false, new OkCallback() {
            @Override
            public void onOk() {
                setStreamName();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner timer's thread would otherwise keep this screen alive.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The simple-name check is true only for this class itself; a subclass falls through to
        // the default back behaviour instead of the exit prompt.
        if (DashboardActivity.this.getClass().getSimpleName().equalsIgnoreCase("DashboardActivity")) {
            exitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
