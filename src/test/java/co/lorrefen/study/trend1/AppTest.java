package co.lorrefen.study.trend1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import co.lorrefen.study.trend1.util.AppManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import studyserver.StudyServer;

/**
 * Base of the app's tests: one replacement server for the whole run (the app reads its host once
 * per class loader), a device id, and helpers that wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE_ID = "device-under-test";
    /** A copy of the server's data folder, so that a test may add a file for the server to serve. */
    static final Path DATA = copyData();
    static final StudyServer SERVER = startServer();
    private static final AtomicLong MOBILES = new AtomicLong(9100000000L + (System.nanoTime() % 1000) * 100000);

    private static Path copyData() {
        try {
            Path source = Paths.get("stubs/server/data");
            Path copy = Files.createTempDirectory("study-data");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = copy.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target);
                    }
                }
            }
            return copy;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StudyServer startServer() {
        try {
            StudyServer server = new StudyServer(0, DATA);
            server.start();
            System.setProperty("study.host", server.getBaseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The user has allowed notifications, so home does not ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /**
     * Lets the requests this test started answer while its screens still exist, so that no answer
     * reaches a later test.
     */
    @After
    public void finishRequests() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE));
    }

    static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /**
     * Runs the main looper until condition holds, while the app's requests finish on their
     * threads.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Calls the server directly, for the state a test starts from.
     */
    static JsonObject call(String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(SERVER.getBaseUrl() + StudyServer.API_PATH).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a new user with a saved stream and signs the app in as that user, as login does.
     */
    static String signIn(String name) {
        String mobile = newMobile();
        JsonObject user = call("tag", "register", "name", name, "mobile", mobile, "email", name.toLowerCase().replace(' ', '.') + "@example.com",
                "state", "Goa", "city", "Panaji", "password", "pass1234", "fcmId", "", "otp", "", "androidId", DEVICE_ID, "isSignupOtpOn", "false")
                .getAsJsonObject("user");
        String userId = user.get("userId").getAsString();
        call("tag", "saveStream", "userId", userId, "streamId", "1");
        AppManager appManager = AppManager.getInstance(RuntimeEnvironment.getApplication());
        appManager.setLoginStatus(true);
        appManager.setUserId(userId);
        appManager.setProfileName(name);
        appManager.setProfileEmail(user.get("email").getAsString());
        appManager.setProfileMobile(mobile);
        return userId;
    }

    /**
     * Types text into the header search box of a MenuActivity screen.
     */
    static void search(Activity activity, String text) {
        SearchView[] box = new SearchView[1];
        waitFor(() -> (box[0] = find(activity.getWindow().getDecorView(), SearchView.class)) != null);
        box[0].setIconified(false);
        box[0].setQuery(text, false);
        waitFor(() -> true);
    }

    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The intent activity started for a result to target (a class name, or the action of an intent
     * without a component); the starts before it are passed over.
     */
    static Intent startedForResult(Activity activity, String target) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                Intent intent = next.intent;
                if (target.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Intent startedForResult(Activity activity, Class<? extends Activity> target) {
        return startedForResult(activity, target.getName());
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /**
     * Starts the activity that activity started last, as the system would.
     */
    static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        try {
            return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
