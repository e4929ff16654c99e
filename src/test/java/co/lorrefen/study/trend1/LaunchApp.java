/*
 * Starts the app's launcher under Robolectric against a live server and prints the visible text of
 * each screen it reaches. After each step, settle() runs the main looper for a while so network
 * answers can arrive, and open() builds the next activity from the previous screen's started
 * intent. If that screen is the login screen, the credentials from system properties are entered
 * and the next screen is opened as well.
 */
package co.lorrefen.study.trend1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app's launcher under Robolectric against the server named by
 * -Dstudy.host, signs in with -Dstudy.mobile / -Dstudy.password when the login screen opens,
 * and prints what each screen shows. Run it with: mvn -q test -Dtest=LaunchApp -Dstudy.host=...
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws InterruptedException {
        // A fixed device id makes the server see the same device on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launch-app-device");
        // Registers Picasso's content provider, which Picasso uses to get the application context,
        // so image loading works outside a full app start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
        // The launcher's own screen is never printed; only the screen it starts is.
        Activity screen = open(shadowOf(launcher).getNextStartedActivity());
        if (screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.mobileNumberEditText)).setText(System.getProperty("study.mobile", "9876543210"));
            ((EditText) screen.findViewById(R.id.passwordEditText)).setText(System.getProperty("study.password", "secret123"));
            screen.findViewById(R.id.loginButton).performClick();
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // A failed login starts nothing, and the run ends quietly without printing another
                // screen.
                open(next);
            }
        }
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity;
        try {
            // The target class is loaded by name from the intent's component, and the intent
            // itself is passed on so its extras reach the new screen.
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        return activity;
    }

    /**
     * Gives the app's requests three seconds to answer.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            // Each pass runs whatever is queued on the main thread, then sleeps so background
            // replies can post more work for the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden views are skipped along with their whole subtree, so only text a user could see
        // is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
