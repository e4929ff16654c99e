package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void launcherSendsAGuestToLogin() {
        LauncherActivity launcher = start(LauncherActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithMobileAndPassword() {
        String mobile = newMobile();
        call("tag", "register", "name", "Ravi Kumar", "mobile", mobile, "email", "ravi@example.com", "state", "Goa", "city", "", "password", "pass1234",
                "fcmId", "", "otp", "", "androidId", DEVICE_ID, "isSignupOtpOn", "false");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(mobile);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("pass1234");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
    }
}
