package com.a.a.async;

import java.util.concurrent.FutureTask;

/**
 * The future of a {@link BackgroundTask}: when it was cancelled before the worker ran,
 * it still delivers a (null) result, so the task ends in onCancelledResult.
 */
class TaskFuture<Result> extends FutureTask<Result> {

    private final BackgroundTask<?, ?, Result> task;

    TaskFuture(BackgroundTask<?, ?, Result> task, WorkerCallable<?, Result> callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        if (!task.invoked.get()) {
            // the worker never ran: there is no result
            InternalHandler.results.postResult(task, null);
        }
    }
}
