package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.VideoPdfFragmentAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import com.google.android.material.tabs.TabLayout;

/**
 * One category's content in three tabs: its videos, its PDFs and its tests.
 */
public class VideoPdfTabViewActivity extends MenuActivity {
    VideoPdfFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_tab_view);
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("subjectName", ""));
        showBackButton();

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        adapter = new VideoPdfFragmentAdapter(getSupportFragmentManager(), this, 3, extras.getString("activityName"), extras.getString("courseId"), extras.getString("categoryId"));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Video");
        tabLayout.getTabAt(1).setText("PDF");
        tabLayout.getTabAt(2).setText("Test");

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                adapter.onTextChanged(viewPager.getCurrentItem(), text);
            }
        });
    }
}
