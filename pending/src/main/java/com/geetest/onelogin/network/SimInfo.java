/*
 * Reads the SIM operator code from TelephonyManager and maps it to a one-character type code,
 * using one shared instance that holds the application context.
 */
package com.geetest.onelogin.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Sim 卡信息
 *
 */
public class SimInfo {
    private static SimInfo instance;
    private final Context context;

    /**
     * Stores the application context rather than the caller's, so the shared instance does not
     * keep the caller's context alive.
     */
    private SimInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; contexts passed in later calls are ignored.
     */
    public static SimInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SimInfo(context);
        }
        return instance;
    }

    private String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when no TelephonyManager is available, which mapOperatorCode
        // turns into "0".
        return telephonyManager == null ? "" : telephonyManager.getSimOperator();
    }

    @SuppressLint({"MissingPermission", "HardwareIds", "WrongConstant"})
    public String getOperatorType() {
        String simOperator = getSimOperator();
        return mapOperatorCode(simOperator);
    }

    /**
     * Maps the listed operator codes to "1", "2" or "3" and logs the group's label. Any other
     * value, including an empty string, gives "0".
     */
    private String mapOperatorCode(String simOperator) {
        String operatorType = "0";
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                operatorType = "1";
                LogUtil.info("Geetest_OneLogin", "中国移动");
                break;
            case "46001":
            case "46006":
            case "46009":
                operatorType = "2";
                LogUtil.info("Geetest_OneLogin", "中国联通");
                break;
            case "46003":
            case "46005":
            case "46011":
                operatorType = "3";
                LogUtil.info("Geetest_OneLogin", "中国电信");
                break;
        }
        return operatorType;
    }

    /**
     * Returns the raw operator code with its mapped type, e.g. "46001" gives {"46001", "2"}. The
     * operator is read once, so both entries come from the same value.
     */
    public String[] getSimInfo() {
        String simOperator = getSimOperator();
        return new String[]{simOperator, mapOperatorCode(simOperator)};
    }


}
