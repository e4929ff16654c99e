/*
 * Renders a PDF as a vertical list of full-width page bitmaps. When a pdf URL is given, a
 * background thread streams it into one cache file and posts back to the main thread to open it.
 * Without a URL, a file in the downloads folder is opened directly. open creates the PdfRenderer
 * that the page adapter reads on each bind, and onDestroy closes it.
 */
package co.lorrefen.study.trend1;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF page by page: the one at the URL in "pdf", fetched first, or the downloaded file
 * .AlexV19/<videoId>.mp3.
 */
public class PDF_View extends BaseAct {
    /**
     * Set only by a successful open; the adapter reads it for the page count and for each page,
     * and onDestroy closes it when present.
     */
    private PdfRenderer pdfRenderer;
    private RecyclerView pdfPagesRecyclerView;
    /**
     * Hidden as soon as open starts, or when the fetch fails.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        pdfPagesRecyclerView = findViewById(R.id.pdfPagesRecyclerView);
        pdfPagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);

        String pdf = getIntent().getStringExtra("pdf");
        // No URL means an offline copy: the title comes from videoTitle, and the file is named
        // after videoId with a .mp3 ending.
        if (pdf == null) {
            setTitle(getIntent().getStringExtra("videoTitle"));
            open(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19/", getIntent().getStringExtra("videoId") + ".mp3"));
            return;
        }
        // The title is the text after the last slash, so a/b/notes.pdf gives notes.pdf.
        setTitle(pdf.substring(pdf.lastIndexOf('/') + 1));
        // One fixed cache name, so each viewing overwrites the previous fetched copy.
        File file = new File(getCacheDir(), "view.pdf");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The network copy runs off the main thread, and the result returns through mainHandler
        // because views are updated only on the main thread.
        new Thread(() -> {
            boolean fetched = false;
            // try-with-resources closes the file stream, the body stream and the response even
            // when the copy throws.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(pdf).build()).execute();
                 InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                // An HTTP error status writes nothing and leaves fetched false, which leads to the
                // failure toast.
                if (response.isSuccessful()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    fetched = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local so that the lambda below can capture it.
            boolean opened = fetched;
            mainHandler.post(() -> {
                if (opened) {
                    open(file);
                } else {
                    showToast("Unable to load the PDF");
                    progressBar.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    private void open(File file) {
        // Hidden before the attempt, so a file that fails to open does not leave the spinner
        // running.
        progressBar.setVisibility(View.GONE);
        try {
            // A missing, unreadable or protected file raises an IOException or a runtime
            // exception; either one ends in the toast with no adapter set.
            pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException e) {
            showToast("Unable to open the PDF");
            return;
        }
        pdfPagesRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView page = new ImageView(parent.getContext());
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                page.setAdjustViewBounds(true);
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // A PdfRenderer allows one open page at a time, so each page is closed right after
                // rendering, before the next bind opens another.
                PdfRenderer.Page page = pdfRenderer.openPage(position);
                int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
                // The height keeps the page's aspect ratio at screen width. A 612 by 792 page on a
                // 1080-pixel screen gives 1080 * 792 / 612 = 1397 pixels with integer division.
                // Math.max(1, ...) keeps both sizes positive for a zero-sized page.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                // render draws only the page content, so filling with white first keeps blank
                // areas from showing as transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }

            @Override
            public int getItemCount() {
                // Read live from the renderer, which is always set here because the adapter is
                // attached only after a successful open.
                return pdfRenderer.getPageCount();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when open never succeeded, as after a failed fetch.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
    }
}
