/*
 * Runs three independent 60-second countdowns, one each for login and for auth codes sent to one's
 * own or another phone. Each reports progress to a Handler supplied by the caller. Callers must
 * first register a Handler with the matching set method, which lazily builds the
 * CountDownTimerUtils. The matching start method then submits a runnable to the shared pool, and
 * that runnable prepares a Looper, starts the timer and loops. Callbacks send what=1 with the
 * remaining milliseconds on each tick and what=2 on finish, then quit the looper. A volatile flag
 * per countdown blocks a second start while one is running.
 */
package com.quadavio.platform.hgsdk.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountDownTimerTool {

    /**
     * Receives the countdown's progress from CountDownTimerUtils. onTick gets the milliseconds
     * still remaining, and onFinish is called once when the countdown ends.
     */
    public interface CountDownTimerCallback{

        void onTick(long millisUntilFinished);


        void onFinish();

    }

    /**
     * Adapts Android's CountDownTimer to the callback interface, so the tool's three countdowns
     * can share one timer class. A null callback turns both events into no-ops.
     */
    public static class CountDownTimerUtils extends CountDownTimer {

        private CountDownTimerCallback mCountDownTimerCallback;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountDownTimerUtils(long millisInFuture, long countDownInterval, CountDownTimerCallback callback) {
            super(millisInFuture, countDownInterval);
            this.mCountDownTimerCallback = callback;

        }

        @Override
        public void onFinish() {
            if(null != mCountDownTimerCallback){
                mCountDownTimerCallback.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(null != mCountDownTimerCallback){
                mCountDownTimerCallback.onTick(millisUntilFinished);
            }
        }
    }

    private static CountDownTimerTool s_Instance = new CountDownTimerTool();

    public static synchronized CountDownTimerTool getInstance() {
        return s_Instance;
    }

    /**
     * Three fixed threads, one per countdown runnable. Each runnable ends in Looper.loop(), which
     * returns once that countdown finishes and quits the looper, so a started countdown keeps its
     * thread until it finishes. Any further task waits in the unbounded queue.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * The caller-supplied target for login countdown messages. If it is null, ticks and finish are
     * not reported, but the flag and looper are still updated.
     */
    private Handler loginAuthCodeCountDownHandler;

    private CountDownTimerUtils loginCountDownTimerUtils;

    private volatile boolean isLoginCounting = false;

    private volatile Looper loginLooper;

    public void setLoginCountDownHandler(Handler loginAuthCodeCountDownHandler) {
        if (null == loginCountDownTimerUtils) {
            // Built only on the first call, with 60050 ms in total and 1000 ms between ticks,
            // about sixty one-second ticks. Later calls keep the same timer and only replace the
            // Handler.
            loginCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, loginCountDownTimerCallback);
        }
        this.loginAuthCodeCountDownHandler = loginAuthCodeCountDownHandler;
    }

    private Runnable loginCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // prepare() must come before loop(). From loop() on, this pool thread is blocked
            // until onFinish quits the looper. A reused pool thread keeps its earlier looper.
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            // Stored so onFinish, which runs in the callback, can quit exactly the looper this
            // thread is blocked in.
            loginLooper = Looper.myLooper();
            // The timer comes from setLoginCountDownHandler, so that method must have run before
            // startLoginCount submits this runnable.
            loginCountDownTimerUtils.start();
            Looper.loop();
        }
    };

    private CountDownTimerCallback loginCountDownTimerCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            // The flag turns true when startLoginCount runs and false again on finish.
            // startLoginCount checks it, so calls made while a countdown runs are ignored.
            isLoginCounting = true;
            Message message = new Message();
            message.what = 1;
            // The remaining time is boxed as a Long in obj, so receivers cast obj to Long when
            // handling what=1.
            message.obj = millisUntilFinished;
            if (null != loginAuthCodeCountDownHandler) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            // Cleared before the looper quits and the finish message is sent, so a startLoginCount
            // made in response to what=2 is accepted.
            isLoginCounting = false;
            if (null != loginLooper) {
                loginLooper.quit();
            }
            Message message = new Message();
            message.what = 2;
            if (null != loginAuthCodeCountDownHandler) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }
    };

    private CountDownTimerUtils sendSelfPhoneCountDownTimerUtils;

    private Handler selfPhoneAuthCodeHandler;

    private volatile boolean isSelfPhoneCounting = false;

    private volatile Looper selfPhoneLooper;

    public void setSelfPhoneAuthCodeHandler(Handler handler) {
        if (null == sendSelfPhoneCountDownTimerUtils) {
            // Same 60050 ms total and 1000 ms interval as the login timer, created once and reused
            // across starts.
            sendSelfPhoneCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, sendSelfPhoneAuthCodeCountDownCallback);
        }
        this.selfPhoneAuthCodeHandler = handler;
    }

    private Runnable sendSelfPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            selfPhoneLooper = Looper.myLooper();
            sendSelfPhoneCountDownTimerUtils.start();
            Looper.loop();
        }
    };


    private CountDownTimerCallback sendSelfPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Re-asserts the flag on every tick, as the login callback does for its own countdown.
            isSelfPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (null != selfPhoneAuthCodeHandler) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            // Clearing the flag and quitting selfPhoneLooper lets the pool thread return from
            // Looper.loop so it can take queued work.
            isSelfPhoneCounting = false;
            if (null != selfPhoneLooper) {
                selfPhoneLooper.quit();
            }
            Message message = new Message();
            message.what = 2;
            if (null != selfPhoneAuthCodeHandler) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    private CountDownTimerUtils sendOtherPhoneCountDownTimerUtils;

    private Handler otherPhoneAuthCodeHandler;

    private volatile boolean isOtherPhoneCounting = false;

    private volatile Looper otherPhoneLooper;

    public void setOtherPhoneAuthCodeHandler(Handler handler) {
        if (null == sendOtherPhoneCountDownTimerUtils) {
            // Third independent countdown with the same 60050 ms and 1000 ms settings and its own
            // handler, flag and looper.
            sendOtherPhoneCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, sendOtherPhoneAuthCodeCountDownCallback);
        }
        this.otherPhoneAuthCodeHandler = handler;
    }

    private Runnable sendOtherPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            otherPhoneLooper = Looper.myLooper();
            sendOtherPhoneCountDownTimerUtils.start();
            Looper.loop();
        }
    };


    private CountDownTimerCallback sendOtherPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            isOtherPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (null != otherPhoneAuthCodeHandler) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isOtherPhoneCounting = false;
            if (null != otherPhoneLooper) {
                otherPhoneLooper.quit();
            }
            Message message = new Message();
            message.what = 2;
            if (null != otherPhoneAuthCodeHandler) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    /**
     * Synchronized together with the flag check, so two concurrent calls cannot both see false and
     * submit the runnable twice.
     */
    public synchronized void startLoginCount() {
        if (!isLoginCounting) {
            // Set before execute, so repeat calls are ignored even before the first tick arrives.
            isLoginCounting = true;
            threadPoolExecutor.execute(loginCountDownRunnable);
        }
    }

    public synchronized void startSelfPhoneAuthCodeCount() {
        if (!isSelfPhoneCounting) {
            isSelfPhoneCounting = true;
            threadPoolExecutor.execute(sendSelfPhoneAuthCodeCountRunnable);
        }
    }

    /**
     * Uses the same pool as the other two starts. If all three countdowns run at once, each holds
     * one of the three threads until it finishes.
     */
    public synchronized void startOtherPhoneAuthCodeCount() {
        if (!isOtherPhoneCounting) {
            isOtherPhoneCounting = true;
            threadPoolExecutor.execute(sendOtherPhoneAuthCodeCountRunnable);
        }
    }
}
