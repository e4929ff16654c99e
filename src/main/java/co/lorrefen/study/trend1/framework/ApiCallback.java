package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the raw answer of one API call. The server answers {"success":true,...} or
 * {"success":false,"message":"..."}; notify parses it and hands the whole object to onSuccess,
 * or the message to onErrorMessage. An instance holds no per-request state, so it may be reused.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(JSONObject response);

    /**
     * Shows the server's message. Screens override it to put the message in their own views.
     */
    public void onErrorMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on the UI thread with the raw body. A body that is not JSON (a failed connection
     * gives "") shows a generic message and is not handed to an overriding onErrorMessage.
     */
    public void notify(Context context, String message) {
        JSONObject response;
        try {
            response = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (response.optBoolean("success")) {
            onSuccess(response);
        } else {
            onErrorMessage(context, response.optString("message"));
        }
    }
}
