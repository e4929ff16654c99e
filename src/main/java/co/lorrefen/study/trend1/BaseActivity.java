/*
 * Common base for the app's screens: it keeps a Context reference, installs a default
 * uncaught-exception handler and offers shared helpers for toasts, the stream check and the
 * configuration fetch. Both network helpers store their result in the AppManager singleton and
 * then hand control back, through an OkCallback or the overridable configurationUpdated hook. An
 * error from the stream check sends the user to StreamSelectionActivity for a result.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.UnCaughtException;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends PermissionActivity {
    /**
     * Set to this activity in onCreate, so it is null if read before super.onCreate runs in a
     * subclass.
     */
    Context context;
    private UnCaughtException unCaughtException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The policy permits every check, so StrictMode raises no penalties on this thread.
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        getIntent().putExtra("v_1", "v_1");
        setCrashHandler();
    }

    public Context getContext() {
        return context;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSnackBarToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void checkStreamSelection(boolean showLoader, OkCallback okCallback) {
        // Storing the stream name must succeed before okCallback runs. If "streamName" is missing,
        // the JSONException is swallowed and the callback never fires.
        new RunApi(context).post(new UserFunction().checkStream(AppManager.getInstance(context).getUserId()), showLoader, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    AppManager.getInstance(BaseActivity.this.context).setStreamName(object.getString("streamName"));
                    if (okCallback != null) {
                        okCallback.onOk();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // On any error, once the user taps OK, stream selection opens for a result instead
                // of okCallback being called.
                Util.alertDialog(context, "Caution", message, new OkCallback() {
                    @Override
                    public void onOk() {
                        startStreamActivity();
                    }
                });
            }
        });
    }

    protected void callConfigurationAPI() {
        new RunApi(this).post(new UserFunction().configuration(), false, "Checking Configuration...", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    Gson gson = new Gson();
                    ConfigurationDetail[] configurationDetails = gson.fromJson(object.getJSONArray("configuration").toString(), ConfigurationDetail[].class);
                    AppManager.getInstance(BaseActivity.this.context).setConfigurations(configurationDetails);
                    // Called only after the configurations are stored, so overrides can read them
                    // from AppManager.
                    configurationUpdated();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // Also called on error, so subclasses continue even without fresh configuration;
                // only a malformed success reply skips the hook.
                configurationUpdated();
            }
        });
    }

    /**
     * Empty hook for subclasses; it runs once per callConfigurationAPI call unless parsing fails.
     */
    public void configurationUpdated() {
    }

    private void setCrashHandler() {
        // Reuses the existing handler on repeat calls; either way it becomes the default for every
        // thread in the process.
        if (!ObjectUtil.notNull(unCaughtException)) {
            unCaughtException = new UnCaughtException(this);
        }
        Thread.setDefaultUncaughtExceptionHandler(unCaughtException);
    }

    /**
     * STREAM_ACTIVITY_CODE identifies this result in onActivityResult.
     */
    public void startStreamActivity() {
        Intent intent = new Intent(context, StreamSelectionActivity.class);
        startActivityForResult(intent, StreamSelectionActivity.STREAM_ACTIVITY_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ObjectUtil.notNull(unCaughtException)) {
            unCaughtException = null;
        }
    }
}
