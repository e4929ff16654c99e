package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.util.AppManager;

/**
 * The app's start: a signed-in user goes to the home screen, anyone else to the login screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = AppManager.getInstance(this).isLogin() ? DashboardActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
