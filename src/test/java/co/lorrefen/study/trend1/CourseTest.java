/*
 * Robolectric tests that walk the course, video, PDF, eBook and live-class screens against the
 * test server behind SERVER. They use AppTest helpers to sign in, start activities, move to the
 * activity a click started and call the server directly. Shared static helpers wait for a list to
 * show an exact row count, both in its adapter and on screen, build intents from key and value
 * pairs, and open the video, PDF and test tab screen for one fixed category and reach into its
 * fragments. Purchases are made by calling the server's enroll tag at price 0, so each test fixes
 * which content is locked before it opens any screen.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.TestFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.util.HashingManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends AppTest {

    /**
     * Waits until the adapter exists, reports exactly rows items and has the same number of child
     * views laid out, so getChildAt(i) works for any i below rows. If a list is taller than the
     * screen, not every row is laid out and the condition stays false.
     */
    static RecyclerView loadedList(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * The same wait, for a list found inside a fragment's or dialog's view rather than an
     * activity.
     */
    static RecyclerView loadedList(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Binds the holder of the first row, which has a picture, to the second, which has none, as
     * the list does when it recycles a row: the first row's picture goes.
     */
    static void assertARecycledRowDropsItsPicture(RecyclerView list) {
        // Row 0 must be bound and on screen, since findViewHolderForAdapterPosition gives null
        // otherwise.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(((ImageView) holder.itemView.findViewById(R.id.imageView)).getDrawable());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(holder, 1);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.imageView)).getDrawable());
    }

    static Intent intentTo(Class<? extends Activity> target, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), target);
        // Extras come as key and value pairs; an odd count runs past the array at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Opens the tab screen that the category walk ends on, for course 1, category 102 and
     * Kinematics, as if it were reached from the all-courses list.
     */
    static VideoPdfTabViewActivity kinematicsTabs() {
        return start(VideoPdfTabViewActivity.class, intentTo(VideoPdfTabViewActivity.class,
                "activityName", "allCourse", "courseId", "1", "categoryId", "102", "subjectName", "Kinematics"));
    }

    static View tab(VideoPdfTabViewActivity tabs, Class<? extends Fragment> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first attached fragment of the type, which is null if that
            // fragment has no view yet; if no such fragment exists, the test fails here.
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void allCoursesListAndSearch() {
        signIn("Course Browser");
        AllCoursesActivity all = start(AllCoursesActivity.class);
        RecyclerView list = loadedList(all, R.id.allCoursesRecyclerView, 2);
        assertEquals("Physics Foundation", ((TextView) list.getChildAt(0).findViewById(R.id.courseName)).getText().toString());
        // The query narrows the two courses to one, while the screen title stays the same.
        search(all, "MATH");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("All Courses", all.getTitle().toString());
        // An empty query brings back both rows, and the recycling check then runs on the full
        // list.
        search(all, "");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertARecycledRowDropsItsPicture(list);
    }

    @Test
    public void topCoursesAndMyCoursesAfterEnrolling() {
        String userId = signIn("Course Owner");
        // A new user sees the one top course but has bought nothing, so My Courses shows its empty
        // message.
        loadedList(start(TopCoursesActivity.class), R.id.allCoursesRecyclerView, 1);

        MyCoursesActivity none = start(MyCoursesActivity.class);
        waitFor(() -> none.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have not bought any course yet.", ((TextView) none.findViewById(R.id.resultNotFoundTextView)).getText().toString());

        // Enrolls at price 0 straight through the server, without going through the payment
        // screens.
        call("tag", "enroll", "userId", userId, "courseId", "2", "coursePackageId", "21", "coursePrice", "0", "amount", "0");
        RecyclerView mine = loadedList(start(MyCoursesActivity.class), R.id.allCoursesRecyclerView, 1);
        // Bought rows show an expiry date in the amount field instead of a price.
        assertTrue(((TextView) mine.getChildAt(0).findViewById(R.id.courseAmount)).getText().toString().startsWith("Expiry Date : "));
        mine.getChildAt(0).findViewById(R.id.playListButton).performClick();
        // The playlist button starts the category screen, tagged as coming from My Courses.
        Intent categories = shadowOf((Activity) mine.getContext()).getNextStartedActivity();
        assertEquals("myCourse", categories.getStringExtra("activityName"));
    }

    @Test
    public void aCourseOpensDownItsCategoriesToTheVideoPdfAndTestTabs() {
        signIn("Tree Walker");
        AllCoursesActivity all = start(AllCoursesActivity.class);
        RecyclerView courses = loadedList(all, R.id.allCoursesRecyclerView, 2);
        courses.getChildAt(0).findViewById(R.id.playListButton).performClick();

        // There are two top-level categories; the first, Mechanics, holds one subcategory, which
        // leads to the tab screen titled Kinematics.
        Activity topLevel = follow(all);
        RecyclerView categories = loadedList(topLevel, R.id.playListRecyclerView, 2);
        categories.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Activity mechanics = follow(topLevel);
        assertEquals("Mechanics", mechanics.getTitle().toString());
        loadedList(mechanics, R.id.playListRecyclerView, 1).getChildAt(0).findViewById(R.id.relativeLayout).performClick();

        VideoPdfTabViewActivity tabs = (VideoPdfTabViewActivity) follow(mechanics);
        assertEquals("Kinematics", tabs.getTitle().toString());
        // All three tab fragments are found without switching tabs, holding two videos, one PDF
        // and one test.
        loadedList(tab(tabs, VideoFragmentTabView.class), R.id.videoRecyclerView, 2);
        loadedList(tab(tabs, PdfFragmentTabView.class), R.id.pdfRecyclerView, 1);
        loadedList(tab(tabs, TestFragmentTabView.class), R.id.testDetailListRecyclerView, 1);
    }

    @Test
    public void aCourseVideoPlaysInThePlayerTheDialogOffers() {
        signIn("Video Watcher");
        VideoPdfTabViewActivity tabs = kinematicsTabs();
        RecyclerView videos = loadedList(tab(tabs, VideoFragmentTabView.class), R.id.videoRecyclerView, 2);

        // Tapping a video opens a chooser dialog; item 0 picks the web player, which gets the
        // video id hashed in its intent and loads the embed URL for the unhashed id.
        videos.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent webPlayer = shadowOf(tabs).getNextStartedActivity();
        assertEquals("dQw4w9WgXcQ", HashingManager.getUnHashed(webPlayer.getStringExtra("videoId")));
        Activity web = start(WebViewYtPlayerActivity.class, webPlayer);
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf((WebView) web.findViewById(R.id.youtube_player_view)).getLastLoadedUrl());

        videos.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // Item 1 picks the Exo player screen; the test waits for its VideoView to be given the
        // server's video file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ExoPlayerActivity exo = start(ExoPlayerActivity.class, shadowOf(tabs).getNextStartedActivity());
        VideoView player = exo.findViewById(R.id.videoView);
        waitFor(() -> shadowOf(player).getVideoURIString() != null);
        assertEquals(SERVER.getBaseUrl() + "/public/storage/video/lesson.mp4", shadowOf(player).getVideoURIString());
        assertARecycledRowDropsItsPicture(videos);
    }

    @Test
    public void lockedContentOpensThePurchaseDialogInsteadOfThePlayer() {
        signIn("Not A Buyer");
        VideoPdfTabViewActivity tabs = kinematicsTabs();
        RecyclerView videos = loadedList(tab(tabs, VideoFragmentTabView.class), R.id.videoRecyclerView, 2);
        // The second video is locked for a user who has bought nothing, so the tap opens the
        // purchase dialog, and the test waits until its table exists.
        videos.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("Physics Foundation", ((TextView) buy.findViewById(R.id.courseName)).getText().toString());
        // The dialog names the course, its table holds two rows and no player screen is started.
        assertEquals(2, ((TableLayout) buy.findViewById(R.id.table)).getChildCount());
        assertEquals(null, shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void aFreeVimeoVideoPlaysInTheVimeoPlayer() {
        signIn("Free Watcher");
        FreeVideoActivity free = start(FreeVideoActivity.class);
        // The second free video is the Vimeo one; its player is found by searching the window's
        // view tree for a WebView.
        loadedList(free, R.id.freeVideoRecyclerView, 2).getChildAt(1).findViewById(R.id.mainLayout).performClick();
        Activity vimeo = follow(free);
        WebView player = find(vimeo.getWindow().getDecorView(), WebView.class);
        assertEquals("https://player.vimeo.com/video/22439234", shadowOf(player).getLastLoadedUrl());
        assertARecycledRowDropsItsPicture(free.findViewById(R.id.freeVideoRecyclerView));
    }

    @Test
    public void coursePdfAndFreePdfReachTheViewer() throws Exception {
        signIn("Pdf Reader");
        VideoPdfTabViewActivity tabs = kinematicsTabs();
        loadedList(tab(tabs, PdfFragmentTabView.class), R.id.pdfRecyclerView, 1).getChildAt(0).findViewById(R.id.viewPdfRelativeLayout).performClick();
        Intent view = shadowOf(tabs).getNextStartedActivity();
        // The PDF row passes the file's full server URL in the "pdf" extra.
        assertEquals(SERVER.getBaseUrl() + "/public/storage/pdf/kinematics-notes.pdf", view.getStringExtra("pdf"));
        PDF_View viewer = start(PDF_View.class, view);
        // The viewer saves its download as view.pdf in its cache directory. Waiting until the
        // length matches keeps the byte comparison from reading a file that is still being
        // written. The expected bytes are read from the test server's data folder, relative to the
        // working directory.
        File fetched = new File(viewer.getCacheDir(), "view.pdf");
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/storage/pdf/kinematics-notes.pdf"));
        waitFor(() -> fetched.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(fetched.toPath()));

        FreePdfActivity free = start(FreePdfActivity.class);
        loadedList(free, R.id.freePdfRecyclerView, 1).getChildAt(0).findViewById(R.id.viewPdfRelativeLayout).performClick();
        assertEquals(SERVER.getBaseUrl() + "/public/storage/pdf/syllabus.pdf", shadowOf(free).getNextStartedActivity().getStringExtra("pdf"));
    }

    @Test
    public void eBooksListTheirPdfsAndMyEBooksAfterEnrolling() {
        String userId = signIn("Book Reader");
        EBookSeriesActivity series = start(EBookSeriesActivity.class);
        // The all-eBook button opens the list; its second entry leads through one category to an
        // EbookActivity, whose PDF row passes the file URL.
        series.findViewById(R.id.allEBookSeriesButton).performClick();
        Activity all = follow(series);
        assertEquals("All eBook", all.getTitle().toString());
        loadedList(all, R.id.courseRecyclerView, 2).getChildAt(1).performClick();
        Activity grammar = follow(all);
        loadedList(grammar, R.id.playListRecyclerView, 1).getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Activity book = follow(grammar);
        assertTrue(book instanceof EbookActivity);
        loadedList(book, R.id.pdfRecyclerView, 1).getChildAt(0).findViewById(R.id.viewPdfRelativeLayout).performClick();
        assertEquals(SERVER.getBaseUrl() + "/public/storage/pdf/grammar-guide.pdf", shadowOf(book).getNextStartedActivity().getStringExtra("pdf"));

        // After enrolling in course 4, My eBook lists the book with its buy button reading
        // Purchased; the series screen stays open and is used again for the second button.
        call("tag", "enroll", "userId", userId, "courseId", "4", "coursePackageId", "41", "coursePrice", "0", "amount", "0");
        series.findViewById(R.id.myEBookSeriesButton).performClick();
        Activity mine = follow(series);
        RecyclerView myBooks = loadedList(mine, R.id.courseRecyclerView, 1);
        assertEquals("Purchased", ((TextView) myBooks.getChildAt(0).findViewById(R.id.buyButton)).getText().toString());
    }

    @Test
    public void webPdfViewerLoadsTheFileThroughTheDocumentViewer() {
        signIn("Web Pdf Reader");
        ViewPdfWebViewActivity viewer = start(ViewPdfWebViewActivity.class, intentTo(ViewPdfWebViewActivity.class, "pdfFile", "week 1 & 2 #notes?.pdf"));
        // The file name is encoded twice, once as a path on the server URL and then again with the
        // whole URL as a query value. So a space becomes %20 and then %2520, & becomes %26 then
        // %2526, # %23 then %2523 and ? %3F then %253F, while the server URL's : and / are encoded
        // only once.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2F127.0.0.1%3A" + SERVER.getPort()
                        + "%2Fpublic%2Fstorage%2Fpdf%2Fweek%25201%2520%2526%25202%2520%2523notes%253F.pdf",
                shadowOf((WebView) viewer.findViewById(R.id.pdfWebView)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aLiveClassPlaysWithCommentsAndPresence() {
        String userId = signIn("Live Viewer");
        LiveClassActivity live = start(LiveClassActivity.class);
        // Tapping the first live class passes its event id; the player is built through an
        // ActivityController so that the test can later pause, stop and destroy it.
        loadedList(live, R.id.liveClassRecyclerView, 2).getChildAt(0).findViewById(R.id.mainLayout).performClick();
        Intent open = shadowOf(live).getNextStartedActivity();
        assertEquals("501", open.getStringExtra("eventId"));
        ActivityController<WebViewYtLivePlayerActivity> controller = Robolectric.buildActivity(WebViewYtLivePlayerActivity.class, open).setup();
        WebViewYtLivePlayerActivity player = controller.get();
        assertEquals("https://www.youtube.com/embed/jNQXAC9IVRw", shadowOf((WebView) player.findViewById(R.id.youtube_player_view)).getLastLoadedUrl());
        // The comment area becomes visible only later, so the test waits for it.
        waitFor(() -> player.findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE);

        ((EditText) player.findViewById(R.id.commentEditText)).setText("  Is this on the exam?  ");
        player.findViewById(R.id.sendCommentButton).performClick();
        RecyclerView comments = player.findViewById(R.id.commentRecyclerView);
        assertEquals(1, comments.getAdapter().getItemCount());
        // myComments is polled until it reports success, and the stored message has its spaces
        // trimmed.
        waitFor(() -> call("tag", "myComments", "userId", userId, "videoId", "501").get("success").getAsBoolean());
        assertEquals("Is this on the exam?", call("tag", "myComments", "userId", userId, "videoId", "501")
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("message").getAsString());
        // When another user enters, the count reads two, which shows the player registered this
        // viewer as watching.
        assertEquals("2 watching", call("tag", "eventWatching", "userId", "someone-else", "name", "x", "videoId", "501", "action", "enter").get("message").getAsString());

        // Left before the mobile number first flashes, the player flashes it no more.
        int toasts = ShadowToast.shownToastCount();
        controller.pause().stop().destroy();
        // Five minutes of main-looper time pass after destroy, and no new toast may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // On another device the check sends the user to login in a task of its own.
        Settings.Secure.putString(player.getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
        WebViewYtLivePlayerActivity elsewhere = start(WebViewYtLivePlayerActivity.class, open);
        // With a different ANDROID_ID, the new player finishes itself.
        waitFor(elsewhere::isFinishing);
        Intent login = shadowOf(elsewhere).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with the flag tests only the new-task bit, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void anEventVideoOfABoughtCoursePlaysInTheEventPlayer() {
        String userId = signIn("Event Viewer");
        // With course 2 bought, the second live row opens an event player whose WebView loads the
        // Vimeo event embed, and the live list passes the recycling check too.
        call("tag", "enroll", "userId", userId, "courseId", "2", "coursePackageId", "21", "coursePrice", "0", "amount", "0");
        LiveClassActivity live = start(LiveClassActivity.class);
        loadedList(live, R.id.liveClassRecyclerView, 2).getChildAt(1).findViewById(R.id.mainLayout).performClick();
        Activity event = follow(live);
        assertEquals("https://vimeo.com/event/3567421/embed", shadowOf(find(event.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertARecycledRowDropsItsPicture(live.findViewById(R.id.liveClassRecyclerView));
    }
}
