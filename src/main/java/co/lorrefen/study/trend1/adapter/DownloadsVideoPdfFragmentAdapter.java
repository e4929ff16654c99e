/*
 * Supplies the two downloads tabs to a ViewPager. The video and PDF fragments are built once in
 * the constructor from the same course, subject, topic, chapter and activity values, and the same
 * instances are returned on every request. Search text is routed to the fragment of the chosen
 * tab.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;

public class DownloadsVideoPdfFragmentAdapter extends FragmentPagerAdapter {

    private int totalTabs;
    DownloadsVideoFragmentTabView videoFragmentTabView;
    DownloadsPdfFragmentTabView pdfFragmentTabView;
    private Context context;

    public DownloadsVideoPdfFragmentAdapter(FragmentManager fragmentManager, Context context, int totalTabs, String courseId, String subjectName, String topicId, String chapterId, String activityName) {
        super(fragmentManager);
        this.context = context;
        this.totalTabs = totalTabs;
        videoFragmentTabView = DownloadsVideoFragmentTabView.newInstance(courseId, subjectName, topicId, chapterId, activityName);
        pdfFragmentTabView = DownloadsPdfFragmentTabView.newInstance(courseId, subjectName, topicId, chapterId, activityName);
    }

    @Override
    public Fragment getItem(int i) {
        // Only positions 0 and 1 have a fragment, so a totalTabs above 2 would leave pages with
        // none.
        switch (i) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    public void onTextChanged(int i, String key) {
        // Tab indices other than 0 and 1 ignore the text.
        switch (i) {
            case 0:
                videoFragmentTabView.onTextChanged(key);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(key);
                break;
        }
    }
}
