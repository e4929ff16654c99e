package com.downloader;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 */
public interface OnDownloadListener {
    void onDownloadComplete(long downloadId);

    void onError(Error error);
}
