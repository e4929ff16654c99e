package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;

/**
 * The test series menu: the user's own test series, or all of them.
 */
public class TestSeriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series);
        setTitle("Test Series");
        showBackButton();

        findViewById(R.id.myTestSeriesButton).setOnClickListener(v -> openTestSeries("myTest", "My Test Series"));
        findViewById(R.id.allTestSeriesButton).setOnClickListener(v -> openTestSeries("allTest", "All Test Series"));
    }

    private void openTestSeries(String fetchType, String label) {
        Intent intent = new Intent(context, TestSeriesListActivity.class);
        intent.putExtra("fetchType", fetchType);
        intent.putExtra("label", label);
        startActivity(intent);
    }
}
