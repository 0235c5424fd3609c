/*
 * Holds the SDK's shared constants and process-wide mutable state as static members of one class
 * and its nested classes, so any code can read or write them without an instance. Plain static
 * fields carry runtime flags, screen size and orientation, dialog styles and account details. A
 * value written by one caller is what every later reader sees until someone writes it again.
 * Nested classes group integer result codes, analytics event names and property keys, intent and
 * payload keys, and small enums for dialogs. UrlInfo keeps the selected server environment and
 * maps it to a base host, which some getters prepend to a path while others return only the path
 * for the caller to join.
 */
package com.quadavio.platform.hgsdk.contants;

import android.text.TextUtils;

/**
 * Has only static members, so each field lives as long as the class stays loaded and goes back to
 * the initial values shown only when the process starts again.
 */
public class SDKConst {

    /**
     * The only boolean in this class that starts true; every other boolean field, including those
     * in PaidApp, starts false until some caller sets it.
     */
    public static boolean isNeedConfig = true;

    public static boolean isDestroy;

    public static boolean isUserCancel;

    public static boolean isGrant;

    public static boolean isInit;

    public static boolean isBasic;

    public static boolean isOneLoginViewShow;

    public static boolean isTapTapInit;

    /**
     * Width, height and orientation start at 0 until written, so anything that reads them before
     * they are set sees a zero size.
     */
    public static int mWidth;
    public static int mHeight;
    public static int mOrientation;

    /**
     * Both start null because enum-typed static fields get no default constant; a switch on either
     * before it is assigned throws NullPointerException.
     */
    public static DialogSizeType sizeType;
    public static DialogButtonType buttonType;

    /**
     * Starts at 0, which equals HttpStatusCode.OK, so if it is compared with those codes, a read
     * before any write looks the same as an OK result.
     */
    public static int HTTP_CODE;

    /**
     * A final eight-character string with dashes in the hour, minute and second places, unlike the
     * mutable account strings that follow it.
     */
    public final static String TIME_FLAG = "--:--:--";
    /**
     * This string and the account strings below start null until written, so readers must allow
     * for null as well as empty text.
     */
    public static String sPhone;

    /**
     * The ban and deletion values, including the Ts fields, are held as plain strings; nothing in
     * this class parses, checks or orders them.
     */
    public static String sBanReason;
    public static String sDeleteRequestTs;
    public static String sDeleteCommitTs;
    public static String sBanStartTs;
    public static String sBanEndTs;

    public static String sOperator;

    public static String sCancelDeactivateUrl;

    public static String sCancelDeactivateUrlFlag;

    /**
     * Values 2, 3 and 6 have the same names in UserCenterActivityMode, but 4 and 5 have different
     * names there, so a value from one set cannot be passed as the other without mapping.
     */
    public static class UserCenterActionType {
        public static final int REPLACE_BIND_PHONE = 1;
        public static final int RESET_PASSWORD = 2;
        public static final int DELETE_GAME_DATA = 3;
        public static final int GAME_MANAGE = 4;
        public static final int ACCOUNT_MANAGE = 5;
        public static final int GIFT_CODE = 6;
    }

    /**
     * PHONE_FLAG is the single character "*" and CACHE_ACCOUNT_TIMES is a key string. If the key
     * is used for storage, changing its literal loses access to anything saved under the old
     * value.
     */
    public static class CacheAccount {
        public static final String PHONE_FLAG = "*";
        public static final String CACHE_ACCOUNT_TIMES = "cache_account_times";
    }

    /**
     * Event names are sent exactly as written. Names with the hg_c_ prefix and names with the
     * hg_ui_ prefix form two groups. Mixed-case segments such as oneLogin and quickLogin must keep
     * their case, because the string itself is the identifier.
     */
    public static class OLapEventName {
        public static final String HG_C_INIT_START = "hg_c_init_start";
        public static final String HG_C_INIT_END = "hg_c_init_end";
        public static final String HG_UI_LOGIN_PASSWORD_CLICK = "hg_ui_login_password_click";
        public static final String HG_UI_ONE_LOGIN_PASSWORD_CLICK = "hg_ui_oneLogin_password_click";
        public static final String HG_UI_QUICK_LOGIN_CHOOSE_CLICK = "hg_ui_quickLogin_choose_click";
        public static final String HG_UI_AGREEMENT_EXPOSURE = "hg_ui_agreement_exposure";
        public static final String HG_UI_PRIVACY_UPDATE_CANCEL_CLICK = "hg_ui_privacyUpdate_cancel_click";
        public static final String HG_UI_ONE_LOGIN_VERIFY_LOGIN_CLICK = "hg_ui_oneLogin_verifyLogin_click";
        public static final String HG_UI_QUICK_LOGIN_VERIFY_LOGIN_CLICK = "hg_ui_quickLogin_verifyLogin_click";
        public static final String HG_UI_LOGIN_ONE_LOGIN_CLICK = "hg_ui_login_one_login_click";
        public static final String HG_C_ANTI_ADDICTION_START = "hg_c_antiAddiction_start";
        /**
         * Its value ends in "pause", not "end", so an event recorded through this constant carries
         * the pause string. Code that matches on the constant stays in step, while code that
         * matches on a retyped "end" literal would not.
         */
        public static final String HG_C_ANTI_ADDICTION_END = "hg_c_antiAddiction_pause";
        public static final String HG_UI_ACCOUNT_CENTER_CLICK_DELETE_OPENID = "hg_ui_accountCenter_click_deleteOpenid";
        public static final String HG_C_ACCOUNT_CENTER_START = "hg_c_accountCenter_start";
        public static final String HG_C_PAY_START = "hg_c_pay_start";
        public static final String HG_UI_APP_PURCHASE_EXPOSURE = "hg_ui_appPurchase_exposure";
        public static final String HG_UI_APP_PURCHASE_PURCHASE_CLICK = "hg_ui_appPurchase_purchase_click";
        public static final String HG_C_ORDER_START = "hg_c_order_start";
        public static final String HG_C_ORDER_END = "hg_c_order_end";
        public static final String HG_UI_PAY_TYPE_PRODUCT_NAME_CLICK = "hg_ui_payType_productName_click";
        public static final String HG_UI_CONFIRM_ORDER_EXPOSURE = "hg_ui_confirmOrder_exposure";
        public static final String HG_UI_CONFIRM_ORDER_CLOSE_CLICK = "hg_ui_confirmOrder_close_click";
        public static final String HG_UI_CONFIRM_ORDER_CLOSE_AUTO_CLICK = "hg_ui_confirmOrder_closeAuto_click";
        public static final String HG_UI_CONFIRM_ORDER_CLOSE_SURE_CLICK = "hg_ui_confirmOrderClose_sure_click";
        public static final String HG_C_CHANNEL_PAY_START = "hg_c_channelPay_start";
        public static final String HG_C_CHANNEL_PAY_END = "hg_c_channelPay_end";
        public static final String HG_UI_JUDGE_PAY_CANCEL_CLICK = "hg_ui_judgePay_cancel_click";
        public static final String HG_UI_JUDGE_PAY_SURE_CLICK = "hg_ui_judgePay_sure_click";
        public static final String HG_UI_JUDGE_PAY_EXPOSURE = "hg_ui_judgePay_exposure";
        public static final String HG_C_PAY_END = "hg_c_pay_end";
        public static final String HG_UI_DELETE_OPENID_LOGIN_SURE_CLICK = "hg_ui_deleteOpenidLogin_sure_click";
        public static final String HG_UI_DELETE_OPENID_LOGIN_CANCEL_CLICK = "hg_ui_deleteOpenidLogin_cancel_click";
        public static final String HG_UI_DELETE_OPENID_LOGIN_EXPOSURE = "hg_ui_deleteOpenidLogin_exposure";
    }

    /**
     * Property keys that go with the event names above. UI and PAGE are separate keys even though
     * their trailing comments are identical, and so are LOGIN_TYPE and LOGIN_MODEL, so each one
     * reports under its own string.
     */
    public static class OLapKey {
        public final static String APP_PURCHASE = "appPurchase"; // 应用购买

        public final static String AGREEMENT_TYPE = "agreement_type"; // 协议类型
        public final static String LOGIN_TYPE = "login_type"; // 登录方式
        public final static String IS_MAN_MACHINE_VERIFY = "is_man_machine_verify"; // 是否人机验证
        public final static String UI = "ui"; // 界面id
        public final static String PAGE = "page"; // 界面id
        public final static String LOGIN_MODEL = "login_model"; // 登录方式
        public final static String IS_MINOR = "is_minor"; // 是否小号
        public final static String DATA_SOURCE = "data_source"; // 数据源
        public final static String FROM_PAGE = "from_page"; // 来源界面id
        public final static String CLIENT = "client"; // 客户端
        public final static String QUADAVIO_ID = "quadavio_id"; // 账号id
        public final static String CLOSE_TIME = "close_time";
        public final static String CLOSE_TYPE = "close_type";
        public final static String HG_S_CODE = "hg_s_code";
        public final static String CHANNEL_MSG = "channel_msg";
        public final static String CHANNEL_CODE = "channel_code";
        public final static String TOAST = "toast";
        public final static String PAY_TYPE_LIST = "pay_type_list";
        public final static String PRODUCT_ID = "product_id";
        public final static String PRODUCT_PRICE = "product_price";
        public final static String HG_ORDER_ID = "hg_order_id";
        public final static String HG_C_CODE = "hg_c_code";
        public final static String HG_S_STATUS = "hg_s_status";
        public final static String HG_S_MSG = "hg_s_msg";
        public final static String ORDER_DATA = "order_data";
        public final static String PAY_TYPE = "pay_type";
    }

    /**
     * SUCCESS is 0 in every status set in this file. NOT_ACTIVITY is 5 in all four sets that
     * define it. Other shared names differ: CALLBACK_IS_NULL is 4 here and in InitStatusCode but 6
     * in PaymentStatusCode, so always qualify these constants with their class.
     */
    public static class LoginStatusCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int IS_LOGIN_ING = 2;
        public static final int IS_OTHER_STATUS = 3;
        public static final int CALLBACK_IS_NULL = 4;
        public static final int NOT_ACTIVITY = 5;
    }

    /**
     * Skips 4 and goes from OTHER_STATUS 3 to NOT_ACTIVITY 5, so 4 has no meaning in this set;
     * USER_CENTER_CLOSE comes after that gap as 6.
     */
    public static class UserCenterStatusCode {
        public static final int SUCCESS = 0;
        public static final int NEED_LOGIN = 1;
        public static final int USER_CENTER_ALREADY_OPEN = 2;
        public static final int OTHER_STATUS = 3;
        public static final int NOT_ACTIVITY = 5;
        public static final int USER_CENTER_CLOSE = 6;
    }

    /**
     * PAY_PAYMENT_ILLEGAL is 7 here but 300100 in SDKCode, so a static import of both classes
     * would clash, and the enclosing class has to be named at each use.
     */
    public static class PaymentStatusCode {
        public static final int SUCCESS = 0;
        public static final int NEED_LOGIN = 1;
        public static final int IS_PAY_ING = 2;
        public static final int OTHER_STATUS = 3;
        public static final int NOT_ALLOW_PAY = 4;
        public static final int NOT_ACTIVITY = 5;
        public static final int CALLBACK_IS_NULL = 6;
        public static final int PAY_PAYMENT_ILLEGAL = 7;
    }

    /**
     * A separate numbering in which 2 means PARAMS_ERROR. In LoginStatusCode, 2 means a login
     * already in progress, so the value alone does not show which set it came from.
     */
    public static class CacheAccountCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int PARAMS_ERROR = 2;
        public static final int REPEAT_CALL = 3;
    }

    /**
     * PARAMS_ERROR is 4 here but 2 in CacheAccountCode, and NOT_LOGIN takes the 2 slot in this
     * set.
     */
    public static class ScanLoginStatusCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int NOT_LOGIN = 2;
        public static final int IS_OTHER_STATUS = 3;
        public static final int PARAMS_ERROR = 4;
    }

    /**
     * FAIL is the only negative value in this set. A test such as code > 0 would miss it, while
     * code != SUCCESS catches all four other outcomes: CANCEL, UNKNOWN, FAIL and
     * SDK_UNKNOWN_ERROR.
     */
    public static class PayResultCode {
        public static final int SUCCESS = 0;
        public static final int CANCEL = 1;
        public static final int UNKNOWN = 2;
        public static final int FAIL = -1;
        public static final int SDK_UNKNOWN_ERROR = 80;
    }

    /**
     * IS_INIT_ING and ALREADY_INIT are separate codes, so a repeat call during initialization and
     * one after it can be reported differently.
     */
    public static class InitStatusCode {
        public static final int SUCCESS = 0;
        public static final int ILLEGAL_APP_CODE = 1;
        public static final int IS_INIT_ING = 2;
        public static final int ALREADY_INIT = 3;
        public static final int CALLBACK_IS_NULL = 4;
        public static final int NOT_ACTIVITY = 5;
    }

    /**
     * ACTIVITY_MODE is the key and the int constants are the values stored under it.
     * UserCenterActivityMode uses the same key string, so the key alone does not tell the two mode
     * sets apart.
     */
    public static class LoginActivityMode {
        public static final String ACTIVITY_MODE = "activityMode";
        public static final int QUICK_LOGIN = 1;
        public static final int PHONE_VERIFICATION_CODE_LOGIN = 2;
        public static final int ACCOUNT_PASSWORD_LOGIN = 3;
        /**
         * The only String value in this class besides the key, so it cannot share an int slot with
         * the three login modes above.
         */
        public static final String ONE_LOGIN_MODE = "oneLoginOtherLogin";
    }

    public static class UserCenterActivityMode {
        public static final int MODIFY_BIND_PHONE_NUMBER = 1;
        public static final int RESET_PASSWORD = 2;
        public static final int DELETE_GAME_DATA = 3;
        public static final int RETURN_FRAGMENT = 4;
        public static final int CHANGE_PHONE_SUCCESS = 5;
        public static final int GIFT_CODE = 6;

        public static final String ACTIVITY_MODE = "activityMode";
    }

    /**
     * The levels rise from 0 for D through 1 for W to 2 for E.
     */
    public static class LogConst {
        public static final int D_LOG = 0;
        public static final int W_LOG = 1;
        public static final int E_LOG = 2;
    }

    /**
     * The version name and version code are separate literals and must be changed together. This
     * pair fits major*10000 + minor*100 + patch: for 2.15.0 that gives 2*10000 + 15*100 + 0 =
     * 21500.
     */
    public static class SDKInfo {
        public static String getSDKVersion() {
            return "2.15.0";
        }

        public static int getSDKVersionCode() {
            return 21500;
        }
    }

    /**
     * Three mutable flags that start false and are shared by every reader in the process. Setting
     * one stays in effect until a caller resets it.
     */
    public static class PaidApp {
        public static boolean isPaidApp = false;
        public static boolean clickPayApp = false;
        public static boolean clickSlitAppOrder = false;
    }

    public enum TopBarType {
        BACK,
        CLOSE,
    }

    public enum DialogSizeType {
        SMALL,
        MIDDLE
    }

    public enum DialogButtonType {
        TIPS,
        CONFIRM,
    }

    /**
     * The ordinals differ from ButtonType, where NO is 0 and YES is 1; here YES is 0 and NO is 1.
     * Match these constants by name or identity, not by ordinal(), when converting between the two
     * enums.
     */
    public enum DialogCallBackType {
        YES,
        NO,
        CLOSE
    }

    /**
     * Has three constants, CREATE, RESUME and PAUSE, so a switch over it with no default needs
     * exactly these three cases to cover every value.
     */
    public enum DialogLifeCycleType {
        CREATE,
        RESUME,
        PAUSE,
    }

    public enum ButtonType {
        NO,
        YES
    }

    /**
     * 服务器环境配置。
     * 默认为正式服务器
     */
    public static class UrlInfo {
        public final static String DEV = "dev";
        public final static String STAGING = "staging";
        public final static String STAGING1 = "staging1";
        public final static String STAGING6 = "staging6";
        public final static String STABLE = "stable";
        public final static String PROD = "prod";
        /**
         * Never null: it starts as PROD, and setEnvironment replaces null or empty input with
         * PROD. This matters because both URL getters switch on this String, and a switch on a
         * null String throws NullPointerException.
         */
        private static String environment = UrlInfo.PROD;

        public static String getEnvironment() {
            return environment;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so either one resets the environment to
         * PROD. Any other text is stored as given, even if it names no known environment; the
         * getters then send such values to their default branch.
         */
        public static void setEnvironment(String environment) {
            if (!TextUtils.isEmpty(environment)) {
                UrlInfo.environment = environment;
            } else {
                UrlInfo.environment = UrlInfo.PROD;
            }
        }

        /**
         * Holds only four hosts, with no entries for staging1 or staging6. Nothing outside UrlInfo
         * can reach these private fields directly; it goes through getWebViewRemoteUrl.
         */
        private static class WebViewUrl {
            private static final String devRemoteUrl = "https://web-staging.account.example/webview/dev";
            private static final String remoteUrl = "https://webview.account.example";
            private static final String stagingRemoteUrl = "https://web-staging.account.example/webview";
            private static final String stableRemoteUrl = "https://web-staging.account.example/webview";
        }

        private static final String devRemoteUrl = "https://core-api-account-dev.account.example";
        private static final String remoteUrl = "https://as.account.example";
        private static final String stagingRemoteUrl = "https://as-staging.account.example";
        private static final String staging1RemoteUrl = "https://as-staging1.account.example";
        private static final String staging6RemoteUrl = "https://as-staging6.account.example";
        private static final String stableRemoteUrl = "https://as-stable.account.example";

        /**
         * Picks the API host from the current environment on every call, so later setEnvironment
         * calls take effect at once for anything that calls this again. For example, after
         * setEnvironment("staging6") it returns staging6RemoteUrl. After setEnvironment("qa") no
         * case matches, and default returns the production host.
         */
        public static String getRemoteUrl() {
            switch (environment) {
                case PROD:
                    return remoteUrl;
                case DEV:
                    return devRemoteUrl;
                case STAGING:
                    return stagingRemoteUrl;
                case STAGING1:
                    return staging1RemoteUrl;
                case STAGING6:
                    return staging6RemoteUrl;
                case STABLE:
                    return stableRemoteUrl;
                default:
                    return remoteUrl;
            }
        }

        /**
         * Has no STAGING1 or STAGING6 case, so after setEnvironment("staging1") the API host is
         * the staging1 one but this returns the production webview host through default. STAGING
         * and STABLE both yield the same host.
         */
        public static String getWebViewRemoteUrl() {
            switch (environment) {
                case PROD:
                    return WebViewUrl.remoteUrl;
                case DEV:
                    return WebViewUrl.devRemoteUrl;
                case STAGING:
                    return WebViewUrl.stagingRemoteUrl;
                case STABLE:
                    return WebViewUrl.stagingRemoteUrl;
                default:
                    return WebViewUrl.remoteUrl;
            }
        }

        /**
         * 修改设备模式入口
         */
        private static String testDeviceBindPath = "/user/info/v1/bind_device";

        /**
         * Returns only the path with no host, so the caller must join it to getRemoteUrl(); the
         * field behind it is non-final.
         */
        public static String getTestDeviceBindPath() {
            return testDeviceBindPath;
        }

        /**
         * 发送邮箱验证码
         */
        private final static String sendEmailCodePath = "/general/v1/send_email_code";

        public static String getSendEmailCodePath() {
            return sendEmailCodePath;
        }

        /**
         * 绑定游客码path
         */
        private final static String bindGuestPath = "/user/oauth2/v1/bind_guest";

        /**
         * These three third-party paths have no bare-path getters. They are read only through
         * getTokenByThirdParty, getBindThirdPartyByPhone and getConfirmBindThirdParty further
         * down, which prefix the current host.
         */
        private final static String tokenByThirdParty = "/user/auth/v1/token_by_third_party_token";

        private final static String bindThirdPartyByPhone = "/user/auth/v1/bind_third_party_by_phone";

        private final static String confirmBindThirdParty = "/user/auth/v1/confirm_bind_third_party";

        public static String getBindGuestPath() {
            return bindGuestPath;
        }

        private final static String grantPath = "/user/oauth2/v2/grant";

        public static String getGrantPath() {
            return grantPath;
        }

        private final static String cancelGrantPath = "/user/oauth2/v1/cancel_grant";

        public static String getCancelGrantPath() {
            return cancelGrantPath;
        }

        private final static String unbindPath = "/user/oauth2/v1/request_unbind_grant";

        public static String getUnbindPath() {
            return unbindPath;
        }

        private final static String grantInfoPath = "/user/oauth2/v1/grant_info";

        public static String getGrantInfoPath() {
            return grantInfoPath;
        }

        private final static String canUnbindGrant = "/user/oauth2/v2/can_unbind_grant";

        public static String getCanUnbindGrantPath() {
            return canUnbindGrant;
        }

        /**
         * Public as well as reachable through getRebindPath, so code may read it either way; both
         * give the same bare path without a host.
         */
        public static final String rebindPath = "/user/oauth2/v1/cancel_unbind_grant";

        public static String getRebindPath() {
            return rebindPath;
        }

        /**
         * 绑定邮箱
         */
        private final static String bindEmailPath = "/user/info/v1/bind_email";
        /**
         * Token（EmailPassword）
         */
        private final static String tokenByEmailPasswordPath = "/user/auth/v1/token_by_email_password";
        /**
         * 一键登录
         */
        private final static String tokenByOneLoginPath = "/user/auth/v1/one_login";
        /**
         * 服务器时间
         */
        private final static String serverTimePath = "/general/v1/server_time";
        /**
         * 初始化
         */
        private final static String configPath = "/app/v1/config";
        /**
         * 个人信息
         */
        private final static String basicPath = "/user/info/v1/basic";
        /**
         * 账号查询
         */
        private final static String authenticatePath = "/user/info/v1/authenticate";
        /**
         * 是否可修改手机号
         */
        private final static String canChangePhonePath = "/user/info/v1/can_change_phone";
        /**
         * 重设手机号
         */
        private final static String changePhonePath = "/user/info/v1/change_phone";
        /**
         * 登出
         */
        private final static String logoutPath = "/user/info/v1/logout";
        /**
         * 验证码登录
         */
        private final static String tokenByPhoneCodePath = "/user/auth/v2/token_by_phone_code";
        /**
         * 登录/注册发送短信
         */
        private final static String sendPhoneCodePath = "/general/v1/send_phone_code";
        /**
         * 用户中心发送短信
         */
        private final static String sendPhoneCodeByUserPath = "/user/info/v1/send_phone_code";
        /**
         * 密码登录
         */
        private final static String tokenByPhonePasswordPath = "/user/auth/v1/token_by_phone_password";
        /**
         * 跟换手机号身份校验短信
         */
        private final static String deviceTokenByPhonePath = "/user/info/v1/device_token_by_phone";
        /**
         * 更改密码
         */
        private final static String changePasswordPath = "/user/info/v1/change_password";
        /**
         * 用户协议同意
         */
        private final static String updateAgreementPath = "/user/info/v1/update_agreement";
        /**
         * 注册
         */
        private final static String registerByPhoneCodePath = "/user/auth/v1/register_by_phone_code";
        /**
         * 凭 cookie 换 token
         */
        private final static String tokenByCookiePath = "/user/info/v1/token_by_cookie";
        /**
         * 完善资料
         */
        private static final String additionalPath = "/user/info/v1/additional";
        /**
         * Declared here but read through getters further down; some of those getters return the
         * bare path and others prefix it with getRemoteUrl().
         */
        private static final String loginout = "/user/online/v1/loginout";
        private static final String needCloudAuth = "/user/info/v1/need_cloud_auth";
        private static final String cloudAuth = "/user/info/v1/cloud_auth";
        private static final String verifyCloudAuthResult = "/user/info/v1/verify_cloud_auth_result";
        /**
         * The literal "{payment}" segment stays unreplaced in this class; filling it in is left to
         * whoever uses the path.
         */
        private static final String orderCreateByPayment = "/user/pay/order/v2/create/app_product/{payment}";
        private static final String orderCheck = "/pay/order/v2/check/{payment}";
        private static final String orderState = "/pay/order/v1/state";

        /**
         * All four scan paths are exposed only through getters that prepend getRemoteUrl(), unlike
         * most paths above.
         */
        private static final String scanLoginPath = "/user/info/v1/scan_login";
        private static final String genScanLoginUrlPath = "/general/v1/gen_scan/login";
        private static final String updateScanStatusPath = "/user/info/v1/update_scan_status";
        private static final String scanStatusPath = "/general/v1/scan_status";

        public static String getLoginoutPath() {
            return loginout;
        }

        /**
         * Builds the full URL on every call. A URL fetched before setEnvironment changes still
         * points at the old host if the caller kept it.
         */
        public static String getScanLoginUrl() {
            return getRemoteUrl() + scanLoginPath;
        }

        public static String getGenScanLoginUrl() {
            return getRemoteUrl() + genScanLoginUrlPath;
        }

        /**
         * Despite its name, it returns the host plus the path, not the bare path that most other
         * get...Path methods return.
         */
        public static String getScanStatusPath() {
            return getRemoteUrl() + scanStatusPath;
        }

        public static String getUpdateScanStatusUrl() {
            return getRemoteUrl() + updateScanStatusPath;
        }

        /**
         * Returns the bare path with "{payment}" still in it; no host is added here.
         */
        public static String getOrderCreateByPayment() {
            return orderCreateByPayment;
        }

        /**
         * Also bare and placeholder-bearing. Unlike orderCreateByPayment, this path does not start
         * with /user.
         */
        public static String getOrderCheck() {
            return orderCheck;
        }

        /**
         * A bare path with no placeholder, unlike the two order paths above it.
         */
        public static String getOrderState() {
            return orderState;
        }

        public static String getAdditionalPath() {
            return additionalPath;
        }

        public static String getNeedCloudAuthPath() {
            return needCloudAuth;
        }

        public static String getCloudAuthPath() {
            return cloudAuth;
        }

        public static String getVerifyCloudAuthResultPath() {
            return verifyCloudAuthResult;
        }

        /**
         * 绑定邮箱
         */
        public static String getBindEmailPath() {
            return bindEmailPath;
        }

        /**
         * Token（EmailPassword）
         */
        public static String getTokenByEmailPasswordPath() {
            return tokenByEmailPasswordPath;
        }

        /**
         * 一键登录
         */
        public static String getTokenByOneLoginPath() {
            return tokenByOneLoginPath;
        }

        /**
         * 服务器时间
         */
        public static String getServerTimePath() {
            return serverTimePath;
        }

        /**
         * 获取配置url
         */
        public static String getConfigPath() {
            return configPath;
        }

        /**
         * 个人信息
         */
        public static String getBasicPath() {
            return basicPath;
        }

        /**
         * 账号查询
         */
        public static String getAuthenticatePath() {
            return authenticatePath;
        }

        /**
         * 是否可修改手机号
         */
        public static String getCanChangePhonePath() {
            return canChangePhonePath;
        }

        /**
         * 重设手机号
         */
        public static String getChangePhonePath() {
            return changePhonePath;
        }

        /**
         * 登出
         */
        public static String getLogoutPath() {
            return logoutPath;
        }

        /**
         * 验证码登录发送短信
         */
        public static String getSendPhoneCodePath() {
            return sendPhoneCodePath;
        }

        /**
         * 用户中心发送身份验证短信
         */
        public static String getSendPhoneCodeByUserPath() {
            return sendPhoneCodeByUserPath;
        }

        /**
         * 验证码登录
         */
        public static String getTokenByPhoneCodePath() {
            return tokenByPhoneCodePath;
        }

        /**
         * 密码登录
         */
        public static String getTokenByPhonePasswordPath() {
            return tokenByPhonePasswordPath;
        }

        /**
         * 跟换手机号身份校验短信
         */
        public static String getDeviceTokenByPhonePath() {
            return deviceTokenByPhonePath;
        }

        /**
         * 修改密码
         */
        public static String getChangePasswordPath() {
            return changePasswordPath;
        }

        /**
         * 用户协议同意
         */
        public static String getUpdateAgreementPath() {
            return updateAgreementPath;
        }

        /**
         * 注册
         */
        public static String getRegisterByPhoneCodePath() {
            return registerByPhoneCodePath;
        }

        /**
         * 凭 cookie 换 token
         */
        public static String getTokenByCookiePath() {
            return tokenByCookiePath;
        }

        public static final String userDeviceListPath = "/user/info/v1/device_token_list";
        public static final String clearAllDevicePath = "/user/info/v1/clear_other_device_token";

        private final static String resetOtherTokenPath = "/user/info/v1/reset_other_token";

        public static String getResetOtherTokenPath() {
            return resetOtherTokenPath;
        }

        public static final String clearOneDevicePath = "/user/info/v1/clear_one_device_token";

        public static String getClearOneDevicePath() {
            return clearOneDevicePath;
        }

        public static String getUserDeviceListPath() {
            return userDeviceListPath;
        }

        public static String getClearAllDevicePath() {
            return clearAllDevicePath;
        }

        public static final String reactivatePath = "/user/info/v1/cancel_deactivate";
        public static final String deviceVerifySwitchPath = "/user/info/v1/switch_device_check";

        public static String getReactivatePath() {
            return reactivatePath;
        }

        public static String getDeviceVerifySwitchPath() {
            return deviceVerifySwitchPath;
        }

        /**
         * Reads a static final String declared below this method. This is legal because a
         * compile-time constant is inlined, and the method only runs after the class has loaded
         * anyway.
         */
        public static String getQueryShowAppProduct() {
            return getRemoteUrl() + queryShowAppProduct;
        }

        private static final String queryShowAppProduct = "/pay/v1/query_show_app_product";

        public static String getBindThirdPartyByPhone() {
            return getRemoteUrl() + bindThirdPartyByPhone;
        }

        public static String getConfirmBindThirdParty() {
            return getRemoteUrl() + confirmBindThirdParty;
        }

        /**
         * Same path as orderCreateByPayment without the trailing "/{payment}" segment, and with
         * the current host already prefixed.
         */
        public static String getAdvanceCreateOrder() {
            return getRemoteUrl() + "/user/pay/order/v2/create/app_product";
        }

        /**
         * Pairs with getGameCreateOrder the same way: this one ends at /create/app, while that one
         * adds "/{payment}" after it.
         */
        public static String getAdvanceCreateGameOrder() {
            return getRemoteUrl() + "/user/pay/order/v2/create/app";
        }

        public static String getGameCreateOrder() {
            return getRemoteUrl() + gameCreateOrder;
        }

        private static final String gameCreateOrder = "/user/pay/order/v2/create/app/{payment}";

        public static String getQueryAppOrder() {
            return getRemoteUrl() + queryAppOrder;
        }

        private static final String queryAppOrder = "/user/pay/v1/query_app_order";

        public static String getQueryDLCProduct() {
            return getRemoteUrl() + queryDLCProduct;
        }

        private static final String queryDLCProduct = "/user/pay/v1/query_dlc_product";

        public static String getTokenByThirdParty() {
            return getRemoteUrl() + tokenByThirdParty;
        }

        public static String getTokenByScanCodePath() {
            return getRemoteUrl() + tokenByScanCodePath;
        }

        private final static String tokenByScanCodePath = "/user/auth/v1/token_by_scan_code";
        /**
         * Public, bare, and under /api instead of the /user or /general prefixes used by the other
         * paths. Callers must join it to whatever host the gift service expects.
         */
        public static final String exchangeGiftCodePath = "/api/gift/exchange";

        public static String getExchangeGiftCodePath() {
            return exchangeGiftCodePath;
        }

        /**
         * The four minor-app getters below build their full URLs from inline literals, so these
         * paths exist only inside these methods.
         */
        public static String getQueryMinorAppOrder() {
            return getRemoteUrl() + "/user/pay/v1/query_minor_app_order";
        }

        public static String getQueryPaymentConfig() {
            return getRemoteUrl() + "/user/pay/v1/query_payment_config";
        }

        /**
         * Ends in the unreplaced "{payment}" segment; getMainOrderCreate returns the same path
         * without it.
         */
        public static String getSplitAppOrder() {
            return getRemoteUrl() + "/user/pay/order/v2/create/minor_app/{payment}";
        }

        public static String getMainOrderCreate() {
            return getRemoteUrl() + "/user/pay/order/v2/create/minor_app";
        }

        public static String getMinorOrderState() {
            return getRemoteUrl() + "/user/pay/order/v2/state/minor_app";
        }
    }

    /**
     * Mixes small codes that repeat across meanings (0 and 1 each appear several times), six-digit
     * codes, three-digit codes and negative codes, so a value means something only in the flow
     * that produced it.
     */
    public static class SDKCode {
        public static final int INIT_SUCCESS = 0;
        public static final int INIT_CONFIG_FAILED = 1;
        public static final int INIT_SERVER_TIME_FAILED = 2;
        /**
         * Shares 0 with INIT_SUCCESS and INNER_SUCCESS, and LOGIN_CANCEL shares 1 with
         * INIT_CONFIG_FAILED, PAY_CANCEL and INNER_FAIL.
         */
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_CANCEL = 1;
        public static final int LOGIN_FAILED = 2;
        public static final int LOGIN_FAILED_CAN_PAY = 3;
        public static final int PAY_CANCEL = 1;
        public static final int INNER_SUCCESS = 0;
        public static final int INNER_FAIL = 1;

        public static final int ROLE_ID_DELETING = 200106;
        public static final int VERIFY_FAILED = 200100;
        /**
         * RESPONSE_ERROR and PAY_STATUS_DISCOUNT are both 200. A single switch cannot list both as
         * case labels, because duplicate case values do not compile, and an == test cannot tell
         * them apart.
         */
        public static final int RESPONSE_ERROR = 200;
        public static final int PAY_STATUS_DISCOUNT = 200;
        public static final int GRANT_SUCCESS = 200001;
        public static final int TOKEN_ERROR = 200101;
        public static final int ACCOUNT_DELETING = 200102;
        /**
         * GAME_DEVICE_BIND_NUM_LIMIT (400004) is declared before 400001 to 400003, so the
         * declaration order here does not follow numeric order.
         */
        public static final int GAME_DEVICE_BIND_NUM_LIMIT = 400004;
        public static final int TEST_DEVICE_BIND = 400001;
        public static final int TEST_DEVICE_BIND_NUM_LIMIT = 400002;
        public static final int SILENT_DEVICE_BIND = 400003;
        public static final int BIND_TEST_DEVICE_SUCCESS = 400005;
        public static final int BIND_TEST_DEVICE_FAIL_BY_BIZ = 400006;
        public static final int BIND_TEST_DEVICE_FAIL_BY_NETWORK = 400007;
        public static final int PAY_CONFIRM_UNPAID = 100;
        public static final int PAY_NO_CALLBACK = 102;
        public static final int PAY_PAYMENT_ILLEGAL = 300100;
        public static final int REQUEST_NETWORK_ERROR = 100000;

        public static final int TOKEN_EXPIRATION = 401;

        public static final int PAY_RETURN = 103;
        public static final int PAY_APP_CANCEL = 104;

        public static final int PR_VERIFY_FINISH = 200108;
        public static final int RP_VERIFY_FAILED = 200107;
        public static final int AGREEMENT_NEED_UPDATE = 200109;
        public static final int ONE_LOGIN_FAILED = 200110;
        public static final int ONE_LOGIN_RETURN = 200111;
        public static final int ONE_LOGIN_FINISH = 200112;
        public static final int ONE_LOGIN_CANCEL = 200113;
        /**
         * ONE_LOGIN_OTHER_PHONE_LOGIN below has the same value, 200114, so the two constants are
         * interchangeable in any comparison and cannot both be case labels in one switch.
         */
        public static final int ONE_LOGIN_OTHER_LOGIN = 200114;
        public static final int ONE_LOGIN_PASSWORD_LOGIN = 200115;

        /**
         * PAY_HAS_PAID is 116 and PAY_DISCOUNT is 200200; they are separate from
         * PAY_STATUS_DISCOUNT, which is 200.
         */
        public static final int PAY_HAS_PAID = 116;
        public static final int PAY_DISCOUNT = 200200;

        public static final int NEED_CLOUD_AUTH = 200104;
        public static final int PAY_CHECK_ORDER_ERROR = 300101;
        public static final int PAY_UNPAID = 101;
        public static final int ONE_LOGIN_OTHER_PHONE_LOGIN = 200114;
        public static final int ANTI_ADDICTION = 200103;
        public static final int ACCOUNT_VERIFY = 200105;
        public static final int PAY_CHECK_ORDER_NETWORK_ERROR = 300102;
        public static final int PAY_GET_RESULT_TIME_OUT = 300105;
        public static final int PAY_GET_RESULT_NETWORK_ERROR = 300104;
        public static final int PAY_GET_RESULT_ERROR = 300103;
        public static final int PAY_CHECK_NONCE_FAIL = 300106;

        // SDK Code
        public static final int SSL_ERROR = -1001;
        /**
         * The negative client codes run from -1000 (TIME_OUT, declared last) to -1017 without
         * gaps, so a new client-side code needs a value outside that range, for example -1018.
         */
        public static final int NETWORK_ERROR = -1002;
        public static final int ILLEGAL_AGREEMENT_ERROR = -1003;
        public static final int ILLEGAL_STATE_ERROR = -1004;
        public static final int NULL_POINTER_ERROR = -1005;
        public static final int EOF_ERROR = -1006;
        public static final int PROTOCOL_ERROR = -1007;
        public static final int CONNECT_ERROR = -1008;
        public static final int SSL_PEER_UNVERIFIED_ERROR = -1009;
        public static final int SOCKET_ERROR = -1010;
        public static final int CERTIFICATE_ERROR = -1011;
        public static final int FILE_NOT_FOUND_ERROR = -1012;
        public static final int CONNECTION_SHUTDOWN_ERROR = -1013;
        public static final int STREAM_RESET_ERROR = -1014;
        public static final int INTERRUPTED_IO_ERROR = -1015;
        public static final int ILLEGAL_ACCESS_ERROR = -1016;
        public static final int ILLEGAL_JSON_BODY = -1017;
        public static final int TIME_OUT = -1000;
    }

    /**
     * Keys for payment extras. Each value is the exact key string, so a sender and a receiver must
     * use the same constant.
     */
    public static class PayData {

        public final static String PRODUCT_NAME = "productName";

        public final static String PRODUCT_PRICE = "productPrice";

        public final static String PAYMENT = "payment";

        public final static String EXTRA = "extra";

        /**
         * The only key here that starts with a capital letter; lookups are case-sensitive, so
         * "productCode" would not match it.
         */
        public final static String PRODUCT_CODE = "ProductCode";

        public final static String MSG = "msg";

        public final static String IS_BOX = "isBox";

        public final static String IS_PAGE_PAY = "isPagePay";

        public final static String PAYMENT_INFO = "paymentInfo";

        public final static String PAYMENT_LOCAL = "paymentLocal";
    }

    /**
     * Lowercase identifier strings compared as exact text; changing their case changes the value
     * any reader matches against.
     */
    public static class Payment {

        public final static String WE_CHAT = "wechat";

        public final static String ALI_PAY = "alipay";

        public final static String P_CREDIT = "pcredit";
    }

    /**
     * ROLE_ID_DELETING_DENIED and NEED_CLOUD_AUTH are both 100, so these two cannot be separated
     * by value. Several names also reappear in SDKCode with different numbers, for example
     * ACCOUNT_DELETING is 9 here and 200102 there.
     */
    public static class HttpStatusCode {
        public final static int OK = 0;
        public final static int VERIFY = 1;
        public final static int TOKEN_ERROR = 3;
        public final static int VERIFY_FAIL = 4;
        public final static int AUTH_CODE_ERROR = 5;
        public final static int REQUEST_ERROR = 6;
        public final static int ROLE_ID_DELETING_DENIED = 100;
        public final static int ROLE_ID_DELETING = 102;
        public final static int ACCOUNT_DELETING = 9;
        public final static int ACCOUNT_DISABLE = 10;
        public final static int ROLE_ID_DISABLE = 106;
        public final static int CLOUD_AUTH_FAILED = 101;
        public final static int NEED_CLOUD_AUTH = 100;
        public final static int REQUEST_DATA_ERROR = 400;
        public final static int GENUINE_VERIFIED = 107;
        public final static int GENUINE_VERIFICATION = 108;
        public final static int DEVICE_VERIFY = 109;
        public final static int TEST_DEVICE_BIND = 110;
        public final static int TEST_DEVICE_NUM_LIMIT = 111;
        public final static int SILENT_DEVICE_BIND = 112;
        public final static int GAME_DEVICE_BIND_NUM_LIMIT = 113;
    }

    /**
     * The values are not contiguous: 3, 5 and 7 to 99 are unused. The numbering jumps from the low
     * group 0 to 6 to a separate group from 100 to 104.
     */
    public static class PhoneType {
        public final static int REGISTER = 0;
        public final static int LOGIN = 1;
        public final static int LOGIN_REGISTER = 2;
        public final static int DELETE_DATA = 4;
        public final static int DEVICE_VERIFY = 6;
        public final static int AUTHENTICATION = 100;
        public final static int CHANGE_PHONE_NUMBER_FOR_NEW_PHONE = 101;
        public final static int RESET_PASSWORD = 102;
        public final static int CHANGE_PHONE_NUMBER_FOR_OLD_PHONE = 103;
        public final static int BIND_THIRD_LOGIN = 104;
    }

    /**
     * SUCCESS is 0 and NEED_LOGIN is 1, the same slots used by UserCenterStatusCode and
     * PaymentStatusCode.
     */
    public static class QueryDLCCode {
        public final static int SUCCESS = 0;
        public final static int NEED_LOGIN = 1;
    }

    /**
     * Declares a single code, 11001, which does not collide with any other integer constant
     * defined in this class.
     */
    public static class GiftExchangeCode{
        public final static int NEED_CONFIRM = 11001;
    }
}
