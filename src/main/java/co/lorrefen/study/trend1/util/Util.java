/*
 * Static helpers the screens call directly: a connectivity check, AlertDialog builders that pass
 * the user's choice back through the callback interfaces, email validation, and number formatting
 * for pixels, two-decimal values and byte sizes. Each dialog builder shows its dialog at once, so
 * it needs a context that can show windows.
 */
package co.lorrefen.study.trend1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.callback.TrueCallback;

import java.util.Locale;

/**
 * Dialogs, checks and number formatting shared by the screens.
 */
public class Util {

    /**
     * Returns false when the service is missing, when there is no active network, or when the
     * active one is not yet connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void alertDialog(Context context, String title, String message) {
        alertDialog(context, title, message, null);
    }

    /**
     * An OK-only dialog; okCallback, which may be null, runs when OK is tapped.
     */
    public static void alertDialog(Context context, String title, String message, OkCallback okCallback) {
        // Not cancelable, so back and outside taps leave the dialog open. OK is the only way out,
        // and so the only path to okCallback.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (okCallback != null) {
                        okCallback.onOk();
                    }
                }).show();
    }

    public static void confirmationDialog(Context context, String title, String message, OkCallback okCallback) {
        confirmationDialog(context, title, message, "Yes", "No", okCallback);
    }

    /**
     * okCallback runs only when the positive button is tapped.
     */
    public static void confirmationDialog(Context context, String title, String message, String positive, String negative, OkCallback okCallback) {
        // okCallback is called here without a null check, so callers must pass one; the negative
        // button only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> {
                    dialog.dismiss();
                    okCallback.onOk();
                })
                .setNegativeButton(negative, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * trueCallback gets true when the user confirms and false when the user declines.
     */
    public static void confirmationDialog(Context context, String title, String message, TrueCallback trueCallback) {
        // Because the dialog is not cancelable, the user can close it only with a button, so each
        // close by the user gives trueCallback exactly one answer.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    trueCallback.onOk(true);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    trueCallback.onOk(false);
                }).show();
    }

    /**
     * Offers the two players: 1 is the web view player, 2 is ExoPlayer.
     */
    public static void showSelectPlayerDialog(Context context, PlayerSelectionCallback playerSelectionCallback) {
        // This list dialog is cancelable, so backing out closes it without calling
        // playerSelectionCallback.
        new AlertDialog.Builder(context).setTitle("Select Player")
                .setItems(new String[]{"Web View Player", "ExoPlayer"}, (dialog, which) -> {
                    dialog.dismiss();
                    // which is the 0-based row, so adding 1 gives 1 for the web view player and 2
                    // for ExoPlayer.
                    playerSelectionCallback.onPlayerSelection(which + 1);
                }).show();
    }

    public static boolean validateEmail(String email) {
        // Null is rejected first, because the matcher would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static float convertDpToPx(Context context, int dp) {
        // Multiplies by the screen density without rounding: 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to two decimals: 33.3333 gives 33.33.
     */
    public static double decimal2PlaceOnly(float value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * The number without a trailing ".0": 499.0 gives "499", 449.1 gives "449.1".
     */
    public static String getDisplayValue(float value) {
        // The cast drops the fraction, so the values are equal only for whole numbers; 449.1 is
        // not equal to 449 and keeps its own text.
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    public static String getDisplayValue(double value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * 1536 gives "1.5 KB", 12900000 gives "12.3 MB".
     */
    public String bytesIntoHumanReadable(long bytes) {
        // Divides by 1024 at each step until the value is under 1024 or the largest unit is
        // reached. For 12900000, one step gives 12597.7 and a second gives 12.3 in unit 2, MB.
        // Sizes past GB stay in GB, for example 1024.0 GB.
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Values under 1024, negatives included, print as the exact integer with B. Locale.ENGLISH
        // keeps the decimal point a dot whatever the device locale.
        return unit == 0 ? bytes + " B" : String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
    }
}
