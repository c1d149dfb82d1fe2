package com.a.a.async;

import java.util.concurrent.FutureTask;

/**
 * Runs a task's future on the executor's thread, telling the listener (if any) around it.
 */
class ExecutionRunnable implements Runnable {

    private final TaskListener listener;
    private final FutureTask<?> future;

    ExecutionRunnable(TaskListener listener, FutureTask<?> future) {
        this.listener = listener;
        this.future = future;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart();
        }
        future.run();
        if (listener != null) {
            listener.onFinish();
        }
    }
}
