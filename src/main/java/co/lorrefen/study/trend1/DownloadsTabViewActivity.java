package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.DownloadsVideoPdfFragmentAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import com.google.android.material.tabs.TabLayout;

/**
 * The offline downloads, videos and PDFs in two tabs. Started with a videoStreamURL and a
 * downloadType ("VIDEO" or "PDF"), the matching tab first downloads that item.
 */
public class DownloadsTabViewActivity extends MenuActivity {
    DownloadsVideoPdfFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_tab_view);
        setTitle("Downloads");
        showBackButton();

        Bundle extras = getIntent().getExtras();
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The adapter names its five parameters after course fields, but hands them on in this
        // order as the fragments' videoTitle, videoId, videoImg, videoStreamURL and downloadType.
        adapter = new DownloadsVideoPdfFragmentAdapter(getSupportFragmentManager(), this, 2, extras.getString("videoTitle"), extras.getString("videoId"), extras.getString("videoImg"), extras.getString("videoStreamURL"), extras.getString("downloadType"));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Video");
        tabLayout.getTabAt(1).setText("PDF");
        viewPager.setCurrentItem(extras.getInt("selectedTab", 0));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                adapter.onTextChanged(viewPager.getCurrentItem(), text);
            }
        });
    }
}
