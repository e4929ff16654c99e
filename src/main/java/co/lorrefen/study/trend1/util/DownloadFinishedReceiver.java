package co.lorrefen.study.trend1.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorrefen.study.trend1.players.exo.utils.AdLogger;

/**
 * Runs onFinished when the system reports a finished download, so a downloads tab ("PDF" or
 * "VIDEO") reloads its list.
 */
public class DownloadFinishedReceiver extends BroadcastReceiver {
    private final String type;
    private final Runnable onFinished;

    public DownloadFinishedReceiver(String type, Runnable onFinished) {
        this.type = type;
        this.onFinished = onFinished;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdLogger.log(type + " tab: a download finished");
        onFinished.run();
    }
}
