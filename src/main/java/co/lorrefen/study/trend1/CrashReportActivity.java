/*
 * Reports a crash, then restarts the app at the dashboard. onCreate reads the installed version
 * name, and when the launching intent carries a "report" extra and the device is online, it posts
 * that report with the "activity" extra, the user id and device details. Whether or not anything
 * was sent, it then opens DashboardActivity in a fresh task.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONObject;

public class CrashReportActivity extends Activity {

    Context context;
    String appVersion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Any lookup failure is swallowed, so appVersion stays empty and the report still goes
        // out.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (Exception e) {
            // version stays empty
        }
        if (getIntent().getStringExtra("report") != null) {
            if (Util.isInternetConnected(context)) {
                new RunApi(context).post(
                        new UserFunction().crashLog(AppManager.getInstance(context).getUserId(),
                                appVersion, String.valueOf(Build.VERSION.SDK_INT), Build.MODEL,
                                Build.BOARD, getIntent().getStringExtra("activity"), getIntent().getStringExtra("report")),
                        false, new ApiCallback() {
                            // Nothing is done with the server response.
                            @Override
                            public void onSuccess(JSONObject response) {

                            }

                        });
            }
        }
        Intent i = new Intent(context, DashboardActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears the existing task, this activity included,
        // before the dashboard starts, so the user cannot come back here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Left empty so that a back press does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
