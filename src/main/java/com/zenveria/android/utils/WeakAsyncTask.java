package com.zenveria.android.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its activity weakly, so a running task does not keep a finished screen alive.
 * Implementations check {@link #activity} in onPostExecute.
 */
public abstract class WeakAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final WeakReference<Activity> activity;

    public WeakAsyncTask(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
