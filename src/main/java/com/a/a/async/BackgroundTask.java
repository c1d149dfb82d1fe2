package com.a.a.async;

import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述:可以重写onCancelledResult
 * 这意味着被中断，不会回调onPostExecute,但会回调onCancelledResult，并将doInBackground的Result回传
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    private static final int RESULT = 1;
    private static final int PROGRESS = 2;

    private static final InternalHandler handler = new InternalHandler();
    public static final Executor serialExecutor = new SerialExecutor();

    private TaskListener listener;

    private volatile boolean executed = false;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean invoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    public BackgroundTask() {
        worker = new WorkerTask(this);
        future = new TaskFuture(this, worker);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }


    /**
     * finish
     *
     * @param result
     */
    private void finish(Result result) {
        if (!invoked.get()) {
            postResult(result);
        }
    }

    /**
     * postResult
     *
     * @param result
     * @return
     */
    private Result postResult(Result result) {
        Message message = handler.obtainMessage(RESULT, new TaskResult(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * on pre execute
     */
    protected void onPreExecute() {
    }

    /**
     * on post execute
     *
     * @param result Result
     */
    protected void onPostExecute(Result result) {

    }

    /**
     * on progress updated
     *
     * @param values Progress
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Called instead of {@link #onPostExecute(Object)} when the task was cancelled.
     * The default implementation simply invokes {@link #afterCancel()}.
     *
     * @param result The result, if any, computed in {@link #doInBackground(Params...)},
     *               can be null
     */
    protected void onCancelledResult(Result result) {
        afterCancel();
    }

    /**
     * Invoked by the default {@link #onCancelledResult(Object)}.
     */
    protected void afterCancel() {

    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * cancel execution
     */
    public void cancelExecution() {
        cancel(true);
    }

    public final BackgroundTask<Params, Progress, Result> executeOn(Executor executor, Params... params) {
        if (executed) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        }

        executed = true;
        onPreExecute();
        worker.params = params;
        executor.execute(new ExecutionRunnable(listener, future));
        return this;
    }

    /**
     * publish Progress
     *
     * @param values Progress
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            Message message = handler.obtainMessage(PROGRESS, new TaskResult(this, values));
            message.sendToTarget();
        }
    }

    /**
     * do in background
     *
     * @param params params
     * @return Result
     */
    protected abstract Result doInBackground(Params... params);

    final void finishTask(Result result) {
        if (isCancelled()) {
            onCancelledResult(result);// cancel() was called
        } else {
            onPostExecute(result);
        }
    }

}
