/*
 * Runs the minor play-time check. A scheduled task posts a message every five seconds. The handler
 * then asks ServerTimeTool for the server time and shows the anti-addiction alert to a minor user
 * outside the configured allowed hours. startTime and stopTime own the scheduler, while
 * startCollect, stopCollect and clean flip the shared onPause flag. Ticks keep arriving while
 * paused but do nothing, so both startTime and startCollect are needed for checks to happen.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.os.Handler;
import android.os.Message;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UnderAgeManager {

    private static String TAG = "UnderAgeManager";
    private  void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    private static UnderAgeManager s_Instance = new UnderAgeManager();

    public static synchronized UnderAgeManager getInstance() {
        return s_Instance;
    }

    public UnderAgeManager() {

    }

    /**
     * Starts true, so scheduled ticks are ignored until startCollect runs.
     */
    private boolean onPause = true;
    private ScheduledExecutorService checkService;
    private ScheduledFuture<?> checkFuture;
    /**
     * A Handler built without an explicit Looper handles messages on the Looper of the thread that
     * constructs this instance, which happens during class initialization.
     */
    private CheckTimeHandler handler = new CheckTimeHandler();
    /**
     * Despite its name the value is in milliseconds: 5 * 1000 = 5000 ms, matching the
     * TimeUnit.MILLISECONDS used when scheduling.
     */
    private final int CHECK_TIME_SECOND = 5 * 1000; // 检查间隔5秒钟

    public void clean() {
        onPause = true;
    }

    public void startCollect() {
        log("UnderAgeManager startCollect");
        onPause = false;
        HashMap<String, Object> attributes = new HashMap<>();
        EventLogManager.getInstance().track("hg_c_antiAddiction_start", attributes, "client");
        if (SDKState.State == 4) {//当处于登录状态才执行
            // loginOut runs on its own thread rather than the caller's; startCollect passes 1 and
            // stopCollect passes 0.
            Thread loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginAction.getInstance().loginOut(1);
                }
            });
            loginThread.start();
        }

    }

    public void startTime() {
        log("UnderAgeManager startTime");
        // Any earlier scheduler and task are torn down first, so calling startTime twice leaves
        // just one repeating task.
        if (checkService != null) {
            checkService.shutdown();
            checkService = null;
        }
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        checkService = Executors.newScheduledThreadPool(2);

        // An initial delay of 0 runs the first check immediately; the task only posts a message,
        // which moves the actual check onto the handler's thread.
        checkFuture = checkService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }, 0, CHECK_TIME_SECOND, TimeUnit.MILLISECONDS);
    }

    public void stopCollect() {
        onPause = true;
        log("UnderAgeManager stopCollect");
        HashMap<String, Object> attributes = new HashMap<>();
        EventLogManager.getInstance().track("hg_c_antiAddiction_pause", attributes, "client");
        if (SDKState.State == 4) {//当处于登录状态才执行
            Thread loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginAction.getInstance().loginOut(0);
                }
            });
            loginThread.start();
        }
    }

    public void stopTime() {
        log("UnderAgeManager stopTime");
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdown();
            checkService = null;
        }
    }

    private static class CheckTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ULog.i("CheckTimeHandler", "UnderAgeManager CheckTimeHandler:" + UnderAgeManager.getInstance().onPause);
            // The handler is static and reads the singleton's onPause, not the flag of whichever
            // instance scheduled it.
            if (!UnderAgeManager.getInstance().onPause) {
                ServerTimeTool.getInstance().checkRequestTime(new HGSDKCallback() {
                    @Override
                    public void result(int code, String msg) {
                        ULog.i("CheckTimeHandler", "checkRequestTime:" + code + " msg " + msg);
                        // onPause is checked again after the server time request returns, so a
                        // pause that arrives during the request still suppresses the alert.
                        if (!UnderAgeManager.getInstance().onPause) {
                            // Server time is parsed as seconds and multiplied by 1000 for Date; a
                            // non-numeric value throws NumberFormatException inside this callback.
                            Date now = new Date(Long.parseLong(ServerTimeTool.getInstance().getServerTime()) * 1000L);
                            SimpleDateFormat dateFormat6 = new SimpleDateFormat("HH", Locale.CHINA);
                            dateFormat6.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                            String strTh = dateFormat6.format(now);
                            int iTh = Integer.parseInt(strTh);
                            // The start bound is inclusive and the end exclusive: with start 8 and
                            // end 22, hour 21 passes while hours 7 and 22 trigger the alert for a
                            // minor.
                            if (iTh < SDKConfig.getInstance().getMinorPeriodStart() || iTh >= SDKConfig.getInstance().getMinorPeriodEnd()) {//禁止游戏
                                if (UserConfig.getInstance().getUserInfo().isMinor) {
                                    ModuleManagement.getInstance().showAntiAddictionAlert();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}
