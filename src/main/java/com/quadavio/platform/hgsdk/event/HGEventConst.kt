/*
 * Groups compile-time constants used to label reported events. KEY_ strings name event parameters
 * and EVENT_ strings name events. VALUE_ constants give integer or string codes, and PAGE_ strings
 * identify screens. Callers refer to these names instead of literals, so changing a value here
 * changes every use.
 */
package com.quadavio.platform.hgsdk.event

object HGEventConst {


    /**
     * Parameter keys; all values are lowercase snake_case, and several pair a code with a message,
     * such as hg_c_code with hg_c_msg.
     */
    const val KEY_HG_SDK_STATE = "hg_sdk_state"
    const val KEY_LOGIN_TYPE = "login_type"
    const val KEY_THIRD_PARTY_TYPE = "thirdparty_type"
    const val KEY_DATA_SOURCE = "data_source"
    const val KEY_SEND_TYPE = "send_type"
    const val KEY_FROM_PAGE = "from_page"
    const val KEY_TOAST = "toast"
    const val KEY_IS_SHOW = "is_show"
    const val KEY_OPEN_ID = "open_id"
    const val KEY_HG_C_CODE = "hg_c_code"
    const val KEY_HG_C_MSG = "hg_c_msg"
    const val KEY_HG_S_CODE = "hg_s_code"
    const val KEY_HG_S_MSG = "hg_s_msg"
    const val KEY_HG_S_STATUS = "hg_s_status"
    const val KEY_CHANNEL_CODE = "channel_code"
    const val KEY_CHANNEL_MSG = "channel_msg"
    const val KEY_LOGIN_MODEL = "login_model"
    const val KEY_QUADAVIO_ID = "quadavio_id"
    const val KEY_IS_MAN_MACHINE_VERIFY = "is_man_machine_verify"
    const val KEY_PARAMS_PAGE = "page"

    //网络
    const val EVENT_HG_C_GET_TOKEN_START = "hg_c_getToken_start"

    const val EVENT_HG_C_GET_TOKEN_END = "hg_c_getToken_end"
    const val EVENT_HG_C_AUTHENTICATE_START = "hg_c_authenticate_start"
    const val EVENT_HG_C_AUTHENTICATE_END = "hg_c_authenticate_end"
    const val EVENT_HG_C_QUERY_APP_ORDER_START = "hg_c_queryAppOrder_start"
    const val EVENT_HG_C_QUERY_APP_ORDER_END = "hg_c_queryAppOrder_end"
    const val EVENT_HG_C_GRANT_START = "hg_c_grant_start"
    const val EVENT_HG_C_GRANT_END = "hg_c_grant_end"

    //UI
    const val EVENT_HG_UI_PASSWORD_EXPOSURE = "hg_ui_password_exposure"

    const val EVENT_HG_UI_QUICK_LOGIN_EXPOSURE = "hg_ui_quickLogin_exposure"
    const val EVENT_HG_UI_ONE_LOGIN_EXPOSURE = "hg_ui_oneLogin_exposure"
    const val EVENT_HG_UI_LOGIN_EXPOSURE = "hg_ui_login_exposure"
    const val EVENT_HG_UI_AUTHENTICATE_EXPOSURE = "hg_ui_authenticate_exposure"
    /**
     * The value uses mixed case (PassTerm), so matching it must be case-sensitive.
     */
    const val EVENT_PASS_TERM_CHECK = "hg_c_PassTerm_check"
    const val EVENT_C_SCAN_QR_CODE = "c_scan_qr_code"
    const val EVENT_C_QR_CODE_LOGIN_CLICK = "c_qr_code_login_click"



    /**
     * Click events still use the client prefix hg_c_, not hg_ui_.
     */
    const val EVENT_HG_C_AUTHENTICATE_CLICK = "hg_c_authenticate_click"
    const val EVENT_HG_C_CLICK_PHONE_CODE = "hg_c_clickPhoneCode"

    const val EVENT_HG_C_BASIC_START = "hg_c_basic_start"

    const val EVENT_HG_C_BASIC_END = "hg_c_basic_end"

    const val EVENT_HG_C_LOGIN_START = "hg_c_login_start"

    const val EVENT_HG_C_LOGIN_END = "hg_c_login_end"
    const val EVENT_HG_C_LOGIN_CLICK = "hg_c_login_click"
    const val EVENT_HG_C_ONELOGIN_START = "hg_c_oneLogin_start"
    const val EVENT_HG_C_ONELOGIN_END = "hg_c_oneLogin_end"

    /**
     * Verification-code sending and the man-machine check also come as start/end pairs.
     */
    const val EVENT_HG_C_SENDPHONECODE_START = "hg_c_sendPhoneCode_start"
    const val EVENT_HG_C_SENDPHONECODE_END = "hg_c_sendPhoneCode_end"
    const val EVENT_HG_C_MAN_MACHINE_VERIFY_START = "hg_c_manMachineVerify_start"
    const val EVENT_HG_C_MAN_MACHINE_VERIFY_END = "hg_c_manMachineVerify_end"


    /**
     * QR scan events drop the hg_ prefix and start with c_.
     */
    const val EVENT_C_SCAN_QR_GRANT_FAIL = "c_scan_qr_grant_fail"
    const val EVENT_C_SCAN_QR_CODE_ENTER = "c_scan_qr_code_enter"
    const val EVENT_C_SCAN_QR_CODE_GRANT_CONFIRM = "c_scan_qr_code_grant_confirm"
    const val EVENT_C_SCAN_QR_GRANT_SUCCEED = "c_scan_qr_grant_succeed"

    const val EVENT_C_QR_CODE_STATUS_UPDATE = "c_qr_code_status_update"
    const val EVENT_C_QR_CODE_REFRESH = "c_qr_code_refresh"
    const val EVENT_C_QR_CODE_GENERATE_REQUEST_START = "c_qr_code_generate_request_start"
    const val EVENT_C_QR_CODE_GENERATE_REQUEST_END = "c_qr_code_generate_request_end"
    const val EVENT_C_QR_CODE_GENERATE_SUCCEED = "c_qr_code_generate_succeed"
    const val EVENT_C_QR_CODE_GENERATE_FAIL = "c_qr_code_generate_fail"
    const val EVENT_C_LOGIN_THIRD_PARTY_START = "c_login_thirdParty_start"
    const val EVENT_C_LOGIN_THIRD_PARTY_END = "c_login_thirdParty_end"
    const val EVENT_C_PERMISSION_REQUEST_START = "c_permission_request_start"
    const val EVENT_C_PERMISSION_REQUEST_END = "c_permission_request_end"
    /**
     * The constant name says update/show, but the value is hg_c_PassTerm_exposure, sharing its
     * stem with EVENT_PASS_TERM_CHECK.
     */
    const val EVENT_AGREEMENT_UPDATE_SHOW = "hg_c_PassTerm_exposure"
    const val EVENT_PAGE_VIEW = "page_view"
    const val EVENT_C_UNBOUND_DEVICE_POPUP_SHOW = "c_unbound_device_popup_show"
    const val EVENT_C_PHONE_BIND_START = "c_phone_bind_start"
    const val EVENT_C_PHONE_BIND_END = "c_phone_bind_end"


    //登录方式
    const val VALUE_LOGIN_MODEL_OAUTH = 1
    const val VALUE_LOGIN_MODEL_QUICK = 2
    const val VALUE_LOGIN_MODEL_AUTO = 4

    //发送验证码类型
    const val VALUE_SEND_TYPE_VERIFICATION = 1
    const val VALUE_SEND_TYPE_CHANGE_BIND_OLD_PHONE = 2
    const val VALUE_SEND_TYPE_RESET_PASSWORD = 3
    const val VALUE_SEND_TYPE_DELETE_ACCOUNT = 4


    //登录方式
    const val VALUE_LOGIN_TYPE_VERIFICATION = 1
    const val VALUE_LOGIN_TYPE_PASSWORD = 2
    const val VALUE_LOGIN_TYPE_AUTO = 3
    const val VALUE_LOGIN_TYPE_SCAN = 4
    const val VALUE_LOGIN_TYPE_THIRD = 5


    /**
     * A string value, not an integer code.
     */
    const val VALUE_THIRD_PARTY_TAPTAP = "taptap"





    /**
     * The two data source values are plain lowercase strings.
     */
    const val VALUE_DATA_SOURCE_CLIENT = "client"
    const val VALUE_DATA_SOURCE_UI = "ui"

    //page key
    const val PAGE_LOGIN = "login"
    const val PAGE_QUICK_LOGIN = "quickLogin"
    const val PAGE_QUICK_LOGIN_DELETE = "quickLoginDelete"
    const val PAGE_PASSWORD = "password"
    const val PAGE_ONELOGIN = "oneLogin"
    const val PAGE_AGREEMENT = "agreement"               //用户协议和隐私政策
    const val PAGE_AGREEMENT_FAIL = "agreementFail"
    const val PAGE_ANTI_ADDICTION = "antiAddiction"      //防沉迷弹窗
    const val PAGE_APP_PURCHASE = "appPurchase"          //游戏购买页
    const val PAGE_CONFIRM_ORDER = "confirmOrder"        //确认订单
    const val PAGE_CONFIRM_ORDER_CLOSE = "confirmOrderClose"
    const val PAGE_DELETE_GAME_DATA = "deleteOpenidVerify"
    const val PAGE_DELETE_OPENID_LOGIN = "deleteOpenidLogin"
    const val PAGE_DELETE_OPEN_ID = "deleteOpenid"
    const val PAGE_GAME_MANAGEMENT = "gameCenter"
    const val PAGE_JUDGE_PAY = "judgePay"
    const val PAGE_PAY_TYPE = "payType"
    const val PAGE_PRIVACY_GAME = "appPurchaseProtocol"
    const val PAGE_PRIVACY_UPDATE = "privacyupdate"
    const val PAGE_QR_CODE = "qr_code_login"
    const val PAGE_REAL_NAME_VERIFY = "realName"        //实名认证页面
    const val PAGE_REPLACE_BIND_PHONE = "bindChange"    //更换绑定手机号
    const val PAGE_RESET_PASSWORD = "resetPassword"
    const val PAGE_USER_CENTER = "accountCenter"       //个人中心
    const val PAGE_SCAN_LOGIN = "scan_qr_code"
    const val PAGE_ACCOUNT_MANAGEMENT = "account_manage_popup"


    /**
     * Snake_case like the QR and account-management page values.
     */
    const val PAGE_ACCOUNT_BIND = "account_bind"

}
