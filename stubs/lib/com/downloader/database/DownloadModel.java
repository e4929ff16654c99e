package com.downloader.database;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 *
 * The live byte counts of a running download; a total of -1 or 0 is not known yet.
 */
public class DownloadModel {
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
