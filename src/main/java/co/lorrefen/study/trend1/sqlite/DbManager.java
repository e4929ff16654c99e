/*
 * Gives every caller one DatabaseHelper bound to the application context. Synchronized creation
 * keeps two threads from building two helpers.
 */
package co.lorrefen.study.trend1.sqlite;

import android.content.Context;

/**
 * The one download database of the running app, shared by every screen.
 */
public class DbManager extends DatabaseHelper {
    private static DbManager instance;
    private final Context applicationContext;

    private DbManager(Context applicationContext) {
        super(applicationContext);
        this.applicationContext = applicationContext;
    }

    public static synchronized DbManager getInstance(Context context) {
        // Keeping the application context, not the caller's, stops the helper from holding an
        // Activity.
        Context applicationContext = context.getApplicationContext();
        // Rebuilds only when there is none yet or a different application context is passed.
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new DbManager(applicationContext);
        }
        return instance;
    }
}
