/*
 * Runs queued subscription tasks one at a time on a single-thread executor. buildAndScheduleTask
 * enqueues each waiting subscription and starts the queue head; that task stays at the head until
 * updateAndScheduleTask receives its traceId and removes it, and then the next head is started.
 * After a task's send finishes, a delayed check on the UI thread reports a response timeout unless
 * setTaskResponseComplete has marked it replied. A head task is submitted at most twice before
 * scheduleTask drops it.
 */
package com.quadavio.push.internal.execute;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeQueue;
import com.quadavio.push.internal.subscribe.RequestState;
import com.quadavio.nativebridge.utils.ThreadExecutor;
import com.quadavio.nativebridge.utils.ULog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * description：串行任务调度器<br>
 */
public class SerialTaskScheduler  {

    protected static final boolean DEBUG = false;
    private static final String TAG = "SerialTaskScheduler";
    /**
     * 最大任务的执行次数；<br>
     */
    private static final int MAX_RUN_NUM = 2;
    /**
     * 最大工作线程数;<br>
     * 默认为SERIAL_MAX_THREAD_NUM；<br>
     */
    private static final int SERIAL_MAX_THREAD_NUM = 1;
    /**
     * 默认的任务响应超时时间；<br>
     */
    private static final int DEFAULT_TASK_EXECUTE_TIMEOUT = 10 * 1000;
    /**
     * 线程池相关的成员变量<br>
     */
    public static long EXECUTOR_CONFIG_KEEP_ALIVE_TIME = 1000;
    /**
     * 用于定制线程池优先级的成员变量<br>
     */
    public static int EXECUTOR_CONFIG_THREAD_PRIORITY_IMMEDIATE = 9;

    /**
     * 最大工作线程数<br>
     */
    protected int maxThreadNum;
    /**
     * 串行任务队列<br>
     */
    private final SerailTaskQueue mSerialTaskQueue = new SerailTaskQueue();
    /**
     * 串行队列的调度器运行状态<br>
     * true=运行;<br>
     * false=不运行;<br>
     * 队列中没有可执行的任务时，置false;<br>
     */
    private boolean isRunning = false;
    /**
     * 执行任务的单线程线程池<br>
     */
    protected ThreadPoolExecutor mExecutor;

    /**
     * 当前任务&任务执行回调<br>
     */
    private OnScheduleTaskCallback mOnScheduleTaskCallback;
    /**
     * The task last handed to the executor; reply and update handling compare their traceId with
     * it, and it stays null until scheduleTask first finds a task.
     */
    private SerialTask mCurrentTask;


    /**
     * Core and maximum size are both one over an unbounded queue, so submitted tasks run strictly
     * one after another on one worker.
     */
    public SerialTaskScheduler() {
        this.mExecutor = new ThreadPoolExecutor(
                1,
                SERIAL_MAX_THREAD_NUM,
                EXECUTOR_CONFIG_KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Returns false for null or an already-replied task. Otherwise it reports a timeout once
     * DEFAULT_TASK_EXECUTE_TIMEOUT has passed since the task's completion time.
     */
    private boolean checkTaskResponseTimeOut(final SerialTask currentTask) {
        if (currentTask == null || currentTask.status == SerialTask.Status.RESPONSE_COMPLETE)
            return false;
        long curTime = SystemClock.elapsedRealtime();
        long completeTime = currentTask.getTimeOnComplete();
        // E.g. completed at 5000 and checked at 15000 gives 10000, which equals the limit and
        // counts as a timeout.
        long taskResponseTime = curTime - completeTime;
        ULog.d(TAG, "checkTaskResponseTimeOut():completeTime=" + completeTime + ",taskResponseTime=" + taskResponseTime);
        if (taskResponseTime >= DEFAULT_TASK_EXECUTE_TIMEOUT) {
            return true;
        }
        return false;
    }

    private synchronized boolean execute(final SerialTask serialTask) {
        // Both callbacks run on the executor thread around SerialTask.run: before stamps the
        // start, after stamps completion and arms the timeout check.
        serialTask.setSerialTaskCallback(new SerialTask.SerialTaskCallback() {

            @Override
            public void afterExecuteTask() {
                onTaskEnd(serialTask);
                // 防止start后一直没收到reply，导致任务永远不能结束的问题；<br>
                // 只有在mCurrentTask执行完成后，开始检测mCurrentTask的reply是否完成；<br>
                ULog.e(TAG, "execute():after: Task[" + serialTask.getTag() + "]: trigger server response timeout check...");
                // Armed only after the send has finished, so the ten seconds count from completion
                // rather than from enqueue or start.
                ThreadExecutor.postDelayedOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // 从发送消息到收到reply约定10秒时间；<br>
                        if (checkTaskResponseTimeOut(serialTask)) {
                            ULog.e(TAG, "execute():after: Task[" + serialTask.getTag() + "] server response timeout!");
                            if (mOnScheduleTaskCallback != null) {
                                mOnScheduleTaskCallback.onTaskResponseTimeOut(serialTask);
                            }
                        }
                    }
                }, DEFAULT_TASK_EXECUTE_TIMEOUT);
            }

            @Override
            public void beforeExecuteTask() {
                onTaskBegin(serialTask);
            }

        });
        // Submission always reports true; scheduleTask counts a run only when this returns true.
        mExecutor.execute(serialTask);
        return true;
    }

    private synchronized SerialTask getCurrentWorkingTask() {
        if (mSerialTaskQueue.isEmpty()) {
            return null;
        }
        return mSerialTaskQueue.getNext();
    }

    private synchronized boolean isTaskRunning(SerialTask task) {
        if (task == null)
            return false;
        return task.status == SerialTask.Status.RUNNING;
    }

    private synchronized boolean isTaskWaiting(SerialTask task) {
        if (task == null)
            return false;
        return task.status == SerialTask.Status.WAITING;
    }

    private void setTreadPriorityAndName(SerialTask task) {
        task.getPriority();

        // Runs on the executor thread through onTaskBegin, so it renames and reprioritizes the
        // worker itself with the task name.
        Thread thread = Thread.currentThread();
        thread.setPriority(EXECUTOR_CONFIG_THREAD_PRIORITY_IMMEDIATE);
        thread.setName(task.getName());
    }

    protected boolean available() {
        return true;
    }

    /**
     * Only subscriptions in STATE_WAITING are queued; scheduleTask runs even when none were added,
     * starting whatever is already at the head.
     */
    public synchronized void buildAndScheduleTask(ChannelSubscribeQueue subscribeQueue) {
        ULog.d(TAG, "buildAndScheduleTask()");
        if (subscribeQueue == null) {
            return;
        }
        List<ChannelSubscribeInfo> list = subscribeQueue.getList();
        if(list != null && !list.isEmpty()){
            for (ChannelSubscribeInfo subscribe : list) {
                if (subscribe.state == RequestState.STATE_WAITING) {
                    insertTask(subscribe);
                }
            }
        }
        ULog.d(TAG, "buildAndScheduleTask():after:" + mSerialTaskQueue.toString());
        scheduleTask();
    }

    public synchronized void clearAllTask() {
        ULog.d(TAG, "clearAllTask()");
        mSerialTaskQueue.clear();
    }

    public synchronized void insertTask(ChannelSubscribeInfo subscribe) {
        // Logging dereferences subscribe, so null must not reach here even though the queue's own
        // insertTask accepts null.
        ULog.d(TAG, "insertTask():subscribe[" + subscribe.getKey() + ",requestType=" + subscribe.requestType.type + "]");
        mSerialTaskQueue.insertTask(subscribe);
    }

    /**
     * Idle means an empty queue, not that nothing is executing; a finished task stays queued until
     * its traceId removes it.
     */
    public boolean isIdle() {
        return mSerialTaskQueue.isEmpty();
    }

    /**
     * Set true on entry to scheduleTask and cleared only when the queue turns out empty, so it
     * stays true between tasks.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Runs on the worker thread before the send; switching to RUNNING here freezes the task's
     * waiting time at this moment.
     */
    protected synchronized void onTaskBegin(SerialTask serialTask) {
        serialTask.recordExecuteTime();
        setTreadPriorityAndName(serialTask);
        if (mOnScheduleTaskCallback != null) {
            mOnScheduleTaskCallback.onTaskBegin(serialTask);
        }
    }

    protected synchronized void onTaskEnd(final SerialTask serialTask) {
        // Completion is stamped on the worker thread before the listener is posted to the UI
        // thread.
        serialTask.recordCompleteTime();
        ThreadExecutor.postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mOnScheduleTaskCallback != null) {
                    mOnScheduleTaskCallback.onTaskEnd(serialTask);
                }
            }
        });
    }

    public void release() {
        if (mSerialTaskQueue != null) {
            mSerialTaskQueue.clear();
        }
        if(mExecutor != null){
            // After shutdown the executor accepts no new tasks, and execute then throws
            // RejectedExecutionException under the default policy.
            mExecutor.shutdown();
        }
    }

    /**
     * Starts from the head again instead of advancing, so one task reruns until it is removed.
     * Only the first head is tested against MAX_RUN_NUM: e.g. a head with runTimes 2 is dropped
     * and the following task starts whatever its own count.
     */
    public boolean scheduleTask() {
        this.isRunning = true;
        ULog.d(TAG, "scheduleTask():before:" + mSerialTaskQueue.toString());
        SerialTask next = mSerialTaskQueue.getNext();
        if (next == null) {
            this.isRunning = false;
            ULog.e(TAG, "scheduleTask():SerialTaskQueue is empty! no task need to execute, end!");
            return false;
        }
        if(next.runTimes >= MAX_RUN_NUM){
            ULog.e(TAG, "scheduleTask():prepareTask[" + mCurrentTask.getTag() + "] run times >="+MAX_RUN_NUM+", remove task!");
            mSerialTaskQueue.remove(next);
            next = mSerialTaskQueue.getNext();
            if(next == null){
                this.isRunning = false;
                ULog.e(TAG, "scheduleTask():SerialTaskQueue is empty! no task need to execute, end!");
                return false;
            }
        }
        this.mCurrentTask = next;
        ULog.d(TAG, "scheduleTask():excute curTask[" + mCurrentTask.getTag() + "],run Times="+mCurrentTask.runTimes);
        if (execute(mCurrentTask)) {
            // Counted after submission, so a task started twice reaches 2 and is dropped on the
            // next call.
            mCurrentTask.runTimes++;
            return true;
        }
        return false;
    }


    public void setOnScheduleTaskCallback(OnScheduleTaskCallback callback) {
        this.mOnScheduleTaskCallback = callback;
    }

    /**
     * 接收到reply时，设置为<br>
     * {@link SerialTask.Status#RESPONSE_COMPLETE};<br>
     */
    public void setTaskResponseComplete(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            ULog.e(TAG, "setTaskResponseComplete():traceId is null!");
            return;
        }
        // Only the current task can be marked, which keeps its pending timeout check from firing;
        // a reply with any other traceId is ignored.
        if (!TextUtils.isEmpty(mCurrentTask.getSubscribe().traceId)
                && TextUtils.equals(mCurrentTask.getSubscribe().traceId, traceId)) {
            ULog.e(TAG, "setTaskResponseComplete():traceId=" + traceId + "currentTask[" + mCurrentTask.getTag() + "]'status = SerialTask.Status.RESPONSE_COMPLETE!");
            mCurrentTask.status = SerialTask.Status.RESPONSE_COMPLETE;
        }
    }

    /**
     * A matching traceId removes the current task from the head so the next one starts; an empty
     * or different traceId leaves the queue alone, and the current head is rerun if its count
     * allows.
     */
    public synchronized void updateAndScheduleTask(String traceId) {
        ULog.d(TAG, "updateAndScheduleTask():before:" + mSerialTaskQueue.toString());
        if (!TextUtils.isEmpty(traceId)) {
            ULog.d(TAG, "updateAndScheduleTask():traceId=" + traceId);
            ULog.d(TAG, "updateAndScheduleTask():mCurrentTask.traceId=" + traceId);
            if (!TextUtils.isEmpty(mCurrentTask.getSubscribe().traceId)
                    && TextUtils.equals(mCurrentTask.getSubscribe().traceId, traceId)) {
                ULog.e(TAG, "updateAndScheduleTask():remove mCurrentTask[traceId=" + traceId + "]!");
                mSerialTaskQueue.remove(mCurrentTask);
            }
        }
        ULog.d(TAG, "updateAndScheduleTask():after:" + mSerialTaskQueue.toString());
        this.scheduleTask();
    }

    public interface OnScheduleTaskCallback {
        public void onTaskBegin(SerialTask task);

        public void onTaskEnd(SerialTask task);

        public void onTaskResponseTimeOut(SerialTask task);
    }

}
