/*
 * Shows a PDF from the app's PDF host inside a WebView by loading it through the Google Docs gview
 * embed viewer. The file name arrives in the pdfFile extra, and the progress bar stays until a
 * page finishes loading.
 */
package co.lorrefen.study.trend1;

import co.lorrefen.study.trend1.service.UserFunction;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ViewPdfWebViewActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_view_pdf_web_view);
        init();

    }

    private void init() {
        // The toast appears when setup starts, before any loading has begun.
        showToast("Page Loaded");
        WebView pdfWebView = findViewById(R.id.pdfWebView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        pdfWebView.getSettings().setJavaScriptEnabled(true);
        pdfWebView.getSettings().setSupportMultipleWindows(true);
        pdfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true stops it
                // from going to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden after any page finishes, including pages reached through links.
                progressBar.setVisibility(View.GONE);
            }
        });
        // pdfFile is a file name relative to the PDF storage folder. The resulting URL becomes the
        // viewer's url parameter, so the name is encoded within it and the whole URL once more.
        String pdfUrl = UserFunction.PDF_HOST + Uri.encode(getIntent().getExtras().getString("pdfFile", ""));
        pdfWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdfUrl));
    }
}
