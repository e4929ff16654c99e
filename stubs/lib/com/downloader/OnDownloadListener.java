package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete(long downloadId);

    void onError(Error error);
}
