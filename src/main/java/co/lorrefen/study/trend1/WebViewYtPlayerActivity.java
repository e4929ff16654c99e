package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.yt.YTubePlayerView;

/**
 * Plays a YouTube video in the embedded web player; videoId is the hashed YouTube id. The live
 * class player's layout is used without its comments.
 */
public class WebViewYtPlayerActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_yt_live_player);
        findViewById(R.id.commentLayout).setVisibility(View.GONE);
        findViewById(R.id.messageProgressBar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.videoTitle)).setText(getIntent().getStringExtra("videoTitle"));
        findViewById(R.id.relativeExitApp).setOnClickListener(v -> finish());

        View loadingOverView = findViewById(R.id.youtube_player_loadingOverView);
        YTubePlayerView youtubePlayerView = findViewById(R.id.youtube_player_view);
        youtubePlayerView.setPageLoadFinishedListener(new OkCallback() {
            @Override
            public void onOk() {
                new Handler().postDelayed(() -> loadingOverView.setVisibility(View.GONE), 2000);
            }
        });
        youtubePlayerView.setInstanceOfActivity(this);
        youtubePlayerView.loadUrl("https://www.youtube.com/embed/" + HashingManager.getUnHashed(getIntent().getStringExtra("videoId")));
    }
}
