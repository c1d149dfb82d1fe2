package com.a.a.async;

import android.os.Process;

/**
 * Runs a task's doInBackground on the worker thread and posts its result to the main thread.
 */
class WorkerTask<Params, Result> extends WorkerCallable<Params, Result> {

    private final BackgroundTask<Params, ?, Result> task;

    WorkerTask(BackgroundTask<Params, ?, Result> task) {
        this.task = task;
    }

    @Override
    public Result call() throws Exception {
        task.invoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Result result = task.doInBackground(params);
        InternalHandler.results.postResult(task, result);
        return result;
    }
}
