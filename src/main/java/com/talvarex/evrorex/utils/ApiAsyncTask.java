package com.talvarex.evrorex.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The app's background task for API calls: an AsyncTask, run on the shared thread pool, which
 * callers name by several names.
 */
public abstract class ApiAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor TASK_EXECUTOR = EXECUTOR;
    public static final Executor threadPoolExecutor = EXECUTOR;
}
