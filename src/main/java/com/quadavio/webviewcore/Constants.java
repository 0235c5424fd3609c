/*
 * Groups the SDK's shared constants into nested holder classes: config key strings, integer option
 * codes, analytics event names, event log field keys and callback result codes. Each option group
 * (loading type, theme mode, screen orientation, enter animation) pairs its codes with a validList
 * holding exactly those codes, so a raw int can be checked with validList.contains before it is
 * used.
 */
package com.quadavio.webviewcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final String SDK_VERSION = "2.8.2";

    /**
     * Default port for a local server; the value is fixed here and is not read from configuration
     * in this class.
     */
    public static final int HG_DEFAULT_LOCAL_SERVER_PORT = 51596;

    /**
     * Namespaced under the package so the action string does not clash with actions from other
     * packages.
     */
    public static final String CLOSE_MINI_WEB_ACTION = "com.quadavio.webviewcore.CLOSE_MINI";

    /**
     * Name under which a JavaScript bridge object is identified; the scheme and font tags are
     * separate markers kept next to it.
     */
    public static final String HG_WEB_JS_CLASS = "__JSBridge__";
    public static final String HG_SCHEME_TAG = "uniwebview";
    public static final String HG_FONT_TAG = "font";

    public static class WebViewAppConfigKey {
        public static final String LOADING_STYLE = "loading_style";
    }

    public static class WebViewAppLoadingType {
        public static final int NONE = 0;                   // 无动画
        public static final int ROTATE = 1;                 // 自转动画
        public static final int SCALE = 2;                  // 放大缩小动画
        /**
         * Built as a new ArrayList around Arrays.asList, so the list is resizable; contains
         * compares Integer values with equals, so an autoboxed int such as 1 matches ROTATE.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(NONE, ROTATE, SCALE));
    }

    /**
     * These are key names only; the value codes they take are listed in the option classes below.
     */
    public static class MiniWebViewConfigKey {
        public static final String WHITE_LIST = "whitelist";
        public static final String ORIENTATION = "orientation";
        public static final String ENTER_ANIM = "animation";
        public static final String THEME_MODE = "theme_mode";
        public static final String TITLE_BAR_VISIBLE = "title_bar";
    }

    public static class ThemeMode {
        public static final int AUTO = 0;
        public static final int DARK = 1;
        public static final int LIGHT = 2;
        /**
         * Holds 0, 1 and 2; any other theme mode int fails a contains check against this list.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(AUTO, DARK, LIGHT));
    }

    public static class ScreenOrientation {
        public static final int LANDSCAPE = 0;              // 横屏
        public static final int PORTRAIT = 1;               // 竖屏
        public static final int SENSOR = 2;                 // 传感器控制
        /**
         * Holds 0, 1 and 2 in declaration order, matching LANDSCAPE, PORTRAIT and SENSOR.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(LANDSCAPE, PORTRAIT, SENSOR));
    }

    public static class EnterAnimation {
        public static final int DEFAULT = 0;                // 默认
        public static final int SLIDE_UP = 1;               // 下滑弹出
        /**
         * Only two codes are valid here, so 2 fails a contains check even though it is valid for
         * the other option groups.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(DEFAULT, SLIDE_UP));
    }

    /**
     * The value prefixes group the events: app_wv_ for web app start and exit, wv_page_ and
     * wv_load_url for page loading, mini_wv_ for the mini web view, and preload_wv_ for
     * preloading.
     */
    public static class EventName {
        public static final String EVENT_WEB_APP_START = "app_wv_start";
        public static final String EVENT_WEB_APP_EXIT = "app_wv_exit";
        public static final String EVENT_PAGE_START = "wv_page_start";
        public static final String EVENT_PAGE_FINISH = "wv_page_finish";
        public static final String EVENT_PAGE_PERF = "wv_page_perf";
        public static final String EVENT_PAGE_RES_ERROR = "wv_page_res_err";
        public static final String EVENT_PAGE_ERROR = "wv_page_err";
        public static final String EVENT_PAGE_NAV = "wv_page_nav";
        public static final String EVENT_LOAD_URL = "wv_load_url";

        public static final String EVENT_MINI_WEB_OPEN = "mini_wv_open";
        public static final String EVENT_MINI_WEB_OPEN_FAILED = "mini_wv_open_failed";
        public static final String EVENT_MINI_WEB_NAV_BACK = "mini_wv_nav_back";
        public static final String EVENT_MINI_WEB_NAV_REFRESH = "mini_wv_nav_refresh";
        public static final String EVENT_MINI_WEB_NAV_CLOSE = "mini_wv_nav_close";

        public static final String EVENT_PRELOAD_START = "preload_wv_start";
        public static final String EVENT_PRELOAD_DONE = "preload_wv_done";
    }

    /**
     * Short field names attached to logged events; KEY_ERROR_CODE and KEY_CODE map to different
     * keys, sys_err_code and code, so they can appear together in one record.
     */
    public static class EventLogKey {
        public static final String KEY_SDK_VERSION = "wv_sdk_ver";
        public static final String KEY_URL = "url";
        public static final String KEY_COST_TIME = "dur";
        public static final String KEY_ERROR_CODE = "sys_err_code";
        public static final String KEY_CODE = "code";
        public static final String KEY_REASON = "reason";
        public static final String KEY_TYPE = "type";
        public static final String KEY_RES_URL = "res_url";
        public static final String KEY_CURR_URL = "cur_url";
        public static final String KEY_NAV_URL = "nav_url";
        public static final String KEY_ENTRY_URL = "entry_url";
        public static final String KEY_PRELOADED = "preloaded";

        public static final String KEY_TARGET_URL = "target_url";
    }

    /**
     * Result codes for mini web callbacks; 0 means a normal close and 1 means the open failed.
     */
    public static class MiniWebCallbackCode {
        public static final int MINI_WEB_CLOSE = 0;         // mini web 页面正常关闭
        public static final int MINI_WEB_OPEN_FAIL = 1;     // mini web 打开失败
    }

}
