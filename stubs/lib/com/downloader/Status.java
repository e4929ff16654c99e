package com.downloader;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 */
public enum Status {
    QUEUED,
    RUNNING,
    COMPLETED,
    CANCELLED,
    FAILED,
    UNKNOWN
}
