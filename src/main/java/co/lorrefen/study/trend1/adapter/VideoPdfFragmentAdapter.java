/*
 * Pager adapter that supplies three tab fragments (video, PDF, test), each built once in the
 * constructor from the same activityName, courseId and categoryId. getItem returns the stored
 * instance for positions 0 to 2. onTextChanged forwards search text to the same instance, so the
 * text reaches the fragment the pager shows. The tab count comes from totalTabs, not from the
 * number of fragments.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.TestFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;

public class VideoPdfFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private int totalTabs;
    private String activityName;
    private String courseId;
    private String categoryId;

    /**
     * Kept in fields so getItem and onTextChanged act on the same fragment objects.
     */
    VideoFragmentTabView videoFragmentTabView;
    PdfFragmentTabView pdfFragmentTabView;
    TestFragmentTabView testFragmentTabView;


    /**
     * Builds the three tab fragments once, as the constructor below does.
     */
    public VideoPdfFragmentAdapter(FragmentManager fragmentManager, int behavior, Context context, int totalTabs, String activityName, String courseId, String categoryId) {
        super(fragmentManager, behavior);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName;
        this.courseId = courseId;
        this.categoryId = categoryId;

        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, categoryId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, categoryId);
        testFragmentTabView = TestFragmentTabView.newInstance(activityName, courseId, categoryId);
    }

    /**
     * Same setup as the constructor above, but it calls the FragmentPagerAdapter constructor that
     * takes no behavior argument.
     */
    public VideoPdfFragmentAdapter(FragmentManager fragmentManager, Context context, int totalTabs, String activityName, String courseId, String categoryId) {
        super(fragmentManager);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName;
        this.courseId = courseId;
        this.categoryId = categoryId;

        //creating multiple fragments

        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, categoryId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, categoryId);
        testFragmentTabView = TestFragmentTabView.newInstance(activityName, courseId, categoryId);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return (videoFragmentTabView);

            case 1:
                return (pdfFragmentTabView);

            case 2:
                return (testFragmentTabView);


            // Any position other than 0, 1 or 2 yields null.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }


    /**
     * Sends text to the fragment at position, matching getItem's order; any other position is
     * ignored.
     */
    public void onTextChanged(int position, String s) {
        switch (position) {
            case 0:
                videoFragmentTabView.onTextChanged(s);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(s);
                break;
            case 2:
                testFragmentTabView.onTextChanged(s);
                break;
        }
    }
}
