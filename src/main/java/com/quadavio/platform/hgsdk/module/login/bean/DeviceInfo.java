/*
 * Holds a device ID and a validity period as a serializable bean, and converts them into a JSON
 * object with the keys device_id and validity_period.
 */
package com.quadavio.platform.hgsdk.module.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 2938562213363322666L;

    private String mDeviceId;
    private long mValidityPeriod;

    public String getDeviceId() {
        return mDeviceId;
    }

    public long getValidityPeriod() {
        return mValidityPeriod;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setValidityPeriod(long mValidityPeriod) {
        this.mValidityPeriod = mValidityPeriod;
    }

    /**
     * Returns null rather than throwing if building the object fails, so callers must handle a
     * null result.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", mDeviceId);
            jsonObject.put("validity_period", mValidityPeriod);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
