/*
 * Robolectric tests for the app's shared plumbing, checked against the test server behind SERVER.
 * They cover the RunApi request path and how its ApiCallback answers, how server configuration
 * flags reach AppManager and hide list buttons, what AppManager keeps, and the small formatting,
 * null-check, hashing and load-more helpers. The tests use helpers inherited from AppTest, such as
 * signIn, start, call, search and waitFor, and CourseTest.loadedList, which waits until a list
 * shows an exact number of rows. The configuration test turns two server flags off and sets them
 * back to 1 in a finally block, so its change does not carry over into other tests.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class CoreTest extends AppTest {

    /**
     * Records what ApiCallback hands on.
     */
    static class Recorder extends ApiCallback {
        /**
         * Each callback appends one tagged entry, so a test can see which path ran and that only
         * one did; the tests poll this list until it is no longer empty.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(JSONObject response) {
            // Only the response's "user" object is recorded; optJSONObject gives null when that
            // key is missing or not an object, which would record "success null".
            calls.add("success " + response.optJSONObject("user"));
        }

        @Override
        public void onErrorMessage(Context context, String message) {
            calls.add("error " + message);
        }
    }

    @Test
    public void apiCallbackHandsOnTheAnswerTheErrorMessageAndNothingForABodyThatIsNotJson() {
        String mobile = newMobile();
        // Registers a new mobile number straight with the server, with signup OTP off, so the
        // logins below have a known account whose password is pass1234.
        call("tag", "register", "name", "Api Caller", "mobile", mobile, "email", "api@example.com", "state", "Goa", "city", "",
                "password", "pass1234", "fcmId", "", "otp", "", "androidId", DEVICE_ID, "isSignupOtpOn", "false");
        LoginActivity screen = start(LoginActivity.class);
        // Baseline count of AsyncTask workers, taken before any request, so the final check can
        // tell threads this test leaves behind from ones already running.
        long workers = requestThreads("AsyncTask #");
        Recorder good = new Recorder();
        new RunApi(screen).post(new UserFunction().loginAPI(mobile, "pass1234", DEVICE_ID, ""), good);
        // post returns before the answer arrives, so the test polls until the callback has
        // recorded something.
        waitFor(() -> !good.calls.isEmpty());
        // A successful login yields a user object whose first key is userId, so the recorded JSON
        // text starts with that key.
        assertTrue(good.calls.get(0).startsWith("success {\"userId\""));

        Recorder bad = new Recorder();
        new RunApi(screen).post(new UserFunction().loginAPI(mobile, "nope", DEVICE_ID, ""), bad);
        waitFor(() -> !bad.calls.isEmpty());
        // A wrong password reaches onErrorMessage with the server's message as it is, and
        // onSuccess never runs.
        assertEquals("error Invalid mobile number or password.", bad.calls.get(0));

        Recorder notJson = new Recorder();
        // The request is pointed at a PDF file so that the body cannot parse as JSON.
        new RunApi(screen).post(SERVER.getBaseUrl() + "/public/storage/pdf/syllabus.pdf", new UserFunction().configuration(), false, null, notJson);
        // Such a body ends in a generic toast and neither callback runs; the test waits for the
        // toast because the failure shows up later.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(notJson.calls.isEmpty());
        // Answered requests leave no thread behind: neither a worker nor an unused request queue.
        waitFor(() -> requestThreads("AsyncTask #") <= workers && requestThreads("com.android.volley.") == 0);
    }

    /**
     * Counts live threads whose name or class name begins with the prefix: AsyncTask workers match
     * by thread name, Volley threads by their class's package. Thread.getAllStackTraces lists only
     * threads alive at the call, so the count falls as threads end.
     */
    private static long requestThreads(String prefix) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith(prefix) || thread.getClass().getName().startsWith(prefix)).count();
    }

    @Test
    public void theHeaderOffersBackAndSearch() {
        signIn("Header User");
        AllCoursesActivity all = start(AllCoursesActivity.class);
        // The home-as-up bit must be set in the action bar's display options; the home item it
        // shows is clicked below.
        assertTrue((all.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView list = loadedList(all, R.id.allCoursesRecyclerView, 2);
        // Searching narrows the two courses to one; the count is polled because the filtered list
        // need not appear at once.
        search(all, "foundation");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Clicking the home item finishes this screen.
        shadowOf(all).clickMenuItem(android.R.id.home);
        assertTrue(all.isFinishing());
    }

    @Test
    public void configurationFlagsFromTheServerShowOrHideWhatTheyControl() {
        String userId = signIn("Flag Reader");
        TestSeriesTest.buyCourse(userId, "1", "12");
        AppManager appManager = AppManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            // Both flags go to 0 on the server; the finally block sets them back even if an
            // assertion fails.
            SERVER.setConfiguration("join_group_enabled", "0");
            SERVER.setConfiguration("download_pdf_enabled", "0");
            // The test relies on the dashboard to load the configuration into AppManager, and
            // waits until the stored download flag reads as disabled.
            start(DashboardActivity.class);
            waitFor(() -> !ConfigurationDetail.isEnabled(appManager.getConfiguration("download_pdf_enabled")));
            RecyclerView courses = loadedList(start(AllCoursesActivity.class), R.id.allCoursesRecyclerView, 2);
            // With the flags off, the first course row hides its group button and the free PDF row
            // hides its download area, both as GONE, not INVISIBLE.
            assertEquals(View.GONE, courses.getChildAt(0).findViewById(R.id.groupButton).getVisibility());
            RecyclerView pdfs = loadedList(start(FreePdfActivity.class), R.id.freePdfRecyclerView, 1);
            assertEquals(View.GONE, pdfs.getChildAt(0).findViewById(R.id.downloadPdfRelativeLayout).getVisibility());
        } finally {
            SERVER.setConfiguration("join_group_enabled", "1");
            SERVER.setConfiguration("download_pdf_enabled", "1");
        }
        // After the reset the dashboard is opened again, and the stored join flag must read as
        // enabled before the list is checked.
        start(DashboardActivity.class);
        waitFor(() -> ConfigurationDetail.isEnabled(appManager.getConfiguration("join_group_enabled")));
        RecyclerView courses = loadedList(start(AllCoursesActivity.class), R.id.allCoursesRecyclerView, 2);
        assertEquals(View.VISIBLE, courses.getChildAt(0).findViewById(R.id.groupButton).getVisibility());
        // getValue returns the stored number, 1 here, and not the fallback 5 it is given.
        assertEquals(1, ConfigurationDetail.getValue(appManager.getConfiguration("number_flashing_time"), 5));
    }

    @Test
    public void appManagerKeepsTheUserAndConfigurationAcrossInstances() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh application starts with an empty user id, not null.
        assertEquals("", AppManager.getInstance(app).getUserId());
        // The id is set through a separate new AppManager, yet getInstance sees it below, so the
        // values are not held by one object alone.
        new AppManager(app).setUserId("42");
        ConfigurationDetail flag = new ConfigurationDetail();
        flag.setKey("signup_otp");
        flag.setValue("1");
        AppManager.getInstance(app).setConfigurations(new ConfigurationDetail[]{flag});
        assertEquals("42", AppManager.getInstance(app).getUserId());
        // A flag stored as "1" reads as enabled, and a key that was never stored gives null.
        assertTrue(ConfigurationDetail.isEnabled(new AppManager(app).getConfiguration("signup_otp")));
        assertNull(new AppManager(app).getConfiguration("download_pdf_enabled"));
    }

    @Test
    public void nullChecksTellEmptyAndJsonNullApart() {
        // notNull rejects only null and the empty string, so the text "null" counts as a value;
        // jsonStringNotNull also rejects "null", while "0" still counts.
        assertFalse(ObjectUtil.notNull(null));
        assertFalse(ObjectUtil.notNull(""));
        assertTrue(ObjectUtil.notNull("null"));
        assertFalse(ObjectUtil.jsonStringNotNull("null"));
        assertFalse(ObjectUtil.jsonStringNotNull(""));
        assertTrue(ObjectUtil.jsonStringNotNull("0"));
    }

    @Test
    public void numbersAndDatesAreShownAsTheScreensExpect() {
        // Whole amounts drop the decimal part, so 499.0 shows as 499; other amounts keep it.
        assertEquals("499", Util.getDisplayValue(499.0f));
        assertEquals("449.1", Util.getDisplayValue(449.1f));
        // 100 / 3 is cut to two places, 33.33, and the delta of 0 demands that exact double.
        assertEquals(33.33, Util.decimal2PlaceOnly(100f / 3), 0);
        // 1536 bytes is 1536 / 1024 = 1.5 of the kilobyte unit.
        assertEquals("1.5 KB", new Util().bytesIntoHumanReadable(1536));
        // Date-times and plain dates both become day, short month name and year; text that is not
        // a date comes back unchanged.
        assertEquals("09 Mar 2025", DateTimeUtil.convertDBDateToUIDate("2025-03-09 10:15:00"));
        assertEquals("31 Mar 2027", DateTimeUtil.convertDBDateToUIDate("2027-03-31"));
        assertEquals("soon", DateTimeUtil.convertDBDateToUIDate("soon"));
        assertTrue(Util.validateEmail("a.b@example.com"));
        assertFalse(Util.validateEmail("a.b@"));
    }

    @Test
    public void aHashedVideoIdIsReversibleAndSafeInAFileName() {
        String link = "https://vimeo.com/76979871?h=a/b+c";
        // The hashed form must hold neither "/" nor "+", so it can be part of a file name, and
        // getUnHashed must restore the exact link, query and slash included.
        String hashed = HashingManager.getHashed(link);
        assertFalse(hashed.contains("/"));
        assertFalse(hashed.contains("+"));
        assertEquals(link, HashingManager.getUnHashed(hashed));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void aListAsksForOneMorePageAtItsEndUntilReArmed() {
        // A bare activity supplies only the context; the list is never added to a screen, so the
        // test drives it by hand.
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        int[] asked = {0};
        // The count sits in an array so the lambda can change it.
        list.setOnLoadMoreListener(() -> asked[0]++);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                // Thirty rows of at least 100 px make 3000 px of content in a 480 px view, so a
                // large scroll reaches the last row.
                View row = new View(parent.getContext());
                row.setMinimumHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Measured and laid out by hand at 320 x 480, the size the qualifiers give, because the
        // list has no parent to lay it out.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        // Reaching the end before canLoadMore is ever called asks for nothing, because the list
        // starts disarmed.
        list.scrollBy(0, 100000);
        assertEquals(0, asked[0]);
        // Once armed, leaving the end and coming back asks once; another scroll at the end without
        // re-arming adds nothing, so the count stays at 1.
        list.canLoadMore();
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
        assertEquals(1, asked[0]);
        // Re-arming lets the next arrival at the end ask again, for 2 in all.
        list.canLoadMore();
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertEquals(2, asked[0]);
    }
}
