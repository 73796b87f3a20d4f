/*
 * Runs app_download database work on one background thread and hands results to the main thread.
 * init stores the application context once, and only in the main process; every queued task
 * reaches the shared helper through that context, so init must run before update or delete are
 * queued. DaoRunnable splits a task into exec on the worker, then onPostExecute and an optional
 * callback on the main looper.
 */
package com.peldaria.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.util.ThreadPools;

import java.util.concurrent.ThreadPoolExecutor;

public class DatabaseExecutor {

    /**
     * 线程池执行数量
     */
    private static final int THREAD_COUNT = 1;
    /**
     * 统一的事务线程池
     */
    private static ThreadPoolExecutor sExecutor = ThreadPools
            .createFixedPool(THREAD_COUNT, "DatabaseExecutor");

    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread created
     * this class.
     */
    private static Handler mUIHandler = new Handler(Looper.getMainLooper());

    static Context sContext;

    public synchronized static void init(Context context) {
        boolean isMainProcess =  DeviceInfo.isMainProcess(context);
        // In other processes, or after the first call in the main process, init returns at once
        // and sContext keeps its earlier value, which stays null outside the main process.
        if (!isMainProcess || sContext != null) {
            return;
        }

        synchronized (DatabaseExecutor.class) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * The pool has one thread, so queued updates and deletes run one at a time in the order they
     * were submitted.
     */
    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void execute(DaoRunnable<?> runnable) {
        sExecutor.execute(runnable);
    }

    public static void update(final ContentValues values) {
        update(values, null, null);
    }

    /**
     * The target row is found by the app_id inside values, through the helper's insert-or-update.
     */
    public static void update(final ContentValues values, String selection, final String[] selectionArgs) {
        execute(new Runnable() {
            @Override
            public void run() {
                KKMHDatabaseHelper.getInstance(sContext).update(values);
            }
        });
    }

    public static void delete(final String appId) {
        execute(new Runnable() {
            @Override
            public void run() {
                KKMHDatabaseHelper.getInstance(sContext).delete(appId);
            }
        });
    }

    public abstract static class DaoRunnable<T> implements Runnable {

        DAOCallBack<T> mCallBack;

        public DaoRunnable(DAOCallBack<T> callBack) {
            this.mCallBack = callBack;
        }

        @Override
        public final void run() {
            // exec runs on the worker thread, and its result, which may be null, is posted to the
            // main thread, where onPostExecute runs before the callback.
            final T t = exec();

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(t);
                    if (mCallBack != null) {
                        mCallBack.onResult(t);
                    }
                }
            });
        }

        public abstract T exec();

        public void onPostExecute(T result) {

        }
    }

    public interface DAOCallBack<T> {

        void onResult(T t);
    }
}
