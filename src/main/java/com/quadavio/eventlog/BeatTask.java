/*
 * Sends periodic "#beat" events at randomized intervals and keeps a small status machine so beats
 * can be paused and resumed. The base interval stays 0 until setNextBeatTime accepts the server's
 * value. startBeat only records whether beats are wanted, so the first accepted interval is what
 * starts the loop. Each scheduled run builds the event with EventClass.track and the current
 * global properties, queues it as type 0, then schedules the next run. setMsgSender must be called
 * before the first beat fires, because the run uses msgSender without a null check.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.PropertiesInfo;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BeatTask {
    /**
     * Fallback base interval that getNextBeatTime uses while no server factor is set.
     */
    private static final long BEAT_DEFAULT_INTERVAL_MILLISECONDS = 60 * 1000;
    /**
     * Base interval in milliseconds, where 0 means not yet received; setNextBeatTime writes it
     * only while it is still 0.
     */
    private long NEXT_BEAT_TIME_FACTOR = 0; //随机配置因子

    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    /**
     * 0 is idle, 1 is beating, 2 is stopped with no beat pending, and 3 is stopped after a pending
     * beat was cancelled, with its due time kept in expectedNextBeatTime.
     */
    private int status = 0; // 无心跳状态为0
    private long expectedNextBeatTime = 0; // 记录预计下次心跳的时间,单位:毫秒（ms）

    private ScheduledFuture<?> beatFuture = null; //发送心跳的 线程
    private boolean isOpenBeat = false; // 是否开启心跳
    private PropertiesInfo propertiesInfo;
    private EventSender msgSender;
    private ScheduledFuture<?> beatTimeoutFuture = null;
    private HashMap<String, Object> globeProperties;


    public BeatTask(ScheduledThreadPoolExecutor scheduledThreadPoolExecutor, HashMap<String,Object> globeProperties, PropertiesInfo propertiesInfo) {
        this.scheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
        this.propertiesInfo = propertiesInfo;
        this.globeProperties = globeProperties;
    }

    private void scheduleBeat(long nextDelayMillis) {
        beatFuture = scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (BeatTask.this) {
                    beatFuture = null;
                }

                JSONObject msgJson = EventClass.getInstance().track("#beat", globeProperties,null, propertiesInfo );
                msgSender.addEvent(0, msgJson.toString());

                // Reschedules itself while running, unless stop() ran meanwhile or a later start() began its own beat.
                synchronized (BeatTask.this) {
                    if (status == 1 && beatFuture == null) scheduleBeat(getNextBeatTime());
                }
            }
        }, nextDelayMillis, TimeUnit.MILLISECONDS);

    }

    public  void startBeat(boolean isOpenBeat) {
        this.isOpenBeat = isOpenBeat;
        if (this.isOpenBeat && NEXT_BEAT_TIME_FACTOR != 0) start();
    }


    //调用 start 要确保 NEXT_BEAT_TIME_FACTOR 大于0
    public synchronized void start() {
        long delayMilliseconds = getNextBeatTime();

        if (1 == status) {
            /* do nothing
            早就已经启动了
            */
        } else if (2 == status) {
            // 被暂停过, with no beat pending: it starts over, at once if the interval is known,
            // else when setNextBeatTime brings it
            status = 0;
            if (NEXT_BEAT_TIME_FACTOR != 0) {
                status = 1;
                scheduleBeat(delayMilliseconds);
            }
        } else if (0 == status) {
            // 已就绪，正在等待第一个发送任务
            status = 1;
            scheduleBeat(delayMilliseconds);
        } else {
            // 先失效再生效
            long currentMilliseconds = System.currentTimeMillis();
            // In status 3 the beat resumes with the time left at stop(). For example, stopping
            // with 20000 ms left and resuming 5000 ms later gives a 15000 ms delay; resuming after
            // the due time fires the beat at once.
            if (expectedNextBeatTime > currentMilliseconds) {
                delayMilliseconds = expectedNextBeatTime - currentMilliseconds;
            } else {
                delayMilliseconds = 0;
            }
            status = 1;
            scheduleBeat(delayMilliseconds);
        }

    }


    //调用 stop 要确保 NEXT_BEAT_TIME_FACTOR 大于0
    public synchronized void stop() {
        // There is no pending future either before any start or while a run is executing, because
        // the run clears beatFuture first. Status 2 then also stops that run from rescheduling
        // itself.
        if (beatFuture == null) {
            status = 2;
        } else {
            status = 3;
            expectedNextBeatTime = System.currentTimeMillis()
                + beatFuture.getDelay(TimeUnit.MILLISECONDS);
            beatFuture.cancel(false);
            beatFuture = null;
        }
    }

    //当前全局属性被改变时同步
    public void updateProperties(HashMap<String,Object> globeProperties, PropertiesInfo propertiesInfo) {
        this.globeProperties = globeProperties;
        this.propertiesInfo = propertiesInfo;
    }


    //获取下次 beat 的间隔时间
    private long getNextBeatTime() {
        double dataRandom;
        Random random = new Random();
        // The multiplier is uniform in [0.5, 1.5). The default therefore gives 30000 to 90000 ms,
        // and a factor of 20000 ms gives 10000 to 30000 ms.
        dataRandom = 0.5 + random.nextDouble();
        if (NEXT_BEAT_TIME_FACTOR != 0) {
            return (long) (NEXT_BEAT_TIME_FACTOR * dataRandom);
        } else {
            return (long) (BEAT_DEFAULT_INTERVAL_MILLISECONDS * dataRandom);
        }
    }

    //通过网络请求更新 NEXT_BEAT_TIME_FACTOR
    public void setNextBeatTime(long nextBeatTimeSecond){
        if (NEXT_BEAT_TIME_FACTOR == 0) {
            // The server value is in seconds, so 30 becomes 30000 ms.
            NEXT_BEAT_TIME_FACTOR = nextBeatTimeSecond * 1000;
            if (isOpenBeat) start();
        }
    }

    public void setMsgSender(EventSender msgSender) {
        this.msgSender = msgSender;
    }
}
