package com.downloader.internal;

import com.downloader.database.DownloadModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the PRDownloader library (see PRDownloader).
 */
public class ComponentHolder {
    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final DbHelper dbHelper = new DbHelper();

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * The progress records of the running downloads, by download id.
     */
    public static class DbHelper {
        private final Map<Integer, DownloadModel> models = new ConcurrentHashMap<>();

        /**
         * The record of a running download, or null when there is none.
         */
        public DownloadModel find(int downloadId) {
            return models.get(downloadId);
        }

        public void insert(int downloadId, DownloadModel model) {
            models.put(downloadId, model);
        }

        public void remove(int downloadId) {
            models.remove(downloadId);
        }
    }
}
