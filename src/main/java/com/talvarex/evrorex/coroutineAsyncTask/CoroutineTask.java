package com.talvarex.evrorex.coroutineAsyncTask;

/**
 * The same background task as CoroutineAsyncTask, under the name some screens use.
 */
public abstract class CoroutineTask<Params, Progress, Result> extends CoroutineAsyncTask<Params, Progress, Result> {

    public CoroutineTask(String taskName) {
        super(taskName);
    }
}
