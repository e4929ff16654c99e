/*
 * Builds a full-screen WebView with JavaScript on and autoplay allowed, then loads whatever URL
 * playerUrl returns; PlayEventVideoActivity changes only that URL.
 */
package co.lorrefen.study.trend1;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.util.HashingManager;

/**
 * Plays a Vimeo video in Vimeo's embedded player; videoId is the hashed Vimeo id.
 */
public class ExoPlayerVimeoActivity extends BaseAct {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("videoTitle"));
        WebView playerWebView = new WebView(this);
        playerWebView.getSettings().setJavaScriptEnabled(true);
        // Lets the embedded player start media without a tap.
        playerWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // a browser.
        playerWebView.setWebViewClient(new WebViewClient());
        setContentView(playerWebView);
        playerWebView.loadUrl(playerUrl());
    }

    /**
     * Protected so a subclass can point the same WebView at another page; it is read once, in
     * onCreate.
     */
    protected String playerUrl() {
        return "https://player.vimeo.com/video/" + HashingManager.getUnHashed(getIntent().getStringExtra("videoId"));
    }
}
