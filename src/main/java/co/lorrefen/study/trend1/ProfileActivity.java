/*
 * Loads the signed-in user's profile from the server into editable fields, checks the edits, and
 * posts them back, with an optional password change. onCreate binds the views, keeps the password
 * section hidden until the switch is turned on, then calls setUserData to fill the form. The
 * submit button checks the fields in a fixed order and passes the trimmed values to
 * callUpdateProfileAPI. Both requests use the user id held by AppManager. On success the returned
 * name and email are saved through AppManager, and once the user confirms a dialog the app reopens
 * DashboardActivity as a fresh task.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays Profile page where user can see and update their profile and password.
 */
public class ProfileActivity extends MenuActivity {

    /**
     * These fields are used by the submit listener and by the profile callback, so they must be
     * assigned before setUserData is called.
     */
    EditText nameEditText, mobileNumberEditText, emailEditText, stateEditText, cityEditText, oldPasswordEditText, newPasswordEditText;
    LinearLayout passwordLinearLayout;
    Switch updatePasswordSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_profile);
        setTitle("Profile");

        nameEditText = findViewById(R.id.nameEditText);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        emailEditText = findViewById(R.id.emailEditText);
        stateEditText = findViewById(R.id.stateEditText);
        cityEditText = findViewById(R.id.cityEditText);
        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        Button submitButton = findViewById(R.id.submitButton);
        passwordLinearLayout = findViewById(R.id.passwordLinearLayout);
        // Hidden at start. The switch listener below only changes it when the switch is toggled,
        // so the section stays hidden until then.
        passwordLinearLayout.setVisibility(View.GONE);

        updatePasswordSwitch = findViewById(R.id.updatePasswordSwitch);
        updatePasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                passwordLinearLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Called after every field is bound because its success callback writes into them.
        setUserData();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, which gets an error message and focus. Mobile
                // and city are never required. For example, a name of "   " trims to empty, so
                // only the name error shows even if email is empty too.
                if(nameEditText.getText().toString().trim().isEmpty()) {
                    nameEditText.setError("Please enter name");
                    nameEditText.requestFocus();
                } else if(emailEditText.getText().toString().trim().isEmpty()) {
                    emailEditText.setError("Please enter email");
                    emailEditText.requestFocus();
                } else if(!Util.validateEmail(emailEditText.getText().toString().trim())) {
                    emailEditText.setError("Please enter valid email");
                    emailEditText.requestFocus();
                } else if(stateEditText.getText().toString().trim().isEmpty()) {
                    stateEditText.setError("Please enter state name");
                    stateEditText.requestFocus();
                } else if(updatePasswordSwitch.isChecked()) {
                    if(oldPasswordEditText.getText().toString().trim().isEmpty()) {
                        oldPasswordEditText.setError("Please enter old password");
                        oldPasswordEditText.requestFocus();
                    } else if(newPasswordEditText.getText().toString().trim().isEmpty()) {
                        newPasswordEditText.setError("Please enter new password");
                        newPasswordEditText.requestFocus();
                    } else {
                        callUpdateProfileAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(),
                                emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(),
                                cityEditText.getText().toString().trim(), oldPasswordEditText.getText().toString().trim(), newPasswordEditText.getText().toString().trim());
                    }
                } else {
                    callUpdateProfileAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(),
                            emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(),
                            cityEditText.getText().toString().trim(), "", "");
                }
            }
        });
    }

    /**
     * Fills the form from the "user" object of the profile response. A JSONException is only
     * printed, so the screen stays open with whatever the fields held.
     */
    private void setUserData() {

        String userId = new AppManager(ProfileActivity.this).getUserId();
        RunApi runApi = new RunApi(context);
        runApi.post(new UserFunction().getProfile(userId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {

                    // All five values are read before any field is set, so a missing key leaves
                    // the whole form unchanged.
                    String name = object.getJSONObject("user").getString("name");
                    String email = object.getJSONObject("user").getString("email");
                    String mobile = object.getJSONObject("user").getString("mobile");
                    String city = object.getJSONObject("user").getString("city");
                    String state = object.getJSONObject("user").getString("state");

                    nameEditText.setText(name);
                    mobileNumberEditText.setText(mobile);
                    emailEditText.setText(email);
                    cityEditText.setText(city);
                    stateEditText.setText(state);

                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the form values and both passwords for the stored user id. Callers pass empty strings
     * as the passwords when no password change is wanted.
     */
    private void callUpdateProfileAPI(String name, String mobile, String email, String state, String city, String oldPassword, String password) {
        String userId = new AppManager(ProfileActivity.this).getUserId();
        RunApi runApi = new RunApi(context);
        runApi.post(new UserFunction().updateProfile(userId, name, mobile, email, state, city, oldPassword, password), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {

                    // Only name and email are taken from the response and cached locally. A
                    // missing key skips both the caching and the success dialog.
                    String name = object.getJSONObject("user").getString("name");
                    String email = object.getJSONObject("user").getString("email");

                    AppManager.getInstance(context).setProfileName(name);
                    AppManager.getInstance(context).setProfileEmail(email);

                    Util.alertDialog(context, "Success", "Profile updated successfully.", new OkCallback() {
                        @Override
                        public void onOk() {
                            Intent intent = new Intent(context, DashboardActivity.class);
                            // CLEAR_TASK with NEW_TASK makes the dashboard the only activity, so
                            // pressing back does not return to this form. finish() also ends this
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

                } catch(JSONException e) {
                    // If parsing fails, no dialog appears and no navigation happens, so the user
                    // stays on the form.
                    e.printStackTrace();
                }
            }
        });
    }
}
