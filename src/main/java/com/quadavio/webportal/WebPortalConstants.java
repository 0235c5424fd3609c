/*
 * Holds the integer codes and string keys shared by the portal classes. These cover the result and
 * error codes passed to callbacks, the query parameter names matched against a target's paramList,
 * and the event names and keys used for tracking. Changing a value changes what callbacks receive,
 * what is appended to URLs and what is logged.
 */
package com.quadavio.webportal;

public class WebPortalConstants {
    /**
     * First code passed to callbacks from openWebPortal. Every failure path in openWebPortal
     * passes ERROR together with an OpenPortalErrorCode.
     */
    public static class OpenPortalCode {
        public static final int CLOSE = 0;
        public static final int ERROR = 1;
    }

    /**
     * Codes carried in WebPortalRedDotState. queryRedDotState sends SDK_NOT_INIT itself, without a
     * request, before init.
     */
    public static class RequestRedDotStateErrorCode {
        public static final int SUCCESS = 0;
        public static final int NOT_SUPPORT = 1;
        /**
         * SDK_NOT_INIT and CONFIG_READ_ERROR share their values with GetMetadataErrorCode.
         */
        public static final int SDK_NOT_INIT = 1000;
        public static final int REQUESTING = 1001;
        public static final int CONFIG_READ_ERROR = 1002;
        public static final int NET_ERROR = 1100;
    }

    public static class GetMetadataErrorCode {
        public static final int SUCCESS = 0;
        public static final int SDK_NOT_INIT = 1000;
        public static final int CONFIG_READ_ERROR = 1002;
    }

    /**
     * Second code, passed alongside OpenPortalCode.ERROR. openWebPortal uses INTERNAL_ERROR both
     * when the SDK is not initialized and when a portal is already open.
     */
    public static class OpenPortalErrorCode {
        /**
         * openWebPortal passes this for an unknown target.
         */
        public static final int TYPE_ERROR = 0;
        public static final int INTERNAL_ERROR = 1;
        public static final int PAGE_ERROR = 2;
        public static final int PAGE_TIMEOUT = 3;
    }

    /**
     * Names matched against WebPortalTarget.paramList in generateTargetUrl. LANGUAGE is matched
     * but sent under the query name lang, while TOKEN is the query name for the token itself.
     */
    public static class WebPortalParamsKey {
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "subChannel";
        public static final String PLATFORM = "platform";
        public static final String LANGUAGE = "language";
        public static final String SERVER = "server";
        public static final String TOKEN = "u8_token";
    }

    public static class EventName {
        public static final String SDK_INIT_SUCCESS = "sdk_init_success";
        public static final String SDK_PARAMS_SET = "sdk_params_set";
        public static final String SDK_INIT_FAIL = "sdk_init_failed";
        public static final String SDK_LAUNCH = "sdk_launch";
        public static final String SDK_LAUNCH_SUCCESS = "sdk_launch_success";
        public static final String SDK_LAUNCH_FAIL = "sdk_launch_failed";
        public static final String LINK_CLICK = "link_click";
        public static final String SDK_CLOSE = "sdk_close";
    }

    /**
     * Keys into the map passed to WebPortalEventLogManager.track. track fills SDK_VERSION,
     * GAME_LANGUAGE, CHANNEL, SUB_CHANNEL and SERVER itself on every event.
     */
    public static class EventParamKey {
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "sub_channel";
        public static final String GAME_LANGUAGE = "game_language";
        public static final String SERVER = "server";
        public static final String PARAMS = "params";
        public static final String SDK_VERSION = "sdk_version";
        public static final String ERROR_CODE = "error_code";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String TARGET = "target";
        public static final String TARGET_URL = "target_url";
        public static final String LINK_TYPE = "link_type";

        // sdk 加载webview页面失败返回的错误码
        public static final String SYS_ERROR_CODE = "sys_error_code";
    }
}
