/*
 * Static helpers for the SDK's pages: text sizes scaled to the screen, a click throttle for the
 * whole process, phone and ID checks, launchers for the login, pay, verify and agreement pages,
 * agreement link text, parsing of the server's status/msg/data envelope, and one preferences file.
 * Each show method builds its fragment, sets its arguments and callback, and passes it to
 * showAndroidPackageFragment. That method needs an Activity as the context and otherwise only
 * logs. The one piece of mutable static state is mLastClickTime, which isClickAllowed updates and
 * the agreement links also consult.
 */
package com.quadavio.platform.hgsdk.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKQrCodeFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKVerifyFragment;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKAppPayFragment;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Keys of the server envelope that getResponseFromJson reads.
     */
    private static final String STATUS = "status";
    private static final String MSG = "msg";
    private static final String DATA = "data";
    /**
     * The test is strictly greater, so a call exactly 500 ms after the previous one is still
     * refused.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Shared by every caller of isClickAllowed in the process, so a tap on one guarded control
     * also blocks a tap on another within the window. It starts at 0, so the first call is always
     * allowed.
     */
    private static long mLastClickTime;

    /**
     * Scales with the screen's longer side against a base of 850, as the SDK's pages are laid out.
     */
    public static float sp2Pixel(Context ctx, float sp) {
        // On a 1080 x 2340 screen, 18 gives 18 / 850 * 2340 ≈ 49.55 pixels. The larger side is
        // taken either way, so the result does not change with orientation.
        return sp / 850 * Math.max(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * The cast truncates toward zero, so the example above gives 49.
     */
    public static int sp2Pixel(Context ctx, int sp) {
        return (int) sp2Pixel(ctx, (float) sp);
    }

    /**
     * True when more than 500 ms have passed since the previous call; every call resets the time.
     */
    public static synchronized boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        // With calls at 1000 and 1400 ms, the second is refused. It still moves the mark to 1400,
        // so a third call at 1800 is refused too: tapping steadily faster than every 500 ms stays
        // blocked.
        boolean allowed = (curClickTime - mLastClickTime) > MIN_CLICK_DELAY_TIME;
        mLastClickTime = curClickTime;
        return allowed;
    }

    /**
     * Formats a server timestamp, in seconds.
     */
    public static String formatData(String pattern, long timeSeconds) {
        // The multiplication is done in long, so it does not overflow int. The date is formatted
        // in the device's default locale and time zone, and a fresh formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeSeconds * 1000));
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isPhoneNum(String phone) {
        // matches tests the whole string, so spaces, dashes or a country prefix make the check
        // fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A phone number as the user may type it, or a masked one like 138****8000.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{2}[\\d*]{4}\\d{4}");
    }

    /**
     * Weight of each of the first 17 characters in the check sum.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: a remainder of 0 gives '1', 2 gives 'X' and 10 gives
     * '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * An 18-character resident ID number: 17 digits, a valid birth date and its check character.
     */
    public static boolean checkIdNumber(String idNumber) {
        // The shape is checked first, so the arithmetic below only sees '0' to '9' in the first 17
        // places. A lowercase x passes here and is upper-cased at the end.
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Characters 6 to 13 hold yyyyMMdd. Non-lenient parsing rejects a month of 13, or a day of
        // 31 in a 30-day month, instead of rolling it forward.
        format.setLenient(false);
        try {
            format.parse(idNumber.substring(6, 14));
        } catch (java.text.ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a sum of 200 gives 200 % 11 = 2, so the last character must be X or x.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isAliPayInstalled(Context context) {
        try {
            // Flag 0 asks for no extra package details. A missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds the page to the activity's fragment manager; any other context is only logged.
     */
    public static void showAndroidPackageFragment(Context context, DialogFragment fragment, String tag) {
        // The fragment is added with only a tag and no container id, so a DialogFragment appears
        // as its own dialog window.
        if (!(context instanceof Activity)) {
            ULog.e(TAG, "showAndroidPackageFragment failed by context:" + context);
            return;
        }
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * As showAndroidPackageFragment, with the SDK's dialog transition.
     */
    public static void showAndroidPackageFragmentWithStyle(Context context, DialogFragment fragment, String tag) {
        if (!(context instanceof Activity)) {
            ULog.e(TAG, "showAndroidPackageFragmentWithStyle failed by context:" + context);
            return;
        }
        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
        transaction.setTransitionStyle(HGResource.getStyle(context, "HGSDKDialogAnimation"));
        transaction.add(fragment, tag);
        // commitAllowingStateLoss lets this run even after the activity has saved its state. In
        // that case the page may not come back when the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public static void showOneLoginFragment(Context context, boolean hasReturn, HGSDKFragmentResultCallback callback) {
        showOneLoginFragment(context, hasReturn, null, callback);
    }

    /**
     * The carrier one-tap login page; msg, when given, is shown once as a toast.
     */
    public static void showOneLoginFragment(Context context, boolean hasReturn, String msg, HGSDKFragmentResultCallback callback) {
        HGSDKOneLoginFragment fragment = new HGSDKOneLoginFragment();
        Bundle bundle = new Bundle();
        // msg may be null here. The key names must match the ones HGSDKOneLoginFragment reads from
        // its arguments.
        bundle.putBoolean("has_return", hasReturn);
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "one_login_fragment");
    }

    public static void showQrCodeFragment(Context context, String from, HGSDKFragmentResultCallback callback) {
        HGSDKQrCodeFragment fragment = new HGSDKQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        showAndroidPackageFragment(context, fragment, "qr_code_fragment");
    }

    public static void showAppPayFragment(Context context, HGSDKFragmentResultCallback callback) {
        HGSDKAppPayFragment fragment = new HGSDKAppPayFragment();
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "app_pay_fragment");
    }

    public static void showVerifyFragment(Context context, HGSDKFragmentResultCallback callback) {
        HGSDKVerifyFragment fragment = new HGSDKVerifyFragment();
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "verify_fragment");
    }

    public static void showDeviceVerify(Context context, int type, Bundle extArgs, HGSDKFragmentResultCallback callback) {
        HGSDKDeviceVerifyFragment fragment = new HGSDKDeviceVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // extArgs is nested as its own Bundle and may be null.
        bundle.putBundle("extArgs", extArgs);
        fragment.setArguments(bundle);
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "device_verify_fragment");
    }

    public static void showAgreementUpdate(Context context, AgreementUpdateFragment.OnClickListener listener) {
        AgreementUpdateFragment fragment = new AgreementUpdateFragment();
        fragment.setClickListener(listener);
        showAndroidPackageFragment(context, fragment, "agreement_update_fragment");
    }

    /**
     * Greets the player who has just logged in, by the masked phone of the account.
     */
    public static void showWelcomeView(Context context) {
        if (context == null) {
            return;
        }
        // With no user info or an empty phone, only the greeting text is shown.
        UserConfig.UserInfo userInfo = UserConfig.getInstance().getUserInfo();
        String phone = userInfo == null ? null : userInfo.phone;
        ToastManager.show(context, HGResource.getString(context, "hg_platform_welcome_back") + (TextUtils.isEmpty(phone) ? "" : phone));
    }

    /**
     * The agreement line of a login page: each agreement title in text opens that agreement.
     */
    public static CharSequence getAgreementClick(String text, final Context context, final boolean underline, final String from) {
        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        // Parallel to urls: index i pairs a title with its url, and i + 1 becomes the agreement
        // type passed to the dialog.
        String[] titles = {
                HGResource.getString(context, "hg_platform_user_agreement"),
                HGResource.getString(context, "hg_platform_privacy_agreement"),
                HGResource.getString(context, "hg_platform_child_privacy_agreement")};
        String[] urls = {
                SDKConfig.getInstance().getUserAgreementUrl(),
                SDKConfig.getInstance().getUserPrivacyUrl(),
                SDKConfig.getInstance().getChildPrivacyUrl()};
        for (int i = 0; i < titles.length; i++) {
            final String title = titles[i];
            final String url = urls[i];
            final int type = i + 1;
            // Only the first occurrence of each title in text gets a span.
            int index = text.indexOf(title);
            // The empty check matters: indexOf of an empty title returns 0, which would otherwise
            // add a zero-length span at the start. A null url still gets a span, and the dialog
            // then loads an empty url.
            if (TextUtils.isEmpty(title) || index < 0) {
                continue;
            }
            // Each span starts at index and covers title.length() characters.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Uses the shared click window, so a double tap opens only one dialog.
                    if (!isClickAllowed()) {
                        return;
                    }
                    new UserAgreementDialog(context, title, url, from, type).show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Runs after super, which applies the default link colour and underline, so
                    // these settings replace them.
                    ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
                    ds.setUnderlineText(underline);
                    ds.clearShadowLayer();
                }
            }, index, index + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Fields are public: converters outside this class fill them.
     */
    public static class ResponseData {
        public int status;
        public String msg;
        public String data;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * The server's envelope: "status" and "msg" are required (else null), "data" is optional and
     * kept as its JSON text.
     */
    public static ResponseData getResponseFromJson(String responseString) {
        ResponseData responseData = new ResponseData();
        try {
            JSONObject obj = new JSONObject(responseString);
            // getInt and getString throw when a key is missing or its value cannot be converted,
            // which leads to the catch and a null result. A numeric string status such as "0" is
            // converted by getInt.
            responseData.status = obj.getInt(STATUS);
            responseData.msg = obj.getString(MSG);
            if (obj.has(DATA)) {
                // An object or array value comes back as its JSON text, which callers parse again.
                responseData.data = obj.getString(DATA);
            }
            return responseData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers must handle null for unparseable text or a missing status or msg.
        return null;
    }

    public final static class PreferencesTools {
        /**
         * All settings go into one private preferences file.
         */
        private static final String name = "HGSDKPreferences";

        public static void remove(Context context, String field) {
            // apply writes to disk asynchronously, but a read in the same process right afterwards
            // already sees the change.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(field).apply();
        }

        public static void addString(Context context, String field, String value) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(field, value).apply();
        }

        public static String getString(Context context, String field) {
            // A missing key gives the empty string, not null.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(field, "");
        }

        public static void addBool(Context context, String field, boolean value) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(field, value).apply();
        }

        public static boolean getBool(Context context, String field) {
            // A missing key reads as false.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(field, false);
        }

        public static Object getBoolean(Context context, String field, boolean defValue) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(field, defValue);
        }
    }
}
