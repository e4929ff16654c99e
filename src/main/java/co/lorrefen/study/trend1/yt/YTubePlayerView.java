/*
 * Configures a WebView to run a JavaScript embed player that may start playback without a tap. It
 * reports each finished page load to a listener and turns the page's fullscreen requests into
 * orientation changes of a host activity. The activity and the listener are both set after
 * construction; until then those events are ignored.
 */
package co.lorrefen.study.trend1.yt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.callback.OkCallback;

/**
 * A WebView for the YouTube embed player. Its fullscreen button turns the activity to landscape
 * and back; the activity's onConfigurationChanged then resizes the player.
 */
public class YTubePlayerView extends WebView {
    private Activity activity;
    private OkCallback pageLoadFinishedListener;

    @SuppressLint("SetJavaScriptEnabled")
    public YTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, so the listener may be called again if the WebView
                // loads another page.
                if (pageLoadFinishedListener != null) {
                    pageLoadFinishedListener.onOk();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The fullscreen view handed in is not attached anywhere; only the orientation
                // request is made.
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                if (activity != null) {
                    // Leaving fullscreen forces portrait rather than restoring the earlier
                    // orientation.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    public void setInstanceOfActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPageLoadFinishedListener(OkCallback pageLoadFinishedListener) {
        this.pageLoadFinishedListener = pageLoadFinishedListener;
    }
}
