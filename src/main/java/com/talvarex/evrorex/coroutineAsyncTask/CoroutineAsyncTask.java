package com.talvarex.evrorex.coroutineAsyncTask;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's background task, in AsyncTask's shape: onPreExecute runs on the main thread,
 * doInBackground on a worker thread, then onPostExecute (or onCancelled, once cancelled) gets the
 * result on the main thread. publishProgress hands values to onProgressUpdate on the main thread.
 * getStatus goes PENDING, RUNNING, FINISHED; a task runs once.
 */
public abstract class CoroutineAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String taskName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AsyncTaskStatus status = AsyncTaskStatus.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;
    private final AtomicBoolean started = new AtomicBoolean();

    public CoroutineAsyncTask() {
        this("CoroutineAsyncTask");
    }

    /** taskName names the task in the log. */
    public CoroutineAsyncTask(String taskName) {
        this.taskName = taskName;
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    public final AsyncTaskStatus getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == AsyncTaskStatus.FINISHED) {
            return false;
        }
        cancelled = true;
        if (future != null) {
            if (future.cancel(mayInterruptIfRunning) && started.compareAndSet(false, true)) {
                mainHandler.post(() -> finish(null));
            }
        }
        return true;
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        if (!cancelled) {
            mainHandler.post(() -> onProgressUpdate(values));
        }
    }

    @SafeVarargs
    public final CoroutineAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(params);
    }

    @SafeVarargs
    public final CoroutineAsyncTask<Params, Progress, Result> executeOnExecutor(Params... params) {
        if (status != AsyncTaskStatus.PENDING) {
            throw new IllegalStateException("Cannot execute task " + taskName + ": it has already run or is running.");
        }
        status = AsyncTaskStatus.RUNNING;
        onPreExecute();
        // A task run through the raw type gets an Object[]: with no parameters the tasks read it as Void[], with
        // strings (Kotlin's execute(id)) as String[].
        @SuppressWarnings("unchecked")
        final Params[] args = params == null || params.getClass() != Object[].class ? params : params.length == 0 ? (Params[]) new Void[0]
                : java.util.Arrays.stream(params).allMatch(p -> p instanceof String) ? (Params[]) java.util.Arrays.copyOf(params, params.length, String[].class) : params;
        future = EXECUTOR.submit(() -> {
            if (!started.compareAndSet(false, true)) {
                return;
            }
            Result result = null;
            try {
                if (!cancelled) {
                    result = doInBackground(args);
                }
            } catch (RuntimeException e) {
                // As with AsyncTask, a task that throws delivers no result.
                status = AsyncTaskStatus.FINISHED;
                Log.e("CoroutineAsyncTask", taskName + " failed", e);
                throw e;
            }
            final Result finalResult = result;
            mainHandler.post(() -> finish(finalResult));
        });
        return this;
    }

    private void finish(Result result) {
        status = AsyncTaskStatus.FINISHED;
        if (cancelled) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }
}
