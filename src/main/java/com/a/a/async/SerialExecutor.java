package com.a.a.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks one after another on a single background thread, which ends when idle.
 */
class SerialExecutor extends ThreadPoolExecutor {

    SerialExecutor() {
        super(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
