/*
 * Robolectric tests that drive the account screens against the shared test server. They cover
 * launching, login and its field checks, and the device binding that logs out an account
 * registered from another device. They also cover registration with and without an SMS OTP,
 * password reset, profile editing, stream choice and crash reporting. Each test creates its user
 * on the server through call or signIn with a fresh mobile number and opens screens with start or
 * follow. It uses waitFor to let background requests answer before asserting, then checks the
 * login state AppManager stored.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.util.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The app's single store of login state and profile, read to see what each flow saved.
     */
    private static AppManager appManager() {
        return AppManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers directly through the API with OTP off and an empty city. androidId binds the
     * account to a device: DEVICE_ID makes this emulator its owner, and any other value makes it
     * foreign.
     */
    private static String registerOnServer(String password, String androidId) {
        String mobile = newMobile();
        call("tag", "register", "name", "Ravi Kumar", "mobile", mobile, "email", "ravi@example.com", "state", "Goa", "city", "",
                "password", password, "fcmId", "", "otp", "", "androidId", androidId, "isSignupOtpOn", "false");
        return mobile;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void launcherSendsAGuestToLoginAndAUserHome() {
        LauncherActivity launcher = start(LauncherActivity.class);
        // Finishing shows that the launcher has chosen and started its next screen.
        waitFor(launcher::isFinishing);
        Intent guest = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), guest.getComponent().getClassName());

        // signIn only writes login state into AppManager, which the second launcher reads.
        signIn("Meera Das");
        Intent user = shadowOf(start(LauncherActivity.class)).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), user.getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsThenShowsTheServerMessage() {
        String mobile = registerOnServer("pass1234", DEVICE_ID);
        LoginActivity login = start(LoginActivity.class);
        EditText mobileField = login.findViewById(R.id.mobileNumberEditText);
        EditText passwordField = login.findViewById(R.id.passwordEditText);
        View loginButton = login.findViewById(R.id.loginButton);

        // Each click stops at the first failing field, so these three checks walk down the form in
        // order. They are asserted with no wait, so they run before any request is sent.
        loginButton.performClick();
        assertEquals("Enter Mobile Number", mobileField.getError().toString());
        mobileField.setText("98765");
        loginButton.performClick();
        assertEquals("Enter valid Mobile Number", mobileField.getError().toString());
        mobileField.setText(mobile);
        loginButton.performClick();
        assertEquals("Enter Password", passwordField.getError().toString());

        // A filled but wrong password reaches the server, and its refusal appears as a toast.
        passwordField.setText("wrong-password");
        loginButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mobile number or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(appManager().isLogin());
    }

    @Test
    public void loginStoresTheUserAndOpensHomeWithTheDeviceCheck() {
        // Registered from DEVICE_ID, the id setUpDevice installs, so the later device check
        // passes.
        String mobile = registerOnServer("pass1234", DEVICE_ID);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.mobileNumberEditText, mobile);
        type(login, R.id.passwordEditText, "pass1234");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isFromLogin", false));
        assertTrue(appManager().isLogin());
        assertEquals(mobile, appManager().getProfileMobile());
        assertEquals("Ravi Kumar", appManager().getProfileName());
    }

    @Test
    public void anAccountBoundToAnotherDeviceIsLoggedOutWithTheServerMessage() {
        // The account belongs to another phone, yet login itself still succeeds and finishes; the
        // device check runs only once home is open.
        String mobile = registerOnServer("pass1234", "first-phone");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.mobileNumberEditText, mobile);
        type(login, R.id.passwordEditText, "pass1234");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);

        // follow starts the home screen that login actually requested, so home's device check runs
        // against the server.
        DashboardActivity home = (DashboardActivity) follow(login);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(appManager().isLogin());

        // Opening login with the intent that home sent shows the server's message in a dialog.
        start(LoginActivity.class, back);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Your account is active on another device.\nPlease use the device you registered with.",
                ((TextView) notice.findViewById(R.id.messageTextView)).getText().toString());
    }

    /**
     * The configuration the app stored from the server decides whether registering needs an OTP;
     * on a fresh install the start loads it before the login screen opens.
     */
    private static void loadConfiguration(String signupOtp) {
        // The server is shared by every test in the run, so a changed setting stays until it is
        // set again.
        SERVER.setConfiguration("signup_otp", signupOtp);
        LauncherActivity launcher = start(LauncherActivity.class);
        waitFor(launcher::isFinishing);
    }

    /**
     * Fills every field with valid values and leaves city empty; tests overwrite single fields to
     * check rejection.
     */
    private static RegisterActivity fillRegisterForm(String mobile) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.nameEditText, "Kiran Rao");
        type(register, R.id.mobileNumberEditText, mobile);
        type(register, R.id.emailEditText, "kiran@example.com");
        type(register, R.id.stateEditText, "Kerala");
        type(register, R.id.passwordEditText, "kiran123");
        return register;
    }

    @Test
    public void registerWithTheOtpSentBySms() {
        loadConfiguration("1");
        String mobile = newMobile();
        RegisterActivity register = fillRegisterForm(mobile);
        // An invalid email is caught locally, before any code is sent.
        type(register, R.id.emailEditText, "not-an-email");
        register.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter valid email", ((EditText) register.findViewById(R.id.emailEditText)).getError().toString());
        type(register, R.id.emailEditText, "kiran@example.com");

        register.findViewById(R.id.submitButton).performClick();
        // Waits until the server has issued a code and the OTP dialog is up; both happen only
        // after the request returns.
        waitFor(() -> SERVER.lastOtp(mobile) != null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otpEditText) != null);
        Dialog wrongOtpDialog = ShadowDialog.getLatestDialog();
        ((EditText) wrongOtpDialog.findViewById(R.id.otpEditText)).setText(SERVER.lastOtp(mobile).equals("000000") ? "111111" : "000000");
        wrongOtpDialog.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "Invalid OTP, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(appManager().isLogin());

        // Submitting the form again asks for a new code and a new dialog; the wait skips the
        // dialog from the failed attempt.
        register.findViewById(R.id.submitButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != wrongOtpDialog && ShadowDialog.getLatestDialog().findViewById(R.id.otpEditText) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.otpEditText)).setText(SERVER.lastOtp(mobile));
        otpDialog.findViewById(R.id.submitButton).performClick();
        waitFor(register::isFinishing);

        assertTrue(appManager().isLogin());
        assertEquals(mobile, appManager().getProfileMobile());
        assertEquals(DashboardActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithoutOtpWhenTheServerTurnsItOff() {
        // The finally puts signup_otp back to 1, so later tests in the run start with OTP on.
        try {
            loadConfiguration("0");
            String mobile = newMobile();
            RegisterActivity register = fillRegisterForm(mobile);
            register.findViewById(R.id.submitButton).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // With OTP off, no code is issued for this number.
            assertNull(SERVER.lastOtp(mobile));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(register::isFinishing);
            assertEquals(mobile, appManager().getProfileMobile());
            // The server, not only the app, now holds the account with its password.
            assertEquals("Login successful.", call("tag", "login", "mobile", mobile, "password", "kiran123", "androidId", DEVICE_ID, "fcmId", "").get("message").getAsString());
        } finally {
            SERVER.setConfiguration("signup_otp", "1");
        }
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsInWithTheDeviceCheck() {
        // Bound to first-phone, so the reset below succeeds but home later logs the user out.
        String mobile = registerOnServer("old-pass", "first-phone");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgotButton).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.mobileNumberEditText)).setText(mobile);
        forgot.findViewById(R.id.submitButton).performClick();
        // The OTP field appears only after the server has sent a code.
        waitFor(() -> forgot.findViewById(R.id.otpLinearLayout).getVisibility() == View.VISIBLE);

        EditText otp = forgot.findViewById(R.id.otpEditText);
        // A two-digit code is rejected locally, so no wait is needed.
        otp.setText("12");
        forgot.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter valid OTP", otp.getError().toString());
        otp.setText(SERVER.lastOtp(mobile));
        forgot.findViewById(R.id.submitButton).performClick();
        // After a good code the forgot dialog closes and the dialog for the new password opens.
        waitFor(() -> !forgot.isShowing());

        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.passwordEditText)).setText("new-pass");
        ((EditText) reset.findViewById(R.id.confirmPasswordEditText)).setText("other");
        // A mismatched confirmation is refused before any request.
        reset.findViewById(R.id.submitButton).performClick();
        assertEquals("Both Password should be same", ((EditText) reset.findViewById(R.id.confirmPasswordEditText)).getError().toString());
        ((EditText) reset.findViewById(R.id.confirmPasswordEditText)).setText("new-pass");
        reset.findViewById(R.id.submitButton).performClick();
        waitFor(login::isFinishing);

        assertTrue(appManager().isLogin());
        // The server's login accepts the new password, so the logout that follows comes from
        // home's device check alone.
        assertTrue(call("tag", "login", "mobile", mobile, "password", "new-pass", "androidId", DEVICE_ID, "fcmId", "").get("success").getAsBoolean());
        DashboardActivity home = (DashboardActivity) follow(login);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getStringExtra("deviceVerificationMessage").startsWith("Your account is active on another device."));
        assertFalse(appManager().isLogin());
    }

    @Test
    public void profileShowsAndUpdatesTheUserWithANewPassword() {
        // signIn uses the password pass1234 and the state Goa, which the profile must show.
        String userId = signIn("Nisha Jain");
        ProfileActivity profile = start(ProfileActivity.class);
        EditText name = profile.findViewById(R.id.nameEditText);
        // The form is filled from the server after the screen opens, hence the wait.
        waitFor(() -> name.getText().toString().equals("Nisha Jain"));
        assertEquals("Goa", ((EditText) profile.findViewById(R.id.stateEditText)).getText().toString());

        name.setText("Nisha Jain Shah");
        profile.findViewById(R.id.updatePasswordSwitch).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.passwordLinearLayout).getVisibility());
        type(profile, R.id.oldPasswordEditText, "not-my-password");
        type(profile, R.id.newPasswordEditText, "brand-new");
        profile.findViewById(R.id.submitButton).performClick();
        // The server keeps the password to itself and checks the old one.
        waitFor(() -> "Old password is not correct, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(call("tag", "getProfile", "userId", userId).getAsJsonObject("user").has("password"));
        // With the right old password the update goes through and a success dialog appears.
        type(profile, R.id.oldPasswordEditText, "pass1234");
        type(profile, R.id.newPasswordEditText, "brand-new");
        profile.findViewById(R.id.submitButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The new name is saved locally as well as on the server.
        assertEquals("Nisha Jain Shah", appManager().getProfileName());
        assertTrue(call("tag", "login", "mobile", appManager().getProfileMobile(), "password", "brand-new", "androidId", DEVICE_ID, "fcmId", "").get("success").getAsBoolean());
        // Confirming the dialog closes profile and returns to home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutAStreamMustChooseOneAndItsNameShowsInTheHeader() {
        String userId = signIn("Arjun Sen");
        // An empty streamId clears the stream signIn saved, so home must ask for one.
        call("tag", "saveStream", "userId", userId, "streamId", "");
        DashboardActivity home = start(DashboardActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the caution dialog starts stream selection for a result; startedForResult
        // skips any other starts before it.
        Intent pick = startedForResult(home, StreamSelectionActivity.class);
        StreamSelectionActivity streams = start(StreamSelectionActivity.class, pick);
        RecyclerView list = streams.findViewById(R.id.streamRecyclerView);
        // The server offers three streams, and the third is chosen.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        streams.findViewById(R.id.saveChangesButton).performClick();
        // Saving asks for confirmation, and its positive button sends RESULT_OK back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(streams::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(streams).getResultCode());

        DashboardActivity again = start(DashboardActivity.class);
        // A fresh home shows the saved stream's name as the action bar subtitle.
        waitFor(() -> "Arts".contentEquals(String.valueOf(again.getSupportActionBar().getSubtitle())));
    }

    @Test
    public void aCrashIsReportedAndTheAppRestartsAtHome() {
        signIn("Crash Tester");
        DashboardActivity home = start(DashboardActivity.class);
        // Calling the default handler the app set runs the crash path directly, without throwing
        // on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken screen"));
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        // The report carries the stack trace, so it contains the exception's message.
        assertTrue(report.getStringExtra("report").contains("broken screen"));

        CrashReportActivity crash = start(CrashReportActivity.class, report);
        // The crash screen sends the report to the server, tagged with the crashed screen's class
        // name, then restarts the app at home.
        waitFor(() -> SERVER.crashReports().contains("DashboardActivity"));
        assertEquals(DashboardActivity.class.getName(), shadowOf(crash).getNextStartedActivity().getComponent().getClassName());
    }
}
