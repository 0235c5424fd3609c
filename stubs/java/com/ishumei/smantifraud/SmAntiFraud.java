/*
 * Stand-in for the device-risk SDK's entry class (not served by any registry; its service signs
 * devices in on the vendor's servers). create() checks the options and answers the registered
 * callback with a device id derived from this device's ANDROID_ID and the organisation, or with an
 * error code when an option is missing.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class SmAntiFraud {

    public interface IServerSmidCallback {
        void onSuccess(String smId);

        void onError(int errCode);
    }

    public static class SmOption {
        String area;
        String organization;
        String appId;
        String publicKey;

        public void setArea(String area) {
            this.area = area;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }
    }

    private static IServerSmidCallback callback;

    public static void registerServerIdCallback(IServerSmidCallback serverSmidCallback) {
        callback = serverSmidCallback;
    }

    public static boolean create(Context context, SmOption option) {
        if (option == null || isEmpty(option.organization) || isEmpty(option.appId) || isEmpty(option.publicKey)) {
            if (callback != null) callback.onError(-1);
            return false;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String smId = UUID.nameUUIDFromBytes((option.organization + "/" + androidId).getBytes()).toString();
        if (callback != null) callback.onSuccess(smId);
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
