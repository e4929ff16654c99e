/*
 * Collects a new user's name, mobile, email, state, city and password, checks them on submit, then
 * requests an OTP for the mobile number before registering. Whether a code must be typed in
 * depends on the "signup_otp" configuration read once in onCreate. When it is on, a non-cancelable
 * dialog collects a six-digit code and runs a one-minute resend countdown. When it is off, a
 * confirmation dialog is shown instead and registration is sent with an empty activation key. A
 * successful registration stores the returned user fields through AppManager, starts
 * DashboardActivity and finishes this screen.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NoMenuActivity {

    EditText stateEditText;
    EditText cityEditText;
    EditText nameEditText;
    EditText mobileNumberEditText;
    EditText passwordEditText;
    EditText emailEditText;
    /**
     * Holds the one running resend countdown, shared by startTimer and the dialog's close and
     * submit handlers so each can cancel it.
     */
    CountDownTimer countDownTimer;
    /**
     * Decides what the OTP request asks for, whether onSuccess opens the code dialog or the
     * confirmation dialog, and is sent again with the registration.
     */
    private boolean isSignupOtpOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFrameView(R.layout.activity_register);
        this.setTitle("Register");
        // Set before any click handler can run, since every API call in this screen passes it.
        isSignupOtpOn = ConfigurationDetail.isEnabled(AppManager.getInstance(this).getConfiguration("signup_otp"));

        nameEditText = findViewById(R.id.nameEditText);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        emailEditText = findViewById(R.id.emailEditText);
        stateEditText = findViewById(R.id.stateEditText);
        cityEditText = findViewById(R.id.cityEditText);
        passwordEditText = findViewById(R.id.passwordEditText);

        // buttons
        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, which gets the error and the
                // focus. City is never checked and may be empty. For the mobile number only the
                // trimmed length is tested, so " 9876543210 " passes as ten characters.
                if (nameEditText.getText().toString().trim().isEmpty()) {
                    nameEditText.setError("Please enter name");
                    nameEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Please enter mobile number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Mobile number is not valid");
                    mobileNumberEditText.requestFocus();
                } else if (emailEditText.getText().toString().trim().isEmpty()) {
                    emailEditText.setError("Please enter email");
                    emailEditText.requestFocus();
                } else if (!Util.validateEmail(emailEditText.getText().toString().trim())) {
                    emailEditText.setError("Please enter valid email");
                    emailEditText.requestFocus();
                } else if (stateEditText.getText().toString().trim().isEmpty()) {
                    stateEditText.setError("Please enter state name");
                    stateEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter password");
                    passwordEditText.requestFocus();
                } else {
                    // Only the mobile number is sent at this point. The other fields are read
                    // again from the views when registration is finally posted.
                    RegisterActivity.this.callOTPAPI(mobileNumberEditText.getText().toString().trim());
                }
            }
        });
    }

    private void callOTPAPI(String mobile) {
        // Only a success response leads anywhere. With OTP on, it opens the code dialog. Otherwise
        // the user must confirm the number before registration goes out.
        new RunApi(this.context).post(new UserFunction().registerOTP(mobile, this.isSignupOtpOn), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (RegisterActivity.this.isSignupOtpOn) {
                    RegisterActivity.this.activationDialog();
                } else {
                    Util.confirmationDialog(RegisterActivity.this.context, "Warning!", "Please make sure mobile number should be correct and in working condition because you can't recover account if you lost password.", "Correct", "Cancel", new OkCallback() {
                        @Override
                        public void onOk() {
                            // The activation key is "" because no code was collected in this
                            // branch.
                            RegisterActivity.this.callRegisterAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(), cityEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers with the given fields plus the device's ANDROID_ID. The seventh argument to
     * register is passed as an empty string.
     */
    private void callRegisterAPI(String name, String mobile, String email, String state, String city, String password, String activation_key) {
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        new RunApi(this.context).post(new UserFunction().register(name, mobile, email, state, city, password, "", activation_key, deviceId, this.isSignupOtpOn), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "user" object or key throws JSONException, which is only printed.
                    // Nothing is then saved and the screen stays open.
                    String userId = response.getJSONObject("user").getString("userId");
                    String name = response.getJSONObject("user").getString("name");
                    String email = response.getJSONObject("user").getString("email");
                    String mobile = response.getJSONObject("user").getString("mobile");

                    // Login status and profile fields are stored before the dashboard starts, so
                    // they are in place when it opens.
                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(name);
                    AppManager.getInstance(context).setProfileEmail(email);
                    AppManager.getInstance(context).setProfileMobile(mobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    // The flags ask to clear the back stack, and finish() also removes this
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void activationDialog() {
        //Setting up view for activation dialog
        Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_register_activation);

        // view
        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        EditText otpEditText = dialog.findViewById(R.id.otpEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);
        TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
        LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
        TextView timerTextView = dialog.findViewById(R.id.timerTextView);

        // Back presses and outside touches cannot dismiss the dialog. Only the close icon or a
        // valid submit does, and both cancel the countdown first.
        dialog.setCancelable(false);

        // start resend countdown
        startTimer(timerTextView, resendOTPTextView);

        // close button
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                dialog.dismiss();
            }
        });

        // submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code must be exactly six characters after trimming. Empty input and wrong
                // length get different messages.
                if (otpEditText.getText().toString().trim().isEmpty()) {
                    otpEditText.setError("Enter OTP");
                    otpEditText.requestFocus();
                } else if (otpEditText.getText().toString().trim().length() != 6) {
                    otpEditText.setError("Enter valid OTP");
                    otpEditText.requestFocus();
                } else {
                    // Registration is posted with the typed code as the activation key, and the
                    // dialog closes without waiting for the response.
                    RegisterActivity.this.callRegisterAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(), cityEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), otpEditText.getText().toString().trim());
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    dialog.dismiss();
                }
            }
        });

        // resend OTP
        resendOTPTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new OTP for the current mobile text. On success it restarts the
                // countdown, which disables the link again.
                new RunApi(RegisterActivity.this.context).post(new UserFunction().registerOTP(mobileNumberEditText.getText().toString().trim(), RegisterActivity.this.isSignupOtpOn), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        RegisterActivity.this.showToast("OTP Sent");
                        RegisterActivity.this.startTimer(timerTextView, resendOTPTextView);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Cancels any earlier countdown, then greys out and disables the resend link. It shows a
     * 60-second countdown that updates each second. When the countdown finishes, the link is
     * re-enabled in the theme color and the timer text is cleared and hidden.
     */
    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerTextView.setVisibility(View.VISIBLE);
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: with 45,300 ms left, sec = 45 % 60 = 45 and min = (45300 − 45) / 1000 /
                // 60 = 45 / 60 = 0 by integer division. This shows "(0:45 second left to resend)".
                long sec = (millisUntilFinished / 1000) % 60;
                long min = (millisUntilFinished - sec) / 1000 / 60;

                timerTextView.setText("(" + min + ":" + sec + " second left to resend)");
            }

            public void onFinish() {
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        }.start();
    }

}
