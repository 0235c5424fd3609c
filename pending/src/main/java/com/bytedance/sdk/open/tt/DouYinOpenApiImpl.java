/*
 * Implements the DouYinOpenApi facade by checking each feature against two check helpers and
 * handing the work to per-feature impl objects for auth, share, share-to-contacts, record page and
 * common ability. Support queries OR the two helpers' answers. Most launch methods try
 * apiCheckHelper's package first and, when it reports no support, retry with webCheckHelper's
 * package and entry activity. handleIntent reads a numeric type from an intent's extras and passes
 * the bundle to the matching data handler. The constructor sets all the state: the weakly held
 * activity, the helpers, the impls and two cached handlers.
 */
package com.bytedance.sdk.open.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.authorize.AuthImpl;
import com.bytedance.sdk.open.aweme.authorize.handler.SendAuthDataHandler;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.commonability.CommonAbilityDataHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbilityImpl;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.share.ShareDataHandler;
import com.bytedance.sdk.open.aweme.share.ShareImpl;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.douyin.OpenRecordImpl;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.ShareToContactImpl;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.sdk.open.douyin.ui.DouYinWebAuthorizeActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 对第三方能力的封装
 */
public class DouYinOpenApiImpl implements DouYinOpenApi {
    /**
     * Passed as the local entry-activity argument to every native launch call: authorizeNative,
     * share, shareToContacts, openRecordPage and openCommon. authorizeWeb does not use it.
     */
    private static final String DOUYIN_ENTRY_ACTIVITY = "douyinapi.DouYinEntryActivity";
    /**
     * Used only by share, as the remote activity to open in the target app.
     */
    private static final String SYSTEM_SHARE_ACTIVITY = "share.SystemShareActivity";
    /**
     * Used only by openCommon, as the remote activity to open in the target app.
     */
    private static final String COMMON_ABILITY_ACTIVITY = "openability.CommonAbilityActivity";
    /**
     * The activity is held weakly so this object does not keep it alive. Each activityRef.get()
     * may then return null, and that value is passed straight to the impl calls.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Built from the application context. It is consulted first for every feature, and it is the
     * only helper behind isAppInstalled, isSupportCommonAbility and openCommon.
     */
    private final DouYinCheckHelperImpl apiCheckHelper;
    /**
     * The second choice. Its package and entry activity are used only after apiCheckHelper reports
     * no support.
     */
    private final WebCheckHelperImpl webCheckHelper;
    private final ShareToContactImpl contactImpl;
    private final OpenRecordImpl recordImpl;
    private final AuthImpl authImpl;
    private final ShareImpl shareImpl;
    /**
     * Not final, but in this class only the constructor assigns it.
     */
    private CommonAbilityImpl commonAbilityImpl;
    private static final String LOG_TAG = "DouYinOpenApiImpl";
    /**
     * Keys into handlers. handleIntent maps intent types 1 and 2 to this key, and also any unknown
     * type.
     */
    private static final int AUTH_HANDLER_KEY = 1;
    /**
     * handleIntent maps intent types 3 and 4 to this key.
     */
    private static final int SHARE_HANDLER_KEY = 2;
    /**
     * Sized for the two handlers the constructor stores. It is never modified afterwards, so each
     * get in handleIntent finds its entry.
     */
    private final Map<Integer, IDataHandler> handlers = new HashMap<Integer, IDataHandler>(2);


    /**
     * Most helpers get the application context so they don't hold the activity. webCheckHelper
     * gets the activity itself. The same clientKey feeds every impl.
     */
    public DouYinOpenApiImpl(Activity activity, String clientKey) {
        Context context = activity.getApplicationContext();
        activityRef = new WeakReference<Activity>(activity);
        // A single config instance is shared by shareImpl and webCheckHelper. The other impls
        // receive only the raw clientKey.
        ClientConfig clientConfig = new ClientConfig(clientKey);

        shareImpl = new ShareImpl(context, clientConfig);
        authImpl = new AuthImpl(clientKey);
        contactImpl = new ShareToContactImpl(clientKey);
        recordImpl = new OpenRecordImpl(clientKey);
        commonAbilityImpl = new CommonAbilityImpl(context, clientKey);
        apiCheckHelper = new DouYinCheckHelperImpl(context);
        // The local parameter still holds the activity strongly here, so get() returns that same
        // activity rather than null.
        webCheckHelper = new WebCheckHelperImpl(activityRef.get(), clientConfig);

        // Only the auth and share handlers are cached. The other result types build a fresh
        // handler for each intent.
        handlers.put(AUTH_HANDLER_KEY, new SendAuthDataHandler());
        handlers.put(SHARE_HANDLER_KEY, new ShareDataHandler());
    }

    /**
     * Native authorization through the package named by webCheckHelper. Returns false without
     * launching anything when that app lacks support.
     */
    private boolean authorizeNative(Authorization.Request request) {
        // Unlike the first branch of authorize, this uses webCheckHelper's package and remote
        // entry activity. The launch targets the app that helper describes.
        if (webCheckHelper.isAppSupportAuthorization()) {
            return authImpl.authorizeNative(activityRef.get(), request,
                    webCheckHelper.getPackageName(), webCheckHelper.getRemoteAuthEntryActivity(),
                    DOUYIN_ENTRY_ACTIVITY, "opensdk-china-external",
                    "0.1.9.6");
        }
        return false;
    }

    /**
     * The last fallback in authorize. authImpl is handed the in-SDK DouYinWebAuthorizeActivity
     * class instead of an external package, and its result is returned unchanged.
     */
    private boolean authorizeWeb(Authorization.Request request) {
        return authImpl.authorizeWeb(activityRef.get(), DouYinWebAuthorizeActivity.class, request);
    }

    /**
     * Types 1 to 5 are supported if either the native or the web check helper accepts the api. Any
     * other type is false without asking either helper.
     */
    public boolean checkApiSupport(int type, int api, CommonConstants.InvokeStrategy strategy) {
        boolean supported;

        // Cases 1 to 5 fall through to one shared check. For example, type 3 where only the web
        // helper accepts the api gives false || true = true, while type 6 reaches default and
        // returns false.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Short-circuit OR: the web helper is queried only when the native helper rejects
                // the api.
                supported = apiCheckHelper.isApiSupported(type, api)
                        || webCheckHelper.isApiSupported(type, api);
                break;
            default:
                supported = false;
                break;
        }

        return supported;
    }

    @Override
    public boolean authorize(Authorization.Request request) {
        // A null request returns false before either helper is queried or anything is launched.
        if (request == null) {
            return false;
        }
        boolean ret;
        // When the native helper supports authorization, its result is returned as is, even when
        // false, with no fallback. Otherwise it tries the web helper's app, then web authorization
        // if that fails.
        if (apiCheckHelper.isAppSupportAuthorization()) {
            ret = authImpl.authorizeNative(activityRef.get(), request,
                    apiCheckHelper.getPackageName(), apiCheckHelper.getRemoteAuthEntryActivity(),
                    DOUYIN_ENTRY_ACTIVITY, "opensdk-china-external",
                    "0.1.9.6");
        } else {
            ret = authorizeNative(request);
            if (!ret) {
                ret = authorizeWeb(request);
            }
        }
        return ret;
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
        boolean ret = false;
        // With no handler there is nothing to report to, so this returns false silently. A null
        // intent or missing extras are reported through onErrorIntent.
        if (eventHandler == null) {
            return false;
        }
        if (intent == null) {
            eventHandler.onErrorIntent(null);
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            eventHandler.onErrorIntent(intent);
            return false;
        }
        // 先读新的类型键，没有时回退到旧键
        int type = bundle.getInt("_bytedance_params_type");
        // Bundle.getInt returns 0 for a missing key, so a type of 0 under the new key also falls
        // back to the old key.
        if (type == 0) {
            type = bundle.getInt("_aweme_open_sdk_params_type");
        }
        // Types come in pairs per feature: 1 and 2 auth, 3 and 4 share, 5 and 6 contacts, 7 and 8
        // record page, 9 and 10 common ability.
        switch (type) {
            case 1:
            case 2:
                // The same cached SendAuthDataHandler instance serves every auth intent, as well
                // as the default branch.
                ret = handlers.get(AUTH_HANDLER_KEY).handle(type, bundle, eventHandler);
                break;
            case 3:
            case 4:
                ret = handlers.get(SHARE_HANDLER_KEY).handle(type, bundle, eventHandler);
                break;
            case 5:
            case 6:
                // Types 5 to 10 each get a new handler instance on every call; none is stored in
                // handlers.
                IDataHandler shareToContactDataHandler = new ContactDataHandler();
                ret = shareToContactDataHandler.handle(type, bundle, eventHandler);
                break;
            case 7:
            case 8:
                IDataHandler openRecordPageDataHandler = new OpenRecordDataHandler();
                ret = openRecordPageDataHandler.handle(type, bundle, eventHandler);
                break;
            case 9:
            case 10:
                IDataHandler commonAbilityDataHandler = new CommonAbilityDataHandler();
                ret = commonAbilityDataHandler.handle(type, bundle, eventHandler);
                break;
            // Unknown types are logged but still passed to the auth handler, and its result is
            // returned.
            default:
                LogUtils.w(LOG_TAG, "handleIntent: unknown type " + type);
                ret = handlers.get(AUTH_HANDLER_KEY).handle(type, bundle, eventHandler);
                break;
        }

        return ret;
    }

    @Override
    public boolean isAppInstalled() {
        // Only the native helper answers this; webCheckHelper is not consulted.
        return apiCheckHelper.isAppInstalled();
    }

    /**
     * Each isAppSupport query is true if either the native or the web check helper reports
     * support.
     */
    @Override
    public boolean isAppSupportAuthorization() {
        return apiCheckHelper.isAppSupportAuthorization() || webCheckHelper.isAppSupportAuthorization();
    }

    @Override
    public boolean isAppSupportMixShare() {
        return apiCheckHelper.isAppSupportMixShare() || webCheckHelper.isAppSupportMixShare();
    }

    @Override
    public boolean isAppSupportShare() {
        return apiCheckHelper.isAppSupportShare() || webCheckHelper.isAppSupportShare();
    }

    @Override
    public boolean isAppSupportShareToContacts() {
        return apiCheckHelper.isSupportShareToContact() || webCheckHelper.isSupportShareToContact();
    }

    @Override
    public boolean isAppSupportShareToPublish() {
        return apiCheckHelper.isSupportShareToPublish() || webCheckHelper.isSupportShareToPublish();
    }

    @Override
    public boolean isShareSupportFileProvider() {
        return apiCheckHelper.isShareSupportFileProvider() || webCheckHelper.isShareSupportFileProvider();
    }

    @Override
    public boolean isSupportApi(int supportType, int supportApiVal) {
        // Every public api-support query goes through checkApiSupport with the AUTO strategy, so
        // it follows that method's type 1 to 5 rule.
        return checkApiSupport(supportType, supportApiVal, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean isSupportCommonAbility(int commonAbilityVal) {
        // Unlike the other isSupport queries, this has no web-helper fallback. openCommon gates on
        // the same call.
        return apiCheckHelper.isCommonAbilitySupported(commonAbilityVal);
    }

    @Override
    public boolean isSupportOpenRecordPage() {
        return apiCheckHelper.isSupportRecordPage() || webCheckHelper.isSupportRecordPage();
    }

    @Override
    public boolean isSupportSwitchAccount() {
        return apiCheckHelper.isSupportAuthSwitchAccount() || webCheckHelper.isSupportAuthSwitchAccount();
    }

    @Override
    public boolean openCommon(CommonAbility.Request request) {
        boolean result = false;
        // A null request or an unsupported commonType leaves result false without launching.
        // Otherwise the value returned by commonAbilityImpl.open is passed back.
        if (request != null) {
            int commonType = request.commonType;
            // Only apiCheckHelper's package is ever targeted here. A common ability that only the
            // web helper supports is never opened.
            if (apiCheckHelper.isCommonAbilitySupported(commonType)) {
                result = commonAbilityImpl.open(
                        activityRef.get(),
                        DOUYIN_ENTRY_ACTIVITY,
                        apiCheckHelper.getPackageName(),
                        COMMON_ABILITY_ACTIVITY,
                        request,
                        "opensdk-china-external",
                        "0.1.9.6");
            }
        }
        return result;
    }

    @Override
    public boolean openRecordPage(OpenRecord.Request request) {
        boolean isSupport = false;
        // Native helper first, then web helper. Both branches open the same remote
        // "opensdk.OpenCameraActivity" and differ only in the package name.
        if (apiCheckHelper.isSupportRecordPage()) {
            recordImpl.openRecordPage(activityRef.get(),
                    DOUYIN_ENTRY_ACTIVITY,
                    apiCheckHelper.getPackageName(),
                    "opensdk.OpenCameraActivity",
                    request,
                    "opensdk-china-external",
                    "0.1.9.6");
            // The return value of openRecordPage is not read. True here means a helper reported
            // support and the call was made, not that the page opened.
            isSupport = true;
        } else if (webCheckHelper.isSupportRecordPage()) {
            recordImpl.openRecordPage(activityRef.get(),
                    DOUYIN_ENTRY_ACTIVITY,
                    webCheckHelper.getPackageName(),
                    "opensdk.OpenCameraActivity",
                    request,
                    "opensdk-china-external",
                    "0.1.9.6");
            isSupport = true;
        }
        // False only when neither helper supports the record page; in that case nothing was
        // launched.
        return isSupport;
    }

    @Override
    public boolean share(Share.Request request) {
        boolean isSupport = false;
        // A null request skips both helpers and returns false.
        if (request != null) {
            if (apiCheckHelper.isAppSupportShare()) {
                // Passes the native helper's package and its remote auth entry activity together
                // with SYSTEM_SHARE_ACTIVITY. The result is whatever shareImpl.share returns.
                isSupport = shareImpl.share(activityRef.get(), DOUYIN_ENTRY_ACTIVITY,
                        apiCheckHelper.getPackageName(), SYSTEM_SHARE_ACTIVITY,
                        request, apiCheckHelper.getRemoteAuthEntryActivity(),
                        "opensdk-china-external",
                        "0.1.9.6");
            } else if (webCheckHelper.isAppSupportShare()) {
                // Reached only when the native helper lacks share support. It uses
                // webCheckHelper's package and remote entry activity instead.
                isSupport = shareImpl.share(activityRef.get(), DOUYIN_ENTRY_ACTIVITY,
                        webCheckHelper.getPackageName(), SYSTEM_SHARE_ACTIVITY,
                        request, webCheckHelper.getRemoteAuthEntryActivity(),
                        "opensdk-china-external",
                        "0.1.9.6");
            }
        }
        return isSupport;
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request) {
        boolean isSupport = false;
        // Same native-then-web order as share, but the request is passed on without a null check.
        // The result comes from contactImpl.shareToContacts.
        if (apiCheckHelper.isSupportShareToContact()) {
            isSupport = contactImpl.shareToContacts(activityRef.get(), DOUYIN_ENTRY_ACTIVITY, apiCheckHelper.getPackageName(),
                    "openshare.ShareToContactsActivity", request);
        } else if (webCheckHelper.isSupportShareToContact()) {
            isSupport = contactImpl.shareToContacts(activityRef.get(), DOUYIN_ENTRY_ACTIVITY,
                    webCheckHelper.getPackageName(), "openshare.ShareToContactsActivity", request);
        }

        // False when neither helper supports sharing to contacts, or when the chosen contactImpl
        // call returns false.
        return isSupport;
    }
}
