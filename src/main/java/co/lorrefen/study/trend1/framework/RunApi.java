/*
 * Runs form POST requests off the main thread and reports the raw response to an ApiCallback. The
 * post overloads fill in defaults and all funnel into the version that takes a URL. That version
 * checks connectivity, optionally shows a shared KProgressHUD, and starts an ApiAsync task on a
 * thread pool. ApiAsync fetches the body with JSONParser in the background, then on the main
 * thread dismisses the HUD and passes the result to the callback's notify.
 */
package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.os.AsyncTask;

import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.android.volley.RequestQueue;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RunApi {

    RequestQueue newRequestQueue;
    private Context context;
    /**
     * One HUD per RunApi; a label set by a post call stays on it for later calls made through the
     * same instance.
     */
    KProgressHUD progressDialog;

    public RunApi(Context context) {
        this.context = context;
        progressDialog = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * These overloads default to showing the progress dialog and to UserFunction.APP_URL.
     */
    public void post(Map<String, String> params, ApiCallback apiCallback) {
        post(params, true, apiCallback);
    }

    public void post(Map<String, String> params, boolean showProgress, ApiCallback apiCallback) {
        post(params, showProgress, null, apiCallback);
    }

    public void post(Map<String, String> params, String message, ApiCallback apiCallback) {
        post(params, true, message, apiCallback);
    }

    public void post(Map<String, String> params, boolean showProgress, String message, ApiCallback apiCallback) {
        post(UserFunction.APP_URL, params, showProgress, message, apiCallback);
    }

    public void post(String url, Map<String, String> params, boolean showProgress, String message, ApiCallback apiCallback) {
        // Spaces are escaped first, so "a b" becomes "a%20b"; all other characters are passed as
        // given.
        url = url.replaceAll(" ", "%20");
        // Without a connection the method returns before showing the HUD or starting a task, so no
        // callback method is called.
        if (!Util.isInternetConnected(context)) {
            return;
        }
        if (ObjectUtil.notNull(message)) {
            progressDialog.setLabel(message);
        }

        if (showProgress) {
            progressDialog.show();
        }

        // The HUD is handed to the task even when it was not shown, and is dismissed either way
        // when the task finishes.
        new ApiAsync(url, params, progressDialog, apiCallback).executeOnExecutor(getThreadPoolExecutor());



    }


    /**
     * Any exception thrown by dismiss is ignored, so onPostExecute still goes on to call the
     * callback.
     */
    private void dismissWithTryCatch(KProgressHUD progressDialog) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A new pool is built on every call. With 4 cores it keeps up to 5 core threads and holds up to
     * 128 queued tasks. It grows toward 9 threads only after the queue is full.
     */
    private static Executor getThreadPoolExecutor() {
        int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
        int maxPoolSize = (Runtime.getRuntime().availableProcessors() * 2) + 1;
        // The 1-second keep-alive applies to core threads too, so an idle pool ends its threads.
        long keepAliveTime = 1;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Threads are numbered from 1 within each pool, giving names such as AsyncTask #1.
                return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            }
        };

        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Being an inner class, the task reaches the outer RunApi's context and dismissWithTryCatch.
     */
    private class ApiAsync extends AsyncTask<String, String, String> {
        String url;
        Map<String, String> params;
        KProgressHUD progressDialog;
        ApiCallback apiCallback;

        public ApiAsync(String url, Map<String, String> params, KProgressHUD progressDialog, ApiCallback apiCallback) {
            this.url = url;
            this.params = params;
            this.progressDialog = progressDialog;
            this.apiCallback = apiCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on a pool thread; each task uses a new JSONParser, so a failed request returns
            // that parser's initial response value.
            return new JSONParser().getJSONFromUrl(url, params);
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread, so the HUD can be dismissed here and the
            // callback can touch views directly.
            dismissWithTryCatch(progressDialog);

            if (apiCallback != null) {
                // The raw response string is passed, not a parsed object, so interpreting it is
                // left to the callback.
                apiCallback.notify(context, result);
            }
        }
    }
}
