package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.Intent;

import co.lorrefen.study.trend1.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * On an uncaught exception, hands the stack trace and the activity's name to CrashReportActivity,
 * which reports it and restarts the app, then ends this process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UnCaughtException(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter report = new StringWriter();
        throwable.printStackTrace(new PrintWriter(report));

        Intent intent = new Intent(context, CrashReportActivity.class);
        intent.putExtra("report", report.toString());
        intent.putExtra("activity", context.getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
