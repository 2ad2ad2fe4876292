/*
 * Runs ContentResolver query, delete and bulk insert calls off the main thread and delivers their
 * outcomes back on the main thread through LoaderCallbacks. Every operation passes through run,
 * which queues it on one static single-thread worker, so operations from any instance execute one
 * at a time in the order they were started. The token and cookie given at the start come back
 * unchanged with the result. If the provider throws a RuntimeException, the caller gets
 * onOperationFailed with ERROR_PROVIDER instead of a result.
 */
package loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.MainThreadExecutor;

/**
 * Runs content resolver calls off the main thread and reports their results on it. All helpers
 * share one worker, so operations run in the order they were started.
 */
public class LoaderHelper {
    /**
     * Passed to onOperationFailed when the provider throws.
     */
    public static final int ERROR_PROVIDER = 1;

    /**
     * Static, so it is shared by every helper, and single-threaded, which gives the ordering. It
     * is never shut down here.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final ContentResolver resolver;
    private final LoaderCallbacks callbacks;
    private final Executor mainThread = new MainThreadExecutor();

    public interface LoaderCallbacks {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onOperationComplete(int token, Object cookie, int result);

        void onOperationFailed(int token, Object cookie, int errorCode);

        void onLoadComplete(int token, Object cookie, Uri data);

        void onOperationCanceled(int token, Object cookie, int result);
    }

    public LoaderHelper(Context context, LoaderCallbacks callbacks) {
        // The resolver comes from the application context, so the helper keeps no reference to the
        // context it was passed.
        this.resolver = context.getApplicationContext().getContentResolver();
        this.callbacks = callbacks;
    }

    public void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
                           final String selection, final String[] selectionArgs, final String orderBy) {
        run(token, cookie, new Runnable() {
            @Override
            public void run() {
                // A null cursor from the provider is passed to onQueryComplete as is. The helper
                // never closes a cursor, so the callback receives it open.
                final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    // fills the cursor window here, off the main thread
                    cursor.getCount();
                }
                mainThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onQueryComplete(token, cookie, cursor);
                    }
                });
            }
        });
    }

    public void startDelete(final int token, final Object cookie, final Uri uri, final String selection,
                            final String[] selectionArgs) {
        run(token, cookie, new Runnable() {
            @Override
            public void run() {
                // The number of deleted rows becomes the result of onOperationComplete.
                complete(token, cookie, resolver.delete(uri, selection, selectionArgs));
            }
        });
    }

    public void startBulkInsert(final int token, final Object cookie, final Uri uri, final ContentValues[] values) {
        run(token, cookie, new Runnable() {
            @Override
            public void run() {
                // The number of inserted rows becomes the result of onOperationComplete.
                complete(token, cookie, resolver.bulkInsert(uri, values));
            }
        });
    }

    /**
     * Posts the result to the main thread, so callbacks never run on the worker.
     */
    private void complete(final int token, final Object cookie, final int result) {
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onOperationComplete(token, cookie, result);
            }
        });
    }

    /**
     * Runs the operation on the worker; a provider that throws is reported as a failure.
     */
    private void run(final int token, final Object cookie, final Runnable operation) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    operation.run();
                } catch (RuntimeException e) {
                    mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onOperationFailed(token, cookie, ERROR_PROVIDER);
                        }
                    });
                }
            }
        });
    }
}
