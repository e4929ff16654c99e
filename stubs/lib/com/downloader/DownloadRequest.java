/*
 * Runs each download on a shared daemon thread pool: it is listed in the queue's map by id, writes
 * into a temp file while the helper's store holds its byte counts, then leaves both and posts the
 * outcome to the main thread unless cancelled.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 *
 * One download. It is written to "<fileName>.temp" and renamed to fileName when whole, so the
 * file exists only once complete.
 */
public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId = NEXT_ID.getAndIncrement();
    private volatile Status status = Status.QUEUED;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Queues the download and returns its id at once; listener is called on the main thread.
     */
    public int start(OnDownloadListener listener) {
        DownloadRequestQueue.getInstance().getInQueList().put(downloadId, this);
        Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            boolean complete = download();
            DownloadRequestQueue.getInstance().getInQueList().remove(downloadId);
            ComponentHolder.getInstance().getDbHelper().remove(downloadId);
            status = complete ? Status.COMPLETED : Status.FAILED;
            if (!cancelled) {
                mainThread.post(() -> {
                    if (complete) {
                        listener.onDownloadComplete(downloadId);
                    } else {
                        listener.onError(new Error());
                    }
                });
            }
        });
        return downloadId;
    }

    private boolean download() {
        status = Status.RUNNING;
        File directory = new File(dirPath);
        directory.mkdirs();
        File temp = new File(directory, fileName + ".temp");
        DownloadModel progress = new DownloadModel();
        ComponentHolder.getInstance().getDbHelper().insert(downloadId, progress);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            progress.setTotalBytes(response.body().contentLength());
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    progress.setDownloadedBytes(progress.getDownloadedBytes() + read);
                }
            }
            return !cancelled && temp.renameTo(new File(directory, fileName));
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            // The partial file is dropped whatever the outcome, so a stopped download starts again
            // from zero; the real PRDownloader can also pause and resume.
            temp.delete();
        }
    }

    public int getDownloadId() {
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    void cancel() {
        cancelled = true;
        status = Status.CANCELLED;
        DownloadRequestQueue.getInstance().getInQueList().remove(downloadId);
    }
}
