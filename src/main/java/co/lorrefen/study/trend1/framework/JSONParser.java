/*
 * Sends a map of form fields to a URL as an OkHttp POST and returns the response body as a string,
 * blocking the calling thread until the request completes.
 */
package co.lorrefen.study.trend1.framework;

import android.os.StrictMode;

import co.lorrefen.study.trend1.util.ObjectUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JSONParser {
    /**
     * Returned unchanged when the request fails, so a fresh instance yields its initial value.
     */
    String networkResp = "";

    public JSONParser() {
        // Permits all operations on the calling thread, so StrictMode does not flag network access
        // made from it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public String getJSONFromUrl(String url, Map<String, String> params) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connecting, writing and reading may each take up to two minutes.
            builder.connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES);

            OkHttpClient okHttpClient = builder.build();
            Request request = new Request.Builder().url(url).post(generateRequestBody(params)).build();
            Response response = okHttpClient.newCall(request).execute();
            networkResp = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return networkResp;
    }

    private RequestBody generateRequestBody(Map<String, String> postParam) {
        FormBody.Builder builder = new FormBody.Builder();
        // When ObjectUtil.notNull rejects the map, the body is built with no fields; otherwise
        // each entry becomes one form field, in the map's iteration order.
        if (ObjectUtil.notNull(postParam)) {
            for (Map.Entry<String, String> entry : postParam.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }

        }
        return builder.build();
    }
}
