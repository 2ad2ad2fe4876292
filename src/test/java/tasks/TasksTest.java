/*
 * Checks DuplicateTaskCompletionException.fromCompletedTask against tasks fixed in each end state,
 * and checks that MainThreadExecutor runs work posted from another thread on the main looper.
 * FinishedTask is a Task whose answers all come from its constructor arguments; it counts as
 * successful when it is complete, not canceled and has no exception.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    static class FinishedTask extends Task<Object> {
        final boolean complete;
        final boolean canceled;
        final Object result;
        final Exception exception;

        FinishedTask(boolean complete, boolean canceled, Object result, Exception exception) {
            this.complete = complete;
            this.canceled = canceled;
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return complete;
        }

        @Override
        public boolean isSuccessful() {
            return complete && !canceled && exception == null;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Object getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }

    @Test
    public void duplicateCompletionMessages() {
        // A successful task gives a message naming its result, 42 here.
        assertEquals("Complete with: result 42",
                DuplicateTaskCompletionException.fromCompletedTask(new FinishedTask(true, false, 42, null)).getMessage());
        Exception cause = new RuntimeException("boom");
        // A failed task's message says failure and keeps the task's exception as its cause.
        IllegalStateException failure =
                DuplicateTaskCompletionException.fromCompletedTask(new FinishedTask(true, false, null, cause));
        assertEquals("Complete with: failure", failure.getMessage());
        assertSame(cause, failure.getCause());
        // A task that is canceled with no exception gives the cancellation message.
        assertEquals("Complete with: cancellation",
                DuplicateTaskCompletionException.fromCompletedTask(new FinishedTask(true, true, null, null)).getMessage());
        // A task not yet complete yields a plain IllegalStateException, not the
        // duplicate-completion type, and with no cause.
        IllegalStateException incomplete =
                DuplicateTaskCompletionException.fromCompletedTask(new FinishedTask(false, false, null, null));
        assertFalse(incomplete instanceof DuplicateTaskCompletionException);
        assertNull(incomplete.getCause());
    }

    @Test
    public void mainThreadExecutorRunsOnTheMainLooper() throws InterruptedException {
        MainThreadExecutor executor = new MainThreadExecutor();
        // One-slot array so the lambda can record the thread it ran on.
        Thread[] ranOn = new Thread[1];
        Thread other = new Thread(() -> executor.execute(() -> ranOn[0] = Thread.currentThread()));
        other.start();
        other.join();
        // The posting thread has ended, but the work has still not run: it waits on the main
        // looper.
        assertNull(ranOn[0]);
        ShadowLooper.idleMainLooper();
        // Idling the main looper runs the work on the looper's own thread, not on the thread that
        // posted it.
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
        assertTrue(ranOn[0] != other);
    }
}
