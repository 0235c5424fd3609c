/*
 * Runs Runnables off the caller's thread, either on a shared bounded thread pool or on one of two
 * Handler-driven threads. excuteOnAsync sends work straight to the pool or through a serial
 * executor that feeds the same pool one task at a time in submission order. The post methods wrap
 * a runnable in a message for a lazily created Handler, either on a dedicated high-priority worker
 * thread or on the main looper. destroy removes pending messages, quits the worker looper and
 * drops both handlers, so the next post creates them again. Exceptions from posted runnables are
 * printed and swallowed.
 */
package com.quadavio.nativebridge.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadExecutor {
    public static final String TAG = "U8ThreadExecutor";
    public static final int THREAD_PARALLEL = 1;
    public static final int THREAD_SEQUENCE = 2;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // At least 2 and at most 4 threads in the core pool,
    // preferring 1 less than the CPU count
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this is 17. The pool adds threads beyond the core size only when the 128-slot
     * queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Because of allowCoreThreadTimeOut below, even core threads end after 30 idle seconds.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final int MSG_UI_OFFSET = 0;
    /**
     * Each handler runs only messages whose what equals its own callback code: 1 for the UI
     * handler.
     */
    private static final int MSG_UI_CALLBACK = MSG_UI_OFFSET + 1;

    private static final int MSG_WORK_OFFSET = 0x8888;
    /**
     * The worker handler's code is 0x8889.
     */
    private static final int MSG_WORK_CALLBACK = MSG_WORK_OFFSET + 1;
    private static HandlerThread sWorkerThread;
    private static ThreadHandler sThreadHandler;
    private static UiHandler sUiHandler;

    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Pool threads are named Thread#1, Thread#2, and so on.
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };

    /**
     * When this queue is full and the pool is at its maximum size, the pool's execute throws
     * RejectedExecutionException.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private static SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    /**
     * Runs tasks one after another in submission order, each on a pool thread. mActive holds the
     * wrapped task last handed to the pool and is null while the chain is idle.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            // The wrapper calls scheduleNext in finally, so the next task still starts when r
            // throws. A null r is skipped but still advances the chain.
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        if (r != null) {
                            r.run();
                        }
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper's finally picks up
            // the new task.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // When the queue is empty mActive becomes null, so the next execute restarts the
            // chain.
            if ((mActive = mTasks.poll()) != null) {
                try {
                    THREAD_POOL_EXECUTOR.execute(mActive);
                } catch (RejectedExecutionException e) {
                    // Keep the task at the head and let the next execute() restart the chain.
                    mTasks.addFirst(mActive);
                    mActive = null;
                }
            }
        }

        private void shutDown() {
            // Drops only tasks still waiting; a task already handed to the pool still runs.
            mTasks.clear();
        }
    }

    private static class ThreadHandler extends Handler {
        private ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WORK_CALLBACK:
                    if (msg.obj instanceof Runnable) {
                        Runnable r = (Runnable) msg.obj;
                        if (null != r) {
                            try {
                                // Catching here keeps a failing task from throwing out of
                                // handleMessage, which would end the worker thread.
                                r.run();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    private static class UiHandler extends Handler {
        private UiHandler() {
            // Bound to the main looper, so its runnables run on the UI thread whatever thread
            // posted them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_CALLBACK:
                    if (msg.obj instanceof Runnable) {
                        Runnable r = (Runnable) msg.obj;
                        if (null != r) {
                            try {
                                r.run();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    private ThreadExecutor() {
    }

    public static void destroy() {
        getUiHandler().removeMessages(MSG_UI_CALLBACK);

        getThreadHandler().removeMessages(MSG_WORK_CALLBACK);
        // removeCallbacksAndMessages(null) clears everything queued on the worker handler, not
        // just MSG_WORK_CALLBACK messages.
        getThreadHandler().removeCallbacksAndMessages(null);

        if (sWorkerThread != null) {
            // quitSafely lets messages already due run, then stops the looper; later delayed
            // messages are dropped.
            sWorkerThread.quitSafely();
        }
        if (sThreadHandler != null) {
            // Clearing the handler makes the next getThreadHandler start a new worker thread.
            sThreadHandler = null;
        }
        if (sUiHandler != null) {
            sUiHandler = null;
        }
    }

    /**
     * THREAD_SEQUENCE selects the serial executor; any other value, including THREAD_PARALLEL,
     * goes straight to the pool, which may throw RejectedExecutionException when saturated. A null
     * runnable is ignored.
     */
    public static void excuteOnAsync(int excuteType, Runnable runnable) {
        if (runnable != null) {

            Executor executor;
            if (excuteType == THREAD_SEQUENCE) {
                executor = SERIAL_EXECUTOR;
            } else {
                executor = THREAD_POOL_EXECUTOR;
            }
            sDefaultExecutor = executor;

            if (executor != null) {
                executor.execute(runnable);
            }
        }
    }

    private static ThreadHandler getThreadHandler() {
        // Locking on the class means concurrent first posts create only one worker thread and one
        // handler.
        synchronized (ThreadExecutor.class) {
            if (sThreadHandler == null) {
                sWorkerThread = new HandlerThread(TAG);
                //先设置优先级，再start
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                sWorkerThread.start();
                // getLooper waits until the started thread has prepared its looper, which is why
                // start must come first.
                sThreadHandler = new ThreadHandler(sWorkerThread.getLooper());
            }
            return sThreadHandler;
        }
    }

    private static Handler getUiHandler() {
        synchronized (ThreadExecutor.class) {
            if (sUiHandler == null) {
                sUiHandler = new UiHandler();
            }
            return sUiHandler;
        }
    }

    public static void postDelayedOnAsync(Runnable runnable, long delay) {
        if (runnable != null) {
            Message msg = getThreadHandler().obtainMessage(MSG_WORK_CALLBACK);
            msg.obj = runnable;
            // The delay is in milliseconds; the runnable runs later on the worker thread, never
            // inline on the caller.
            getThreadHandler().sendMessageDelayed(msg, delay);
        }
    }

    public static void postDelayedOnUi(Runnable runnable, long delay) {
        if (runnable != null) {
            Message msg = getUiHandler().obtainMessage(MSG_UI_CALLBACK);
            msg.obj = runnable;
            getUiHandler().sendMessageDelayed(msg, delay);
        }
    }

    public static void postOnAsync(Runnable runnable) {
        if (runnable != null) {
            // A zero delay still queues the runnable behind messages already due on the worker
            // thread.
            postDelayedOnAsync(runnable, 0);
        }
    }

    public static void postOnUi(Runnable runnable) {
        if (runnable != null) {
            postDelayedOnUi(runnable, 0);
        }
    }
}
