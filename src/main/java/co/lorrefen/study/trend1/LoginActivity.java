/*
 * Signs a user in with a mobile number and password, and offers a forgot-password flow that checks
 * an OTP and then sets a new password. Login and reset end the same way: the returned user fields
 * are saved through AppManager, the dashboard starts as a fresh task, and this screen finishes.
 * The forgot-password dialog is a two-stage form driven by isOTPMode: the first submit requests an
 * OTP, the second validates it and opens the reset dialog. A single countDownTimer field locks the
 * resend link for 60 seconds, and a new timer cancels the old one first.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * passwordFlag is true while the password shows as plain text. isOTPMode turns true once an
     * OTP has been sent in the open forgot-password dialog, and it decides what that dialog's
     * submit button does.
     */
    boolean passwordFlag = false, isOTPMode = false;
    /**
     * Shared by every forgot-password dialog and by startTimer, so that at most one countdown
     * updates views at a time.
     */
    CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        final EditText passwordEditText = findViewById(R.id.passwordEditText);
        final ImageView passwordShowHideImageView = findViewById(R.id.passwordShowHideImageView);
        Button loginButton = findViewById(R.id.loginButton);
        Button registerButton = findViewById(R.id.registerButton);
        Button forgotButton = findViewById(R.id.forgotButton);

        // Runs before the listeners are wired. It shows a dialog only when the activity was
        // started with a device-verification message extra.
        showDeviceVerificationDialog();


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and stop at the first failure, marking and focusing that
                // field. The length check counts the trimmed text, so " 9876543210 " passes but
                // "98765 43210" (11 characters) is rejected.
                if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Enter Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Enter valid Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Enter Password");
                    passwordEditText.requestFocus();
                } else {
                    // Both values are trimmed before sending, so leading or trailing spaces in the
                    // password are dropped.
                    callLoginAPI(mobileNumberEditText.getText().toString().trim(),
                            passwordEditText.getText().toString().trim());
                }


            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });


        passwordShowHideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // passwordFlag starts false, so the first tap applies
                // HideReturnsTransformationMethod, which shows the text, and sets the eye-off
                // icon. The next tap masks the text again.
                if (passwordFlag) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_on);
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_off);
                }
                passwordFlag = !passwordFlag;


            }
        });


        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field outlives earlier dialogs, so it is reset on each open. Without the
                // reset, a dialog opened after an earlier OTP request would start in
                // OTP-validation mode.
                isOTPMode=false;

                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.setContentView(R.layout.dialog_forgot_password);

                ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
                final EditText dialogMobileNumberEditText = dialog.findViewById(R.id.mobileNumberEditText);
                final EditText otpEditText = dialog.findViewById(R.id.otpEditText);
                Button submitButton = dialog.findViewById(R.id.submitButton);
                final TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
                final LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
                final TextView timerTextView = dialog.findViewById(R.id.timerTextView);

                // The dialog can't be cancelled, so back and outside taps don't close it. Only the
                // close icon or a successful OTP check leave it.
                dialog.setCancelable(false);
                // At first only the mobile field and submit button show. Resend stays disabled
                // until a countdown has run out.
                timerTextView.setVisibility(View.GONE);
                otpLinearLayout.setVisibility(View.GONE);
                otpEditText.setVisibility(View.GONE);
                resendOTPTextView.setEnabled(false);

                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Cancelling stops the countdown from updating the timer and resend views
                        // of this dismissed dialog.
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                        }

                        dialog.dismiss();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // First stage: the number is checked the same way as on the login form,
                        // then the server is asked to send an OTP.
                        if (!isOTPMode) {
                            if (dialogMobileNumberEditText.getText().toString().trim().isEmpty()) {
                                dialogMobileNumberEditText.setError("Enter Mobile Number");
                                dialogMobileNumberEditText.requestFocus();
                            } else if (dialogMobileNumberEditText.getText().toString().trim().length() != 10) {
                                dialogMobileNumberEditText.setError("Enter valid Mobile Number");
                                dialogMobileNumberEditText.requestFocus();
                            } else {


                                RunApi runApi = new RunApi(context);
                                runApi.post(new UserFunction().forgotOTP(dialogMobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject responseResult) {
                                        // Reveals the OTP input, moves the dialog to its second
                                        // stage and starts the 60-second resend lockout.
                                        otpEditText.setVisibility(View.VISIBLE);
                                        otpLinearLayout.setVisibility(View.VISIBLE);
                                        isOTPMode = true;
                                        showToast("We have sent OTP to your mobile number");
                                        startTimer(timerTextView, resendOTPTextView);
                                    }
                                });


                            }
                        } else {

                            // Second stage: the trimmed OTP must be exactly 6 characters before it
                            // is sent with the number for validation.
                            if (otpEditText.getText().toString().trim().isEmpty()) {
                                otpEditText.setError("Enter OTP");
                                otpEditText.requestFocus();
                            } else if (otpEditText.getText().toString().trim().length() != 6) {
                                otpEditText.setError("Enter valid OTP");
                                otpEditText.requestFocus();
                            } else {

                                RunApi runApi = new RunApi(context);
                                // The mobile number is read from the field again at this moment
                                // and is also what gets passed on to resetPassword.
                                runApi.post(new UserFunction().validateForgotOTP(dialogMobileNumberEditText.getText().toString().trim(),
                                        otpEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject responseResult) {
                                        // The verified number carries into the reset dialog, which
                                        // takes the place of this one.
                                        resetPassword(dialogMobileNumberEditText.getText().toString().trim());
                                        dialog.dismiss();
                                    }
                                });

                            }
                        }


                    }
                });


                // The link is clickable only after a countdown finishes. It requests another OTP
                // for the number now in the field and restarts the 60-second lockout; isOTPMode
                // stays as it is.
                resendOTPTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {




                        RunApi runApi = new RunApi(context);
                        runApi.post(new UserFunction().forgotOTP(dialogMobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject responseResult) {
                                showToast("We have sent OTP to your mobile number");
                                startTimer(timerTextView, resendOTPTextView);
                            }
                        });

                    }
                });



                dialog.show();

            }
        });


    }


    private void showDeviceVerificationDialog() {

        // Only the launching intent's extras are read. With no extras, or a message that fails
        // ObjectUtil.notNull, nothing is shown.
        if (getIntent().getExtras() != null) {

            if (ObjectUtil.notNull(getIntent().getStringExtra("deviceVerificationMessage"))) {

                String deviceVerificationMessage = getIntent().getStringExtra("deviceVerificationMessage");
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.device_verification_alert);
                // The dialog can't be cancelled, so the user has to press OK to close it.
                dialog.setCancelable(false);


                TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                Button okButton = dialog.findViewById(R.id.okButton);

                // Html.fromHtml parses the markup and toString drops its styling, so
                // "<b>Device</b> changed" shows as plain "Device changed".
                messageTextView.setText(Html.fromHtml(deviceVerificationMessage).toString());


                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                dialog.show();


            }
        }


    }


    private void callLoginAPI(String mobileNumber, String password) {

        // Settings.Secure.ANDROID_ID is sent with the credentials as this device's identifier.
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String firebaseToken = "";

        RunApi runApi = new RunApi(context);
        runApi.post(new UserFunction().loginAPI(mobileNumber, password, deviceId, firebaseToken), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseResult) {

                try {
                    // All four fields are read before anything is stored. A missing field throws
                    // JSONException before any AppManager write, so no partial profile is saved.
                    String userId = responseResult.getJSONObject("user").getString("userId");
                    String name = responseResult.getJSONObject("user").getString("name");
                    String email = responseResult.getJSONObject("user").getString("email");
                    String mobile = responseResult.getJSONObject("user").getString("mobile");


                    // The login flag, user id and profile are saved before the dashboard starts.
                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(name);
                    AppManager.getInstance(context).setProfileEmail(email);
                    AppManager.getInstance(context).setProfileMobile(mobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack under the
                    // dashboard, so back exits instead of returning here; finish() also ends this
                    // instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The dashboard checks the device binding only for a fresh login.
                    intent.putExtra("isFromLogin", true);
                    startActivity(intent);
                    finish();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

    }


    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {

        // Cancelling the previous timer keeps two countdowns from writing to the same or an older
        // dialog's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerTextView.setVisibility(View.VISIBLE);
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);
        // Counts down 60000 ms in 1000 ms steps. onTick fires about once per second, and onFinish
        // fires at the end.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: with 45000 ms left, second = 45, totalSeconds = (45000 - 45) / 1000 = 44
                // and minute = 0, so "(0:45 ...)" is shown. Seconds aren't zero-padded, so 5000 ms
                // shows "0:5".
                long second = (millisUntilFinished / 1000) % 60;
                long totalSeconds = ((millisUntilFinished - second) / 1000);
                // If a tick reports exactly 60000 ms, second = 0 and totalSeconds = 60, so minute
                // = 1 and "(1:0 ...)" appears. Any value under 60000 gives minute 0.
                long minute = (totalSeconds) / 60;
                timerTextView.setText("(" + minute + ":" + second + " second left to resend)");
            }

            public void onFinish() {
                // When the 60 seconds are up, resend is re-enabled in the theme colour and the
                // timer text is cleared and hidden.
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        }.start();

    }


    /**
     * Opened after OTP validation with the verified number. It collects a new password and, on
     * success, signs the user in the same way callLoginAPI does.
     */
    private void resetPassword(final String mobileNumber) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_reset_password);

        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        final EditText passwordEditText = dialog.findViewById(R.id.passwordEditText);
        final EditText confirmPasswordEditText = dialog.findViewById(R.id.confirmPasswordEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);

        // Not cancellable; the close icon or a successful reset are the only exits.
        dialog.setCancelable(false);


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty and equal after trimming. On a mismatch the error
                // goes on the confirm field, e.g. "abc1" against "abc2".
                if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter new Password");
                    passwordEditText.requestFocus();
                } else if (confirmPasswordEditText.getText().toString().trim().isEmpty()) {
                    confirmPasswordEditText.setError("Please re-enter new Password");
                    confirmPasswordEditText.requestFocus();
                } else if (!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
                    confirmPasswordEditText.setError("Both Password should be same");
                    confirmPasswordEditText.requestFocus();
                } else {


                    RunApi runApi = new RunApi(context);
                    // Only the trimmed new password is sent, together with the number verified by
                    // OTP.
                    runApi.post(new UserFunction().resetPassword(mobileNumber, passwordEditText.getText().toString().trim()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject responseResult) {

                            try {
                                // Handled as in login: every user field is read first, then the
                                // session is saved and the dashboard opens as a new task with
                                // isFromLogin set.
                                String userId = responseResult.getJSONObject("user").getString("userId");
                                String name = responseResult.getJSONObject("user").getString("name");
                                String email = responseResult.getJSONObject("user").getString("email");
                                String mobile = responseResult.getJSONObject("user").getString("mobile");

                                AppManager.getInstance(context).setLoginStatus(true);
                                AppManager.getInstance(context).setUserId(userId);
                                AppManager.getInstance(context).setProfileName(name);
                                AppManager.getInstance(context).setProfileEmail(email);
                                AppManager.getInstance(context).setProfileMobile(mobile);

                                Intent intent = new Intent(context, DashboardActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isFromLogin", true);
                                startActivity(intent);
                                finish();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });

                }


            }
        });


        dialog.show();


    }



}
