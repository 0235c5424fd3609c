/*
 * Stand-in for the carrier one-tap login SDK (a sign-in service, not served by any registry). It
 * reads the device's SIM the way the SDK asks the carrier: with a ready SIM that knows its own
 * number, preGetToken answers status 200 with the masked number and the carrier ("CM", "CU" or
 * "CT" from the SIM's operator code), and requestToken then answers with a process id, token and
 * auth code made for this app id and number. Without a usable SIM both answer an error status.
 * numberOf is the carrier's gateway, where the app's server turns a token into its number once.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    private Context context;
    private String appId;
    private String number;
    private String operator;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.number = null;
        return this;
    }

    public boolean isPreGetTokenResultValidate() {
        return number != null;
    }

    public void preGetToken(String appId, AbstractOneLoginListener listener) {
        this.appId = appId;
        JSONObject result = new JSONObject();
        try {
            String sim = readSim();
            if (sim == null) {
                result.put("status", 500).put("msg", "no usable SIM card");
            } else {
                result.put("status", 200).put("number", number.substring(0, 3) + "****" + number.substring(7))
                        .put("operator", operator);
            }
        } catch (JSONException ignored) {
        }
        deliver(listener, result);
    }

    public void requestToken(AbstractOneLoginListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (number == null) {
                result.put("status", 500).put("msg", "pre get token first");
            } else {
                String processId = UUID.nameUUIDFromBytes((appId + number + System.nanoTime()).getBytes()).toString().replace("-", "");
                String token = UUID.nameUUIDFromBytes((processId + number).getBytes()).toString();
                ISSUED.put(processId + token, number);
                result.put("status", 200).put("process_id", processId)
                        .put("token", token)
                        .put("authcode", Integer.toHexString((appId + processId).hashCode()))
                        .put("operator", operator);
                number = null;
            }
        } catch (JSONException ignored) {
        }
        deliver(listener, result);
    }

    /** The number the token of this process was made for, or null; a token is good once. */
    public static String numberOf(String processId, String token) {
        return ISSUED.remove(processId + token);
    }

    /**
     * The SIM's own number when the SIM is ready and the number is a mainland mobile number.
     */
    private String readSim() {
        if (context == null) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line = null;
        try {
            if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
                line = telephony.getLine1Number();
            }
        } catch (SecurityException e) {
            return null;
        }
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        line = line.replaceAll("^\\+?86", "");
        if (!line.matches("1\\d{10}")) {
            return null;
        }
        String mccMnc = telephony.getSimOperator();
        String mnc = mccMnc != null && mccMnc.length() >= 5 ? mccMnc.substring(3) : "";
        operator = mnc.matches("0[0278]") ? "CM" : mnc.matches("0[169]") ? "CU" : "CT";
        number = line;
        return line;
    }

    private static void deliver(final AbstractOneLoginListener listener, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
