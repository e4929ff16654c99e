/*
 * Drives the app's download flow end to end under Robolectric. Tests sign in, tap a download
 * control on a course, free-PDF or player screen, pass the started intent to the downloads screen,
 * then wait for the row to reach its final label. All helpers use one file layout: downloaded()
 * resolves names in a hidden folder of the app's external downloads directory, where a PDF is
 * stored as its file name plus ".mp3" and a video as its hashed id plus ".doc". Some tests also
 * insert rows into DbManager directly, with one-byte files, so delete, search and pruning can be
 * checked without a real download.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.intentTo;
import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives every test in this class the same fixed screen of 360 by 900 dp, so the rows read through
 * getChildAt are laid out the same way on each run.
 */
@Config(qualifiers = "w360dp-h900dp")
public class DownloadTest extends AppTest {

    /**
     * Returns the path where the app keeps a downloaded file, whether or not the file exists yet;
     * assertions call exists() or read its bytes themselves.
     */
    static File downloaded(String name) {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19/");
        // The folder is created here so tests that write seeded files with Files.write do not fail
        // on a missing parent directory.
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * Signs in and lets home store the server's configuration, which turns PDF downloads on.
     */
    private static void signInWithConfiguration(String name) {
        signIn(name);
        start(DashboardActivity.class);
        // Blocks until home has stored the configuration value, so later PDF taps see downloads
        // turned on rather than the state from before the configuration arrived.
        waitFor(() -> AppManager.getInstance(RuntimeEnvironment.getApplication()).getConfiguration("download_pdf_enabled") != null);
    }

    /**
     * Returns the root view of the first attached fragment of the given type in the downloads
     * screen, so a test can reach the video or PDF tab's list.
     */
    private static View tab(DownloadsTabViewActivity downloads, Class<? extends Fragment> type) {
        for (Fragment fragment : downloads.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test with the missing fragment's simple name, rather than returning null and
        // failing later with a NullPointerException.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The label of a downloads row once it reads label.
     */
    private static RecyclerView rowsReading(View tab, int row, String label) {
        RecyclerView list = tab.findViewById(R.id.downloadsRecyclerView);
        // getChildAt counts laid-out child views, not adapter positions, so row 1 is only found
        // once at least two rows are on screen and the second one's play button shows the label.
        waitFor(() -> list.getChildCount() > row && label.equals(((Button) list.getChildAt(row).findViewById(R.id.playButton)).getText().toString()));
        return list;
    }

    /**
     * Opens the downloads screen as a video download request for a file on the test server. The
     * video id is always the hash of the same fixed id, so the stored file is that hash plus
     * ".doc" whatever streamFile names.
     */
    private static DownloadsTabViewActivity downloadFreeVideo(String streamFile) {
        return start(DownloadsTabViewActivity.class, intentTo(DownloadsTabViewActivity.class,
                "videoStreamURL", SERVER.getBaseUrl() + "/public/storage/video/" + streamFile, "downloadType", "VIDEO",
                "videoTitle", "Welcome to the course", "videoId", HashingManager.getHashed("aqz-KE-bpKQ"), "videoImg", "video2.png"));
    }

    @Test
    public void courseAndFreePdfsAreDownloadedAndMarkedComplete() throws Exception {
        signInWithConfiguration("Pdf Keeper");
        VideoPdfTabViewActivity tabs = CourseTest.kinematicsTabs();
        // Taps the download control on the first PDF of the kinematics course; the app then starts
        // the downloads screen instead of saving the file itself.
        loadedList(CourseTest.tab(tabs, PdfFragmentTabView.class), R.id.pdfRecyclerView, 1).getChildAt(0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        Intent download = shadowOf(tabs).getNextStartedActivity();
        // The extra is 1, so the downloads screen opens on its PDF tab; the default of 0 passed
        // here would fail the check if the extra were absent.
        assertEquals(1, download.getIntExtra("selectedTab", 0));
        DownloadsTabViewActivity downloads = start(DownloadsTabViewActivity.class, download);
        rowsReading(tab(downloads, DownloadsPdfFragmentTabView.class), 0, "View");
        // Compares the stored file byte for byte with the server's copy, so the ".mp3" file holds
        // the PDF unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/storage/pdf/kinematics-notes.pdf")), Files.readAllBytes(downloaded("kinematics-notes.pdf.mp3").toPath()));

        FreePdfActivity free = start(FreePdfActivity.class);
        loadedList(free, R.id.freePdfRecyclerView, 1).getChildAt(0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        DownloadsTabViewActivity again = start(DownloadsTabViewActivity.class, shadowOf(free).getNextStartedActivity());
        // The free PDF is added as row 1 after the course PDF in row 0, and the database then
        // holds both entries.
        rowsReading(tab(again, DownloadsPdfFragmentTabView.class), 1, "View");
        assertTrue(downloaded("syllabus.pdf.mp3").exists());
        assertEquals(2, DbManager.getInstance(again).getAllPdfs().size());
    }

    @Test
    public void aPublicPdfGoesToTheSystemDownloads() {
        String userId = signIn("Public Saver");
        // Buys the course for this user on the server first, so the Optics PDF can be downloaded.
        TestSeriesTest.buyCourse(userId, "1", "12");
        start(DashboardActivity.class);
        waitFor(() -> AppManager.getInstance(RuntimeEnvironment.getApplication()).getConfiguration("download_pdf_enabled") != null);
        VideoPdfTabViewActivity optics = start(VideoPdfTabViewActivity.class, intentTo(VideoPdfTabViewActivity.class,
                "activityName", "allCourse", "courseId", "1", "categoryId", "103", "subjectName", "Optics"));
        loadedList(CourseTest.tab(optics, PdfFragmentTabView.class), R.id.pdfRecyclerView, 1).getChildAt(0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        DownloadManager manager = (DownloadManager) optics.getSystemService(Context.DOWNLOAD_SERVICE);
        // Here the tap hands exactly one request to the system DownloadManager, titled after the
        // PDF, instead of opening the app's downloads screen.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("Optics Notes.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
    }

    @Test
    public void aCourseVideoIsDownloadedFromThePlayerAndPlaysOffline() {
        signIn("Video Keeper");
        VideoPdfTabViewActivity tabs = CourseTest.kinematicsTabs();
        loadedList(CourseTest.tab(tabs, VideoFragmentTabView.class), R.id.videoRecyclerView, 2).getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // Picks the second item of the dialog that the video row opens; the next started activity
        // is then the player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ExoPlayerActivity player = start(ExoPlayerActivity.class, shadowOf(tabs).getNextStartedActivity());
        // The download button only shows once the player has finished setting up, so clicking it
        // earlier would do nothing.
        waitFor(() -> player.findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.downloadButton).performClick();
        DownloadsTabViewActivity downloads = start(DownloadsTabViewActivity.class, shadowOf(player).getNextStartedActivity());
        RecyclerView videos = rowsReading(tab(downloads, DownloadsVideoFragmentTabView.class), 0, "Play");
        String videoId = HashingManager.getHashed("dQw4w9WgXcQ");
        // The stored name uses the hash of the video id, so the same id hashed here must match
        // what the player passed on.
        assertTrue(downloaded(videoId + ".doc").exists());

        videos.getChildAt(0).findViewById(R.id.playButton).performClick();
        ExoPlayerActivity offline = start(ExoPlayerActivity.class, shadowOf(downloads).getNextStartedActivity());
        // Playing a downloaded row hands the player the local file's absolute path, not the stream
        // URL.
        assertEquals(downloaded(videoId + ".doc").getAbsolutePath(), shadowOf((VideoView) offline.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void theDownloadsScreenSearchesAndOpensADownloadedPdf() {
        signInWithConfiguration("Download Browser");
        DownloadsTabViewActivity downloads = downloadFreeVideo("lesson.mp4");
        RecyclerView videos = rowsReading(tab(downloads, DownloadsVideoFragmentTabView.class), 0, "Play");
        // Search filters the video adapter by title. "algebra" matches no row, while "WELCOME"
        // matches "Welcome to the course" despite the different case.
        search(downloads, "algebra");
        waitFor(() -> videos.getAdapter().getItemCount() == 0);
        search(downloads, "WELCOME");
        waitFor(() -> videos.getAdapter().getItemCount() == 1);

        FreePdfActivity free = start(FreePdfActivity.class);
        loadedList(free, R.id.freePdfRecyclerView, 1).getChildAt(0).findViewById(R.id.downloadPdfRelativeLayout).performClick();
        DownloadsTabViewActivity pdfs = start(DownloadsTabViewActivity.class, shadowOf(free).getNextStartedActivity());
        // Tapping View on a downloaded PDF starts the PDF viewer, not a player.
        rowsReading(tab(pdfs, DownloadsPdfFragmentTabView.class), 0, "View").getChildAt(0).findViewById(R.id.playButton).performClick();
        Intent view = shadowOf(pdfs).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), view.getComponent().getClassName());
        // The viewer receives the PDF file name under the "videoId" key, the same key the video
        // rows use.
        assertEquals("syllabus.pdf", view.getStringExtra("videoId"));
        assertEquals("Syllabus.pdf", start(PDF_View.class, view).getTitle().toString());
    }

    @Test
    public void aFailedDownloadResumesAndDownloadsCanBeDeletedOneOrAll() throws Exception {
        signIn("Download Cleaner");
        // The server has no file with this name yet, so the download fails and the row and a toast
        // read "Downloading Failed".
        DownloadsTabViewActivity downloads = downloadFreeVideo("late-lesson.mp4");
        View videoTab = tab(downloads, DownloadsVideoFragmentTabView.class);
        RecyclerView videos = rowsReading(videoTab, 0, "Downloading Failed");
        assertEquals("Downloading Failed", ShadowToast.getTextOfLatestToast());

        // Copying the lesson into the server's storage under the missing name makes the same URL
        // answer, so the resume below can succeed.
        Files.copy(DATA.resolve("storage/video/lesson.mp4"), DATA.resolve("storage/video/late-lesson.mp4"));
        videos.getChildAt(0).findViewById(R.id.optionButton).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The options dialog of a failed row offers Resume, and the check confirms the button is
        // visible before clicking it.
        assertEquals(View.VISIBLE, options.findViewById(R.id.downloadResumeButton).getVisibility());
        options.findViewById(R.id.downloadResumeButton).performClick();
        RecyclerView resumed = rowsReading(videoTab, 0, "Play");
        // downloadFreeVideo always uses this hashed id, so the resumed file lands under the same
        // name as the first try.
        String file = HashingManager.getHashed("aqz-KE-bpKQ") + ".doc";
        assertTrue(downloaded(file).exists());

        resumed.getChildAt(0).findViewById(R.id.optionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting needs the options dialog, its delete button and then a positive answer to the
        // confirmation; the row and its file are both removed.
        waitFor(() -> DbManager.getInstance(downloads).getAllVideos().isEmpty());
        assertFalse(downloaded(file).exists());

        View pdfTab = tab(start(DownloadsTabViewActivity.class, intentTo(DownloadsTabViewActivity.class,
                "videoStreamURL", SERVER.getBaseUrl() + "/public/storage/pdf/late-notes.pdf", "downloadType", "PDF",
                "videoTitle", "Late notes", "videoId", "late-notes.pdf", "videoImg", "")), DownloadsPdfFragmentTabView.class);
        // The PDF path behaves the same way: the URL has no file behind it until the copy on the
        // next line.
        RecyclerView failedPdfs = rowsReading(pdfTab, 0, "Downloading Failed");
        Files.copy(DATA.resolve("storage/pdf/syllabus.pdf"), DATA.resolve("storage/pdf/late-notes.pdf"));
        failedPdfs.getChildAt(0).findViewById(R.id.optionButton).performClick();
        Dialog pdfOptions = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pdfOptions.findViewById(R.id.downloadResumeButton).getVisibility());
        pdfOptions.findViewById(R.id.downloadResumeButton).performClick();
        rowsReading(pdfTab, 0, "View");
        // The resumed PDF matches the syllabus copied onto the server byte for byte.
        assertArrayEquals(Files.readAllBytes(DATA.resolve("storage/pdf/syllabus.pdf")), Files.readAllBytes(downloaded("late-notes.pdf.mp3").toPath()));

        DbManager db = DbManager.getInstance(downloads);
        for (String name : new String[]{"syllabus.pdf", "grammar-guide.pdf"}) {
            PDFModel row = new PDFModel();
            row.setVideoTitle(name);
            row.setVideoId(name);
            row.setDownloadId("0");
            row.setUserId(AppManager.getInstance(downloads).getUserId());
            // Rows seeded as finished downloads, with a one-byte file each, so the screen lists
            // them as complete without fetching anything.
            row.setDownloadingState("1");
            row.setEncryptionState("1");
            db.addPdf(row);
            Files.write(downloaded(name + ".mp3").toPath(), new byte[]{1});
        }
        for (String[] video : new String[][]{{"Welcome to the course", "aqz-KE-bpKQ"}, {"Reflection of light", "9bZkp7q19f0"}}) {
            VideoModel row = new VideoModel();
            row.setVideoTitle(video[0]);
            row.setVideoId(HashingManager.getHashed(video[1]));
            row.setDownloadId("0");
            row.setUserId(AppManager.getInstance(downloads).getUserId());
            // Video rows are seeded without a file, since this part only checks the list and its
            // search.
            row.setDownloadingState("1");
            db.addVideo(row);
        }
        DownloadsTabViewActivity both = start(DownloadsTabViewActivity.class);
        // A video deleted while a search shows it stays gone once the search is cleared.
        RecyclerView twoVideos = rowsReading(tab(both, DownloadsVideoFragmentTabView.class), 1, "Play");
        search(both, "welcome");
        // "welcome" matches only the first seeded title, so one row is left to delete.
        waitFor(() -> twoVideos.getAdapter().getItemCount() == 1);
        twoVideos.getChildAt(0).findViewById(R.id.optionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> twoVideos.getAdapter().getItemCount() == 0);
        // Clearing the search reloads the full list; the count settles at 1, proving the deleted
        // video is not restored from the list held before the search.
        search(both, "");
        waitFor(() -> twoVideos.getAdapter().getItemCount() > 0);
        assertEquals(1, twoVideos.getAdapter().getItemCount());

        RecyclerView pdfs = rowsReading(tab(both, DownloadsPdfFragmentTabView.class), 1, "View");
        pdfs.getChildAt(0).findViewById(R.id.optionButton).performClick();
        // Delete All, reached from the options of a single row, removes every PDF row and its
        // stored file, not just that row.
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteAllButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getAllPdfs().isEmpty());
        assertFalse(downloaded("syllabus.pdf.mp3").exists());
        assertFalse(downloaded("grammar-guide.pdf.mp3").exists());

        // A row still downloading polls for its progress only while its screen is there.
        PDFModel pending = new PDFModel();
        pending.setVideoTitle("Pending notes");
        pending.setVideoId("pending-notes.pdf");
        // A row in downloading state "0" makes the PDF tab read "Downloading..." and start a
        // thread that watches this download id.
        pending.setDownloadId("77");
        pending.setUserId(AppManager.getInstance(downloads).getUserId());
        pending.setDownloadingState("0");
        pending.setEncryptionState("0");
        db.addPdf(pending);
        // Built through a controller so the test can drive pause, stop and destroy itself.
        ActivityController<DownloadsTabViewActivity> screen = Robolectric.buildActivity(DownloadsTabViewActivity.class).setup();
        rowsReading(tab(screen.get(), DownloadsPdfFragmentTabView.class), 0, "Downloading...");
        waitFor(() -> pollingThreads() == 1);
        // Tearing the screen down must end the PDF adapter's thread; the count returning to 0
        // proves it does not outlive the activity.
        screen.pause().stop().destroy();
        waitFor(() -> pollingThreads() == 0);
    }

    /**
     * Counts live threads whose stack has any frame in DownloadsPdfAdapter or one of its nested or
     * anonymous classes, since their names share that prefix followed by "$".
     */
    private static long pollingThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(DownloadsPdfAdapter.class.getName()))).count();
    }

    @Test
    public void downloadsNoLongerAllowedAreRemovedWhenHomeStarts() throws Exception {
        signIn("Expired Owner");
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        String userId = AppManager.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        // Two videos and two PDFs owned by this user; home then keeps only what the server still
        // allows.
        String[][] videos = {{"Welcome to the course", "aqz-KE-bpKQ"}, {"Reflection of light", "9bZkp7q19f0"}};
        for (String[] video : videos) {
            VideoModel row = new VideoModel();
            row.setVideoTitle(video[0]);
            row.setVideoId(HashingManager.getHashed(video[1]));
            row.setDownloadId("0");
            row.setUserId(userId);
            row.setDownloadingState("1");
            db.addVideo(row);
            // The file is named by the stored hashed id, matching the layout the app itself uses,
            // so the pruning step has a real file to delete.
            Files.write(downloaded(row.getVideoId() + ".doc").toPath(), new byte[]{1});
        }
        for (String pdf : new String[]{"syllabus.pdf", "organic-basics.pdf"}) {
            PDFModel row = new PDFModel();
            row.setVideoTitle(pdf);
            row.setVideoId(pdf);
            row.setDownloadId("0");
            row.setUserId(userId);
            row.setDownloadingState("1");
            row.setEncryptionState("1");
            db.addPdf(row);
            Files.write(downloaded(pdf + ".mp3").toPath(), new byte[]{1});
        }

        // Starting home runs the check against the server; it keeps one video and one PDF and
        // removes the rest along with their files.
        start(DashboardActivity.class);
        waitFor(() -> db.getAllVideos().size() == 1 && db.getAllPdfs().size() == 1);
        assertEquals("Welcome to the course", db.getAllVideos().get(0).getVideoTitle());
        assertEquals("syllabus.pdf", db.getAllPdfs().get(0).getVideoId());
        assertFalse(downloaded(HashingManager.getHashed("9bZkp7q19f0") + ".doc").exists());
        assertFalse(downloaded("organic-basics.pdf.mp3").exists());
        assertTrue(downloaded("syllabus.pdf.mp3").exists());
        // Home also opens a dialog listing what was removed; its first entry is the dropped
        // video's title.
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("Reflection of light", ((TextView) ((android.view.ViewGroup) expired.findViewById(R.id.videoContentLayout)).getChildAt(0).findViewById(R.id.pdfNameTextView)).getText().toString());
    }
}
