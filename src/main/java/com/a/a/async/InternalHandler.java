package com.a.a.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers a task's result and progress on the main thread.
 */
class InternalHandler extends Handler {

    static final int RESULT = 1;
    static final int PROGRESS = 2;

    /**
     * The handler the worker and the future post results to (BackgroundTask's own is private).
     */
    static final InternalHandler results = new InternalHandler();

    InternalHandler() {
        super(Looper.getMainLooper());
    }

    void postResult(BackgroundTask task, Object result) {
        obtainMessage(RESULT, new TaskResult(task, result)).sendToTarget();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
            case RESULT:
                result.task.finishTask(result.data[0]);
                break;
            case PROGRESS:
                result.task.onProgressUpdate(result.data);
                break;
        }
    }
}
