package com.downloader;

import com.downloader.internal.DownloadRequestQueue;

/**
 * Stand-in for the PRDownloader library (not served by any registry), with the members the app
 * calls: real HTTP downloads into a given folder and file name, with progress, status, cancel and
 * callbacks on the main thread.
 */
public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops the download and drops its partial file; an unknown id is ignored.
     */
    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.getInstance().getInQueList().get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.getInstance().getInQueList().get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /**
     * The downloads that are queued or running.
     */
    public static int getActiveQueueSize() {
        return DownloadRequestQueue.getInstance().getInQueList().size();
    }
}
