/*
 * Marks the window of every subclass as secure after the base setup, so the system blocks
 * screenshots and screen recording of it.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.WindowManager;

public class BaseAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }
}
