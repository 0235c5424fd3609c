/*
 * Static helpers for running Runnables off or on the main thread. postOnAsync and
 * postDelayedOnAsync send them as messages to one lazily started HandlerThread, and postOnUi and
 * postDelayedOnUi send them to a Handler on the main looper; both handlers print and swallow any
 * Throwable a Runnable throws. excuteOnAsync hands work either to a shared bounded thread pool or
 * to a serial executor that feeds the same pool one task at a time. destroy removes queued
 * messages, quits the worker thread and drops both handlers, and the next post creates new ones.
 */
package com.quadavio.bulletin.utils;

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


    private static final class UiHandler extends Handler {
        private static final int MSG_UI_OFFSET = 0;
        private static final int MSG_UI_CALLBACK = 1;

        private UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The offset is 0, so this compares what directly against MSG_UI_CALLBACK.
            switch (msg.what - MSG_UI_OFFSET) {
                case MSG_UI_CALLBACK:
                    // A callback message whose obj is not a Runnable falls through to default and
                    // is ignored.
                    if (msg.obj instanceof Runnable) {
                        Runnable runnable = (Runnable) msg.obj;
                        if (runnable != null) {
                            try {
                                runnable.run();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static final class ThreadHandler extends Handler {
        /**
         * Only messages whose what equals this base plus one are run; any other code is ignored.
         */
        private static final int MSG_WORK_OFFSET = 34952;
        private static final int MSG_WORK_CALLBACK = MSG_WORK_OFFSET + 1;

        private ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WORK_CALLBACK:
                    if (msg.obj instanceof Runnable) {
                        Runnable runnable = (Runnable) msg.obj;
                        if (runnable != null) {
                            try {
                                runnable.run();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    }
                default:
                    break;

            }
        }
    }

    private static UiHandler sUiHandler;
    private static ThreadHandler sThreadHandler;

    /**
     * Only THREAD_SEQUENCE selects the serial executor in excuteOnAsync; any other value,
     * THREAD_PARALLEL included, means the pool.
     */
    public static final int THREAD_PARALLEL = 1;
    public static final int THREAD_SEQUENCE = 2;

    private ThreadUtils() {
    }

    private static HandlerThread sWorkerThread;

    /**
     * 串行执行线程
     */
    private static class SerialExecutor implements Executor {
        /**
         * Each queued task is wrapped so that finishing it, even by throwing, calls scheduleNext
         * and starts the next one.
         */
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        /**
         * Non-null while a task has been handed to the pool and has not finished. execute starts
         * scheduling only when this is null, which keeps one task running at a time.
         */
        Runnable mActiveRunnable;

        @Override
        public synchronized void execute(final Runnable runnable) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (runnable != null) {
                            runnable.run();
                        }
                    } finally {
                        scheduleNext();
                    }
                }
            });

            if (mActiveRunnable == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((mActiveRunnable = mTasks.poll()) != null) {
                try {
                    THREAD_POOL_EXECUTOR.execute(mActiveRunnable);
                } catch (RejectedExecutionException e) {
                    mActiveRunnable = null;
                    throw e;
                }
            }
        }

        private void shutDown() {
            mTasks.clear();
        }
    }


    public static void excuteOnAsync(int threadMode, final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        final Executor executor;
        if (threadMode == THREAD_SEQUENCE) {
            // This replaces the shared default for every caller. The mode of the last call stays
            // in effect; this call still runs on the executor it asked for.
            executor = SERIAL_EXECUTOR;
        } else {
            executor = THREAD_POOL_EXECUTOR;
        }
        sDefaultExecutor = executor;


        if (executor != null) {
            executor.execute(runnable);
        }
    }

    /**
     * 执行完成后清除事件
     */
    public static void destroy() {
        // UI posts use what 0 + 1 = 1, the same code removed here.
        getUiHandler().removeMessages(UiHandler.MSG_UI_CALLBACK);

        getThreadHandler().removeMessages(ThreadHandler.MSG_WORK_CALLBACK);
        // A null token removes every remaining message and callback on the worker handler.
        getThreadHandler().removeCallbacksAndMessages(null);
        synchronized (ThreadUtils.class) {
            if (sWorkerThread != null) {
                // quitSafely lets messages that are already due run before the looper stops; later
                // delayed ones are dropped.
                sWorkerThread.quitSafely();
            }
            if (sThreadHandler != null) {
                sThreadHandler = null;
            }
            if (sUiHandler != null) {
                sUiHandler = null;
            }
        }
    }

    /**
     * Lazily starts the worker thread under the class lock. getLooper blocks until the thread's
     * looper exists, so the handler is built on a live looper.
     */
    private static ThreadHandler getThreadHandler() {
        synchronized (ThreadUtils.class) {
            if (sThreadHandler == null) {
                sWorkerThread = new HandlerThread(TAG);
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                sWorkerThread.start();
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

    public static void postDelayedOnAsync(Runnable runnable, final long delayMills) {
        if (runnable != null) {
            // obtainMessage takes a pooled Message. The Runnable rides in obj and is run by
            // ThreadHandler once delayMills have passed.
            Message message = getThreadHandler().obtainMessage(ThreadHandler.MSG_WORK_CALLBACK);
            message.obj = runnable;
            getThreadHandler().sendMessageDelayed(message, delayMills);
        }
    }

    public static void postDelayedOnUi(Runnable runnable, final long delayMills) {
        if (runnable != null) {
            Message message = getUiHandler().obtainMessage(UiHandler.MSG_UI_OFFSET + UiHandler.MSG_UI_CALLBACK);
            message.obj = runnable;
            getUiHandler().sendMessageDelayed(message, delayMills);
        }
    }

    public static void postOnAsync(Runnable runnable) {
        if (runnable != null) {
            // A zero delay still queues behind messages already due on the worker thread.
            ThreadUtils.postDelayedOnAsync(runnable, 0);
        }

    }

    public static void postOnUi(Runnable runnable) {
        if (runnable != null) {
            ThreadUtils.postDelayedOnUi(runnable, 0);
        }
    }

    // At least 2 and at most 4 threads in the core pool,
    // preferring 1 less than the CPU count
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 CPUs, min(7, 4) gives 4 core threads and 17 at most; with 2 CPUs, max(2, 1) gives 2
     * core threads and 5 at most.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded queue: threads beyond the core count start only once 128 tasks are waiting, and
     * execute throws RejectedExecutionException when threads are at the maximum and the queue is
     * full.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * 串行队列
     */
    private static SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    /**
     * parallel ThreadPool
     */
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }


}
