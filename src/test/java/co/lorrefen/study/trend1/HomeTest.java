/*
 * Checks the home screen under Robolectric: every tile and menu entry starts the right screen,
 * banners and latest courses load, the push id reaches the server, and the exit, social-link and
 * QR-scan dialogs behave. Most tests sign in, start DashboardActivity and read each started intent
 * with getNextStartedActivity. settle() must run before tile checks, because home starts a
 * permission request of its own while loading, and that intent would otherwise be read as the
 * tile's.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import co.lorrefen.study.trend1.mcq.online.OnlineExamListActivity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Uses the sign-in, start and waitFor helpers of AppTest and the test server it provides.
 */
public class HomeTest extends AppTest {

    /**
     * Waits until home has loaded its configuration and latest courses, and drops what it started
     * on the way (the notification permission request).
     */
    private static void settle(DashboardActivity home) {
        RecyclerView latest = home.findViewById(R.id.latestCourseRecyclerView);
        waitFor(() -> latest.getAdapter() != null);
        // Each call removes one intent from the queue, so the empty loop drains it until only
        // intents started after this point remain.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void eachTileOpensItsSection() {
        signIn("Tile Tapper");
        DashboardActivity home = start(DashboardActivity.class);
        // A LinkedHashMap keeps insertion order, so the tiles are tapped in the order listed and a
        // failure names a stable first tile.
        Map<Integer, Class<? extends Activity>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.videoButton1, FreeVideoActivity.class);
        tiles.put(R.id.pdfButton1, EBookSeriesActivity.class);
        tiles.put(R.id.myCoursesButton, MyCoursesActivity.class);
        tiles.put(R.id.bottomNavMyCourseButton, MyCoursesActivity.class);
        tiles.put(R.id.liveClassButton, LiveClassActivity.class);
        tiles.put(R.id.allCoursesButton, AllCoursesActivity.class);
        tiles.put(R.id.topCoursesButton, TopCoursesActivity.class);
        tiles.put(R.id.testButton, TestSeriesActivity.class);
        tiles.put(R.id.newsAndBoardResultButton, QuizSeriesListActivity.class);
        tiles.put(R.id.ncrtBookButton, TestDetailListActivity.class);
        tiles.put(R.id.bottomNavDownloadsButton, DownloadsTabViewActivity.class);
        tiles.put(R.id.bottomNavHelpButton, TicketListActivity.class);
        // Even the home button of the bottom bar starts a new DashboardActivity rather than doing
        // nothing.
        tiles.put(R.id.bottomNavHomeButton, DashboardActivity.class);
        settle(home);
        for (Map.Entry<Integer, Class<? extends Activity>> tile : tiles.entrySet()) {
            home.findViewById(tile.getKey()).performClick();
            // Each click is followed at once by reading its intent, so one tile's intent cannot be
            // mistaken for the next.
            assertEquals(tile.getValue().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.doubtButton).performClick();
        // The doubt button opens a link through an intent whose data is the URI, not through a
        // screen of the app.
        assertEquals(Uri.parse("https://t.me/learnhubchannel"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void homeLoadsBannersAndLatestCourses() {
        signIn("Banner Viewer");
        // The baseline is taken before home starts, so timer threads left by other code do not
        // upset the count.
        long timers = timerThreads();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity home = controller.get();
        ViewPager2 banners = home.findViewById(R.id.viewPager);
        RecyclerView latest = home.findViewById(R.id.latestCourseRecyclerView);
        waitFor(() -> banners.getAdapter() != null && latest.getAdapter() != null);
        // The test server returns two banners and two latest courses, and both adapters show them
        // all.
        assertEquals(2, banners.getAdapter().getItemCount());
        assertEquals(2, latest.getAdapter().getItemCount());
        // The banners turn on a timer of their own, which ends with the screen.
        assertEquals(timers + 1, timerThreads());
        // Destroying through the controller lets the test check that the banner timer is cancelled
        // with the screen.
        controller.pause().stop().destroy();
        waitFor(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" plus a serial number by default, so counting
        // that prefix finds the banner timer.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void thePushIdGoesToTheServer() throws Exception {
        String userId = signIn("Push Receiver");
        // Stands in for the push service, which is not reachable here: the SDK set up with the app,
        // and the id its cloud registered the device under.
        Field appContext = OneSignal.class.getDeclaredField("appContext");
        // The field is static, so set(null, ...) changes it for the whole test run.
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        // Writes the id the SDK reports for this device; home reads it and sends it to the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("OneSignal", Context.MODE_PRIVATE).edit()
                .putString("GT_PLAYER_ID", "push-" + userId).commit();
        try {
            start(DashboardActivity.class);
            // SERVER.pushId reports what the server recorded for this user, so the wait ends only
            // once home has sent the exact id.
            waitFor(() -> ("push-" + userId).equals(SERVER.pushId(userId)));
        } finally {
            // Clears the static context again even if the wait fails, so later tests do not run
            // with the SDK set up.
            appContext.set(null, null);
        }
    }

    @Test
    public void socialLinksDialogListsTheLinks() {
        signIn("Social Reader");
        DashboardActivity home = start(DashboardActivity.class);
        home.findViewById(R.id.socialLinkButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView links = dialog.findViewById(R.id.socialRecyclerView);
        // The dialog's list fills after a request, so the wait covers both the adapter being set
        // and both rows being laid out.
        waitFor(() -> links.getAdapter() != null && links.getChildCount() == 2);
        links.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        assertEquals(Uri.parse("https://t.me/learnhubchannel"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        signIn("Leaver");
        DashboardActivity home = start(DashboardActivity.class);
        home.onBackPressed();
        android.app.AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from app?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the exit dialog finishes home; isFinishing turns true once that has happened.
        waitFor(home::isFinishing);
    }

    @Test
    public void menuOpensProfileAndOnlineMcqAndLogsOut() {
        signIn("Menu User");
        DashboardActivity home = start(DashboardActivity.class);
        // Menu items are clicked by the ids MenuActivity defines, so this works without opening
        // the menu's UI.
        shadowOf(home).clickMenuItem(MenuActivity.MENU_PROFILE);
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(MenuActivity.MENU_ONLINE_MCQ);
        assertEquals(OnlineExamListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(MenuActivity.MENU_LOGOUT);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout clears the stored login flag as well as starting the login screen and finishing
        // home.
        assertEquals(false, co.lorrefen.study.trend1.util.AppManager.getInstance(home).isLogin());
    }

    @Test
    public void qrScanOpensTheScannerAndItsResult() {
        signIn("Scanner");
        // The scanner only starts once the camera permission is granted and the device reports a
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        DashboardActivity home = start(DashboardActivity.class);
        settle(home);
        home.findViewById(R.id.scanQReButton).performClick();
        Intent scan = startedForResult(home, CaptureActivity.class);

        Intent result = new Intent().putExtra(Intents.Scan.RESULT, "https://learnhub.example/qr/physics");
        // Delivers the scan result as the scanner would; a result that parses as a URL is shown in
        // a toast and opened through a view intent.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("Scanned: https://learnhub.example/qr/physics", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("https://learnhub.example/qr/physics"), shadowOf(home).getNextStartedActivity().getData());

        // Plain text has no app to open it: the toast shows it and home stays.
        home.findViewById(R.id.scanQReButton).performClick();
        scan = startedForResult(home, CaptureActivity.class);
        // From here Robolectric throws ActivityNotFoundException for intents that no activity can
        // handle, as a device would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "Room 12 attendance"));
        // The toast still shows the text and home does not crash, even though no app can open
        // plain text.
        assertEquals("Scanned: Room 12 attendance", ShadowToast.getTextOfLatestToast());
    }
}
