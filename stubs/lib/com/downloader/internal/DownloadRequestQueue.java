package com.downloader.internal;

import com.downloader.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 */
public class DownloadRequestQueue {
    private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();
    private final Map<Integer, DownloadRequest> inQueList = new ConcurrentHashMap<>();

    public static DownloadRequestQueue getInstance() {
        return INSTANCE;
    }

    /**
     * The queued and running downloads by id; finished ones are dropped.
     */
    public Map<Integer, DownloadRequest> getInQueList() {
        return inQueList;
    }
}
