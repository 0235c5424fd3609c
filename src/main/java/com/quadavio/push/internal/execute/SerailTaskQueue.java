/*
 * Keeps pending serial tasks in insertion order, each built from a subscription, with the head of
 * the list treated as the task to run next. getNext only peeks, so the scheduler removes a task
 * explicitly once it is done, and the summed waiting time and the text dump serve logging.
 */
package com.quadavio.push.internal.execute;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * description：串行任务队列
 */
public class SerailTaskQueue {

    private static final String TAG = "SerailTaskQueue";

    /**
     * A LinkedList keeps FIFO order; no locking is added here, so callers sharing the queue have
     * to serialize access themselves.
     */
    private final List<SerialTask> mSerialTasks = new LinkedList<>();

    public void clear() {
        mSerialTasks.clear();
    }

    /**
     * Adds each task's getWaitingTime; e.g. two waiting tasks queued 300 ms and 100 ms ago give
     * 400, and a started task adds only its enqueue-to-start span.
     */
    public long getCurrentWaitingTime() {
        long currentWaitingTime = 0;
        for (SerialTask mainTask : mSerialTasks) {
            currentWaitingTime += mainTask.getWaitingTime();
        }
        return currentWaitingTime;
    }

    public SerialTask getNext() {
        if (mSerialTasks.isEmpty()) {
            return null;
        }
        return mSerialTasks.get(0);
    }

    public int getTaskNum() {
        return mSerialTasks.size();
    }

    public void insertTask(ChannelSubscribeInfo subscribe) {
        if (subscribe == null)
            return;
        SerialTask serialTask = SerialTaskBuilder.getInstance().build(subscribe);
        mSerialTasks.add(serialTask);
        // Stamping after the add also resets the status to WAITING.
        serialTask.recordEnqueueTime();
    }

    public boolean isEmpty() {
        return mSerialTasks.isEmpty();
    }

    public void remove(SerialTask currentTask) {
        mSerialTasks.remove(currentTask);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mSerialTasks.isEmpty()) {
            sb.append(TAG).append("[size=").append("0]");
        } else {
            sb.append(TAG).append("[size=").append(mSerialTasks.size()).append("],");
            sb.append("[list:");
            for (SerialTask item : mSerialTasks) {
                sb.append("serialTask[name=").append(item.name);
                sb.append(",type=").append(item.type);
                sb.append(",id=").append(item.id);
                sb.append(",state=").append(item.status.name());
                sb.append(",runTimes=").append(item.runTimes);
                sb.append("],");
            }
        }
        return sb.toString();
    }

}
