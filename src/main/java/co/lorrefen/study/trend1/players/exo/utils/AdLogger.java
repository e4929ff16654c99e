/*
 * Sends debug and error lines to the Android log, under the caller's tag or under one fixed tag.
 */
package co.lorrefen.study.trend1.players.exo.utils;

import android.util.Log;

/**
 * Debug logging for the players, downloads and quizzes.
 */
public class AdLogger {
    /**
     * Used only by log; d and e take the caller's tag.
     */
    private static final String TAG = "AdLogger";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
