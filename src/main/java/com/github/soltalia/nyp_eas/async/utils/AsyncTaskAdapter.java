package com.github.soltalia.nyp_eas.async.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the deprecated AsyncTask. doInBackground runs on a shared background thread, then
 * onPostExecute runs with its result on the main thread.
 */
public abstract class AsyncTaskAdapter<Params, Progress, Result> {
    /**
     * One thread for all tasks, so tasks run one after another in the order they were executed.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
