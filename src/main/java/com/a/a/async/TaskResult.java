package com.a.a.async;

/**
 * A task and the data (its result, or its progress values) posted for it to the main thread.
 */
class TaskResult {

    final BackgroundTask task;
    final Object[] data;

    TaskResult(BackgroundTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
