/*
 * Holds process-wide SDK configuration in one instance that is created when the class is
 * initialized and reached through getInstance. It covers feature switches, app and third-party
 * identifiers, page URLs, intervals and durations kept as strings, and payment method arrays.
 * Callers fill it through setters and read it through getters, with no validation. Two members do
 * more. The scan-app list is parsed from JSON by NewApi. The unbind-grant flag is stored through
 * Utils.PreferencesTools and read back with a Context. Separate public static fields carry
 * minor-order and payment state shared across the process, outside the instance.
 */
package com.quadavio.platform.hgsdk.contants;

import android.content.Context;

import com.quadavio.platform.hgsdk.http.business.NewApi;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SDKConfig {
    /**
     * Built when the class is initialized and never reassigned here, so getInstance always returns
     * this same non-null object.
     */
    private static SDKConfig s_Instance = new SDKConfig();
    private boolean enableGuest = false;
    private boolean enablePayment = false;
    private boolean enableAuthentication = false;
    private boolean enableAntiAddiction = false;
    private boolean enableAutoLogin = false;
    /**
     * The string settings from here start empty rather than null, so their getters give an empty
     * string until a setter runs.
     */
    private String wechatAppId = "";
    private String aliPayAppId = "";
    private String oneLoginAppId = "";
    private String countingInterval = "";
    private String uploadInterval = "";
    private String minorWeekDayDuration = "";
    private String minorHolidayDuration = "";
    private String guestDuration = "";
    private String userAgreementUrl = "";
    private String userPrivacyUrl = "";
    private String unbindUrl = "";
    private String childPrivacyUrl = "";
    private String customerServiceUrl = "";
    private String accountUrl = "";
    /**
     * appCode, appName and appAmount have no initializer, so their getters return null until set.
     * appAmount is kept as text, not a number.
     */
    private String appCode;
    private String appName;
    private String appAmount;
    private String gameUrl = "";
    private String updateOverview = "";
    /**
     * Both arrays start empty rather than null. Getters hand out the stored array itself, so a
     * caller that edits it changes the shared configuration.
     */
    private JSONArray payment = new JSONArray();
    private JSONArray appPayment = new JSONArray();
    private boolean enablePaidApp = false;
    private boolean enableScanLogin = false;
    private boolean enableScanCamera = false;
    private String scanLoginUrl = "";
    /**
     * verifySign and verifySignKey are public as well as having accessors, so other code can
     * assign them without the setters. verifySign starts true.
     */
    public boolean verifySign = true;
    public String verifySignKey = "";
    private boolean enableAntiAddictionAlert = false;
    /**
     * Acts only as a cache. getEnableUnbindGrant overwrites it from preferences on every call, so
     * assigning the field alone does not last.
     */
    private boolean enableUnbindGrant = true;
    private static final String KEY_ENABLE_UNBINDGRANT = "enableUnbindGrant";
    /**
     * Stored as a plain integer with no meaning assigned in this class. It is 0 until
     * setDeviceManageConfig is called.
     */
    private int deviceManageConfig = 0;
    private boolean enableGiftCode = true;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Declared after its accessors, which Java allows. Like mGamePurchaseUrl below, it is null
     * until its setter runs.
     */
    private String serverTime;
    private String mGamePurchaseUrl;



    /**
     * Both flags are false until their setters run. getIwWeekDay returns isWeekDay.
     */
    private boolean isWeekDay;
    private boolean needShowName;
    /**
     * Static state shared by every caller in the process, apart from the singleton instance. The
     * minor-order list and the order and payment identifiers are read and written directly, with
     * no locking in this class.
     */
    public static List<MinorAppOrder> mMinorAppOrderList = new ArrayList<>();
    public static String sMinorType = "";
    /**
     * volatile makes a write to either time visible to other threads, but a read-modify-write such
     * as ++ on these fields is still not atomic.
     */
    public static volatile int sEndTime = 0;
    public static volatile int sStartTime = 0;
    public static String sMinorOrderId = "";
    public static String mPayType = "";
    public static String sOrderDataMinor = "";
    public static String sHgOrderId = "";
    public static int productPrice = 0;

    public int getMinorPeriodStart() {
        return minorPeriodStart;
    }

    public void setMinorPeriodStart(int minorPeriodStart) {
        this.minorPeriodStart = minorPeriodStart;
    }

    public int getMinorPeriodEnd() {
        return minorPeriodEnd;
    }

    public void setMinorPeriodEnd(int minorPeriodEnd) {
        this.minorPeriodEnd = minorPeriodEnd;
    }

    /**
     * Both period bounds default to 0. The setters store them as given, without comparing start to
     * end.
     */
    private int minorPeriodStart;

    private int minorPeriodEnd;


    public boolean getEnableAuthentication() {
        return enableAuthentication;
    }

    public boolean getEnableAntiAddiction() {
        return enableAntiAddiction;
    }

    public boolean getEnablePayment() {
        return enablePayment;
    }

    public boolean getEnableGuest() {
        return enableGuest;
    }

    public boolean getEnableAutoLogin() {
        return enableAutoLogin;
    }

    public void setEnableAntiAddictionAlert(boolean flag) {
        enableAntiAddictionAlert = flag;
    }
    public void setAppCode(String val) {
        appCode = val;
    }
    public void setAppName(String val) {
        appName = val;
    }
    public void setAppAmount(String val) {
        appAmount = val;
    }

    public void setGamePurchaseUrl(String val){
        mGamePurchaseUrl = val;
    }

    public void setWechatAppId(String val) {
        wechatAppId = val;
    }

    public void setOneLoginAppId(String val) {
        oneLoginAppId = val;
    }

    public void setAliPayAppId(String val) {
        aliPayAppId = val;
    }

    public void setCountingInterval(String val) {
        countingInterval = val;
    }

    public void setUploadInterval(String val) {
        uploadInterval = val;
    }

    public void setUserAgreementUrl(String val) {
        userAgreementUrl = val;
    }

    public void setUserPrivacyUrl(String val) {
        userPrivacyUrl = val;
    }

    public void setUnbindUrl(String val) {
        unbindUrl = val;
    }

    public void setChildPrivacyUrl(String val) {
        childPrivacyUrl = val;
    }

    public void setCustomerServiceUrl(String val) {
        customerServiceUrl = val;
    }
    public void setAccountUrl(String val) {
        accountUrl = val;
    }
    public void setGameUrl(String val) {
        gameUrl = val;
    }
    public void setUpdateOverview(String val) {
        updateOverview = val;
    }

    public void setEnableAuthentication(boolean val) {
        enableAuthentication = val;
    }

    public void setEnablePayment(boolean val) {
        enablePayment = val;
    }

    public void setEnableAutoLogin(boolean val) {
        enableAutoLogin = val;
    }

    public void setEnableAntiAddiction(boolean val) {
        enableAntiAddiction = val;
    }

    public void setEnableGuest(boolean val) {
        enableGuest = val;
    }

    public void setGuestDuration(String val) {
        guestDuration = val;
    }

    public void setMinorWeekDayDuration(String val) {
        minorWeekDayDuration = val;
    }

    public void setMinorHolidayDuration(String val) {
        minorHolidayDuration = val;
    }

    /**
     * Takes a boxed Boolean, as setScanCamera does, so passing null throws NullPointerException
     * when it is unboxed into the primitive field.
     */
    public void setScanLogin(Boolean status){
        enableScanLogin = status;
    }
    public void setScanCamera(Boolean status){
        enableScanCamera = status;
    }

    public void setScanUrl(String val) {
        scanLoginUrl = val;
    }
    /**
     * Null until setEnableScanAppList stores a non-empty parsed list, so callers of
     * getEnableScanAppList must handle null.
     */
    private ArrayList<NewApi.ScanAppModel> enableScanAppList;

    public void setEnableGiftCode(boolean val) {
        enableGiftCode = val;
    }

    /**
     * Synchronized even though the instance is already built at class initialization, so the lock
     * only wraps a read of s_Instance.
     */
    public static synchronized SDKConfig getInstance() {
        return s_Instance;
    }

    public ArrayList<NewApi.ScanAppModel> getEnableScanAppList() {
        return enableScanAppList;
    }

    /**
     * Parses the JSON through NewApi and copies the result into a fresh list. A null or empty
     * parse result leaves the previous list in place, so this call cannot clear it. For example,
     * an empty array passed after an earlier two-app array keeps those two apps.
     */
    public void setEnableScanAppList(JSONArray enableScanAppArray) {
        ArrayList<NewApi.ScanAppModel> appList = NewApi.INSTANCE.parseEnableScanAppList(enableScanAppArray);
        if (appList != null && !appList.isEmpty()) {
            enableScanAppList = new ArrayList<>();
            enableScanAppList.addAll(appList);
        }
    }

    public boolean isScanLoginEnable(){
        return enableScanLogin;
    }
    public boolean isScanCameraEnable(){
        return enableScanCamera;
    }

    public String getScanUrl() {
        return scanLoginUrl;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getCountingInterval() {
        return countingInterval;
    }

    public String getOneLoginAppId() {
        return oneLoginAppId;
    }

    public String getAliPayAppId() {
        return aliPayAppId;
    }

    public String getUploadInterval() {
        return uploadInterval;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getUserPrivacyUrl() {
        return userPrivacyUrl;
    }

    public String getUnbindUrl() {
        return unbindUrl;
    }

    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }
    public String getAccountUrl() {
        return accountUrl;
    }
    public String getAppAmount() {
        return appAmount;
    }
    public String getAppCode() {
        return appCode;
    }
    public String getAppName() {
        return appName;
    }
    public String getGamePurchaseUrl(){
        return mGamePurchaseUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }
    public String getUpdateOverview() {
        return updateOverview;
    }

    public String getMinorWeekDayDuration() {
        return minorWeekDayDuration;
    }


    public String getMinorHolidayDuration() {
        return minorHolidayDuration;
    }

    public String getGuestDuration() {
        return guestDuration;
    }

    public JSONArray getPayment() {
        return payment;
    }
    public JSONArray getAppPayment() {
        return appPayment;
    }

    public boolean isEnablePaidApp() {
        return enablePaidApp;
    }

    public void setEnablePaidApp(boolean val) {
        enablePaidApp = val;
    }

    public boolean getEnableAntiAddictionAlert() {
        return enableAntiAddictionAlert;
    }


    /**
     * Stores the given array as is, as setAppPayment does. Passing null makes the getter return
     * null instead of the initial empty array.
     */
    public void setPayment(JSONArray val) {
        payment = val;
    }
    public void setAppPayment(JSONArray val) {
        appPayment = val;
    }
    public boolean isVerifySign() {
        return verifySign;
    }

    public void setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
    }

    public String getVerifySignKey() {
        return verifySignKey;
    }

    public void setVerifySignKey(String verifySignKey) {
        this.verifySignKey = verifySignKey;
    }

    /**
     * Reads the flag from preferences under KEY_ENABLE_UNBINDGRANT on every call, passing true to
     * match the field's initial value, and refreshes the cached field. A Context is therefore
     * needed even to read the flag.
     */
    public boolean getEnableUnbindGrant(Context mContext) {
        enableUnbindGrant = (boolean) Utils.PreferencesTools.getBoolean(mContext, KEY_ENABLE_UNBINDGRANT,true);
        return enableUnbindGrant;
    }

    /**
     * Updates the cached field first, then stores the flag in preferences, so a later
     * getEnableUnbindGrant reads the same value back.
     */
    public void setEnableUnbindGrant(Context mContext, boolean flag) {
        enableUnbindGrant = flag;
        Utils.PreferencesTools.addBool(mContext, KEY_ENABLE_UNBINDGRANT, flag);
    }

    public boolean getEnableGiftCode() {
        return enableGiftCode;
    }

    public int getDeviceManageConfig() {
        return deviceManageConfig;
    }

    /**
     * Stores the value unchecked; any int, including negatives, is kept.
     */
    public void setDeviceManageConfig(int config) {
        deviceManageConfig = config;
    }

    public boolean getIwWeekDay() {
        return isWeekDay;
    }

    public void setIsWeekDay(boolean weekDay){
        isWeekDay = weekDay;
    }

    /**
     * Returns false until setNeedShowName is called.
     */
    public boolean isNeedShowName() {
        return needShowName;
    }

    public void setNeedShowName(boolean val) {
        needShowName = val;
    }



}
