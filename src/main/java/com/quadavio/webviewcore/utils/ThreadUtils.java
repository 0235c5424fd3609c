/*
 * Runs Runnables in three ways: on the main thread, on one worker HandlerThread, or on a shared
 * thread pool either in parallel or one at a time. The two handlers are created on first use under
 * the class lock. Each wraps the runnable in a Message whose what code picks the handler that runs
 * it, and catches anything the task throws so its looper keeps going. destroy() drops pending
 * messages, quits the worker thread and nulls both handlers, so the next post builds them again.
 */
package com.quadavio.webviewcore.utils;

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

public class ThreadUtils {
    public static final String TAG = "ThreadUtils";

    public static final int THREAD_PARALLEL = 1;//正常类型，多线程运行
    public static final int THREAD_SEQUENCE = 2;//顺序执行，一一运行，保证先后

    /**
     * The offsets keep UI and worker message codes apart, and each handler acts only on messages
     * carrying its own code.
     */
    private static final int MSG_UI_OFFSET = 0;
    private static final int MSG_WORK_OFFSET = 34952;
    private static final int MSG_UI_CALLBACK = MSG_UI_OFFSET + 1;
    private static final int MSG_WORK_CALLBACK = MSG_WORK_OFFSET + 1;

    private static HandlerThread sWorkerThread;
    private static ThreadHandler sThreadHandler;
    private static UiHandler sUiHandler;

    private static class UiHandler extends Handler {//默认主线程执行handler

        private UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code, or whose obj is not a Runnable, are ignored.
            if (msg.what == MSG_UI_CALLBACK && msg.obj instanceof Runnable) {

                Runnable runnable = (Runnable) msg.obj;
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    private static class ThreadHandler extends Handler {//非主线程handler

        private ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WORK_CALLBACK && msg.obj instanceof Runnable) {

                Runnable runnable = (Runnable) msg.obj;
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    public static void destroy() {
        getUiHandler().removeMessages(MSG_UI_CALLBACK);
        // Messages are removed by code first; removeCallbacksAndMessages(null) then clears
        // everything else queued on the worker, including plain posted callbacks.
        getThreadHandler().removeMessages(MSG_WORK_CALLBACK);
        getThreadHandler().removeCallbacksAndMessages(null);

        synchronized (ThreadUtils.class) {
            if (sWorkerThread != null) {
                sWorkerThread.quitSafely();
            }
            if (sThreadHandler != null) {
                // Nulling the handler makes getThreadHandler() start a fresh worker thread on the
                // next post.
                sThreadHandler = null;
            }
            if (sUiHandler != null) {
                sUiHandler = null;
            }
        }
    }

    private ThreadUtils() {
        /*不允许实例化*/
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is kept between 2 and 4, for example 8 CPUs give min(7, 4) = 4 and 2 CPUs give
     * min(1, 4) = 1, raised to 2; the maximum for 8 CPUs is 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Thread names are numbered from 1 upward across the pool's life.
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded at 128, so the pool grows past its core size only when this queue is full, and
     * beyond the maximum size execute() throws RejectedExecutionException.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);
    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    private static SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Core threads also exit after 30 idle seconds, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }
    /**
     * 开启异步线程
     *
     * @param type
     * @param runnable
     */
    public static void excuteOnAsync(int type, Runnable runnable) {
        if (runnable == null) return ;

        Executor executor;
        // Any type other than THREAD_SEQUENCE, including unknown values, goes to the parallel
        // pool.
        if (type == THREAD_SEQUENCE) {
            executor = SERIAL_EXECUTOR;
        } else {
            executor = THREAD_POOL_EXECUTOR;
        }
        sDefaultExecutor = executor;
        if (executor != null) {
            // A pool rejection propagates to the caller here, while SerialExecutor catches its
            // own.
            executor.execute(runnable);
        }
    }

    private static ThreadHandler getThreadHandler() {
        synchronized (ThreadUtils.class) {
            if (sThreadHandler == null) {
                sWorkerThread = new HandlerThread(TAG);
                // Created under the class lock so concurrent first callers share one worker
                // thread.
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                sWorkerThread.start();
                // HandlerThread.getLooper() blocks until the started thread has prepared its
                // looper, so the handler is never bound to a null looper.
                sThreadHandler = new ThreadHandler(sWorkerThread.getLooper());
            }
            return sThreadHandler;
        }
    }

    private static Handler getUiHandler() {
        synchronized (ThreadUtils.class) {
            if (sUiHandler == null) {
                sUiHandler = new UiHandler();
            }
            return sUiHandler;
        }
    }

    public static void postDelayedOnAsync(Runnable runnable, long delayMillis) {
        if (runnable == null) return;

        // The delay is measured in uptime milliseconds from now; a delay of 0 queues the task
        // behind messages already due.
        Message msg = getThreadHandler().obtainMessage(MSG_WORK_CALLBACK);
        msg.obj = runnable;
        getThreadHandler().sendMessageDelayed(msg, delayMillis);
    }

    public static void postDelayedOnUi(Runnable runnable, long delayMillis) {
        if (runnable == null) return;

        Message msg = getUiHandler().obtainMessage(MSG_UI_CALLBACK);
        msg.obj = runnable;
        getUiHandler().sendMessageDelayed(msg, delayMillis);
    }

    public static void postOnAsync(Runnable runnable) {
        if (runnable == null) return;

        postDelayedOnAsync(runnable, 0);
    }

    public static void postOnUi(Runnable runnable) {
        if (runnable == null) return;
        postDelayedOnUi(runnable, 0);
    }

    /**
     * Runs tasks one at a time on pool threads. Each task is wrapped so that its finally block
     * schedules the next one, and mActive is non-null while a task is in flight. Successive tasks
     * may run on different threads, but never overlap.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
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
            // The chain is started only when idle; otherwise the running task's finally block
            // picks this one up.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // When the deque is empty, poll() leaves mActive null, so the next execute() restarts
            // the chain.
            if ((mActive = mTasks.poll()) != null) {//顺序执行一一开启线程任务
                try {
                    THREAD_POOL_EXECUTOR.execute(mActive);
                } catch (RejectedExecutionException e) {
                    // Keep the task at the head and let the next execute() restart the chain.
                    mTasks.addFirst(mActive);
                    mActive = null;
                }
            }
        }

        /**
         * Only pending tasks are dropped; a task already handed to the pool still runs.
         */
        private void shutDown() {
            mTasks.clear();
        }
    }
}
