/*
 * Runs an order call off the main thread. A subclass builds the call, and run executes it on a
 * shared thread pool and posts the body, or null, back to the main thread for onResult.
 */
package payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one order call off the main thread and hands its body (null on any failure) back on the
 * main thread.
 */
abstract class OrderTask<T> {

    /**
     * One cached pool serves every task: idle threads are reused and new ones are made as needed.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    final String taskName;

    OrderTask(String taskName) {
        this.taskName = taskName;
    }

    abstract Call<T> buildCall();

    abstract void onResult(T body);

    final void run() {
        // The handler is tied to the main looper, so onResult runs on the main thread whichever
        // thread called run.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T body = null;
            try {
                Response<T> response = buildCall().execute();
                // A non-2xx reply is logged with its status code and leaves body null.
                if (response.isSuccessful()) {
                    body = response.body();
                } else {
                    Log.e(taskName, "HTTP " + response.code());
                }
            } catch (Exception e) {
                Log.e(taskName, "call failed", e);
            }
            final T result = body;
            // Each run posts onResult exactly once, with null after any failure.
            main.post(() -> onResult(result));
        });
    }
}
