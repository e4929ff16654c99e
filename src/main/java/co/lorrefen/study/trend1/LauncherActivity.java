package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.util.AppManager;

/**
 * The app's start: a signed-in user goes to the home screen, which loads the configuration
 * itself; anyone else goes to the login screen once the configuration is stored, so that
 * registering reads the server's flags.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppManager.getInstance(this).isLogin()) {
            configurationUpdated();
        } else {
            callConfigurationAPI();
        }
    }

    @Override
    public void configurationUpdated() {
        Class<?> next = AppManager.getInstance(this).isLogin() ? DashboardActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
