/*
 * Answers whether the installed app under a fixed package name can handle specific SDK features.
 * Each check requires isAppInstalled and then isAppSupportAPI, with a remote activity (auth entry,
 * share, contacts, record or common ability) and a minimum API number. The authorization checks
 * also require validateSign. The package name and signature getters override BaseCheckHelperImpl,
 * and this class keeps no state of its own.
 */
package com.bytedance.sdk.open.tt;

import android.content.Context;

import com.bytedance.sdk.open.aweme.base.BaseCheckHelperImpl;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.utils.AppUtil;

public class DouYinCheckHelperImpl extends BaseCheckHelperImpl {

    public DouYinCheckHelperImpl(Context context) {
        super(context);
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme";
    }

    @Override
    public String getSignature() {
        return "aea615ab910015038f73c47e45d21466";
    }

    @Override
    protected int getAuthRequestApi() {
        return 1;
    }

    public int getSignatureApi() {
        return 6;
    }

    public boolean isCommonAbilitySupported(int commonType) {
        int api = CommonAbility.supportApi(commonType);
        // The API level comes from CommonAbility.supportApi for the given type and is tested
        // against the common ability activity, not the auth entry.
        return isAppInstalled() && isAppSupportAPI(getPackageName(),
                REMOTE_COMMON_ABILITY_ACTIVITY, api);
    }

    public boolean isApiSupported(int type, int api) {
        boolean isSupported;

        // The type picks which remote activity the api is tested against; an unknown type returns
        // false without checking installation.
        switch (type) {
            case 1:
                // Only this case also requires validateSign, so it fails whenever the signature
                // check fails, even if the app supports the api.
                isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                        getRemoteAuthEntryActivity(), api) && validateSign();
                break;
            case 2:
                // 这几个分享 API 按授权入口检测，API 值需减去 10000
                if (api == 10003 || api == 10007 || api == 10008) {
                    // For example, 10007 becomes 7 and is tested against the auth entry activity;
                    // any other share api is tested unchanged against the share activity.
                    int searchId = api - 10000;
                    isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                            getRemoteAuthEntryActivity(), searchId);
                } else {
                    isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                            REMOTE_SHARE_ACTIVITY, api);
                }
                break;
            case 3:
                // 分享到通讯录
                isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                        REMOTE_SHARE_CONTACTS_ACTIVITY, api);
                break;
            case 4:
                // 跳转到录制页面
                isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                        REMOTE_SHARE_RECORD_ACTIVITY, api);
                break;
            case 5:
                // 公共能力
                isSupported = isAppInstalled() && isAppSupportAPI(getPackageName(),
                        REMOTE_COMMON_ABILITY_ACTIVITY, api);
                break;

            default:
                isSupported = false;
                break;
        }

        return isSupported;
    }

    public boolean isSupportRecordPage() {
        return isAppInstalled()
                && isAppSupportAPI(getPackageName(), REMOTE_SHARE_RECORD_ACTIVITY,
                1);
    }

    @Override
    public String buildComponentClassName(String pkgName, String shortClassName) {
        return AppUtil.buildComponentClassName(pkgName, shortClassName);
    }

    public boolean isSupportMixShare() {
        // This tests level 3 on the share activity, whereas isApiSupported with type 2 and api
        // 10003 tests level 3 on the auth entry.
        return isAppInstalled()
                && isAppSupportAPI(getPackageName(), REMOTE_SHARE_ACTIVITY,
                3);
    }

    public boolean isSupportShareToPublish() {
        return isAppInstalled()
                && isAppSupportAPI(getPackageName(), getRemoteAuthEntryActivity(),
                8);
    }

    public boolean isSupportAuthorization() {
        return isAppInstalled()
                && isAppSupportAPI(getPackageName(), getRemoteAuthEntryActivity(), getSignatureApi())
                && validateSign();
    }

    @Override
    public boolean isShareSupportFileProvider() {
        // Level 7 on the auth entry is the same check that isApiSupported derives from share api
        // 10007.
        return isAppInstalled()
                && isAppSupportAPI(getPackageName(), getRemoteAuthEntryActivity(),
                7);
    }
}
