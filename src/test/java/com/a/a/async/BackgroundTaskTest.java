/*
 * Tests BackgroundTask under Robolectric with a counting task. The result and progress must arrive
 * on the main thread, a cancel with interruption must end in onCancelledResult instead of
 * onPostExecute, and serialExecutor must run one task at a time. CountTask records what each
 * callback received. waitFor polls the main looper from the test thread so that posted callbacks
 * run, while the worker thread works in real time.
 */
package com.a.a.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A plain Application: the library needs none of the app's start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTaskTest {

    /** Counts to its param, publishing each step; waits for a cancel when asked to. */
    static class CountTask extends BackgroundTask<Integer, Integer, String> {
        final List<Integer> progress = new ArrayList<Integer>();
        /**
         * Released as soon as doInBackground begins, so a test can wait until the worker runs
         * before cancelling it, or check that it has not begun.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final boolean block;
        /**
         * Volatile because the worker thread writes it and the test thread reads it.
         */
        volatile Thread worker;
        String posted;
        String cancelledWith;
        /**
         * Set by whichever end callback runs; waitFor stops on it.
         */
        boolean ended;

        CountTask(boolean block) {
            this.block = block;
        }

        @Override
        protected String doInBackground(Integer... params) {
            worker = Thread.currentThread();
            started.countDown();
            if (block) {
                try {
                    // Ten seconds is far past the five-second wait, so a blocking task ends in
                    // time only if cancel(true) interrupts this sleep.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // Returning here skips the counting loop, which is why the cancelled test sees
                    // no progress.
                    return "interrupted";
                }
            }
            for (int i = 1; i <= params[0]; i++) {
                publishProgress(i);
            }
            return "counted " + params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Fails the test if progress is delivered off the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            progress.add(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            posted = result;
            ended = true;
        }

        @Override
        protected void onCancelledResult(String result) {
            cancelledWith = result;
            ended = true;
        }
    }

    private static void waitFor(CountTask task) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!task.ended && System.currentTimeMillis() < end) {
            // Runs the callbacks the task has posted to the main looper; the short sleep gives the
            // worker thread real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("task did not end", task.ended);
    }

    @Test
    public void resultAndProgressReachTheMainThread() throws Exception {
        CountTask task = new CountTask(false);
        task.executeOn(BackgroundTask.serialExecutor, 3);
        waitFor(task);

        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        // With param 3 the loop publishes 1, 2 and 3, so the third progress entry is 3 and the
        // result is "counted 3".
        assertEquals("counted 3", task.posted);
        assertEquals(3, task.progress.size());
        assertEquals(Integer.valueOf(3), task.progress.get(2));
        assertNull(task.cancelledWith);
    }

    @Test
    public void cancelledTaskEndsInOnCancelledResult() throws Exception {
        CountTask task = new CountTask(true);
        task.executeOn(BackgroundTask.serialExecutor, 3);
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        task.cancel(true);
        waitFor(task);

        assertTrue(task.isCancelled());
        assertEquals("interrupted", task.cancelledWith);
        assertNull(task.posted);
        assertTrue(task.progress.isEmpty());
    }

    @Test
    public void serialExecutorRunsTasksOneAfterAnother() throws Exception {
        CountTask first = new CountTask(false) {
            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // Holds the serial executor for 200 ms before counting, longer than the 100 ms
                    // wait below.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return null;
                }
                return super.doInBackground(params);
            }
        };
        final CountTask second = new CountTask(false);
        first.executeOn(BackgroundTask.serialExecutor, 1);
        second.executeOn(BackgroundTask.serialExecutor, 2);
        // the second has not started while the first sleeps
        assertFalse(second.started.await(100, TimeUnit.MILLISECONDS));
        waitFor(first);
        waitFor(second);
        assertEquals("counted 1", first.posted);
        assertEquals("counted 2", second.posted);
    }
}
