package com.a.a.async;

/**
 * Hears when a {@link BackgroundTask} starts and ends its work (called on the worker thread).
 */
public interface TaskListener {

    /**
     * The work is about to run.
     */
    void onStart();

    /**
     * The work has ended (done, failed or cancelled).
     */
    void onFinish();
}
