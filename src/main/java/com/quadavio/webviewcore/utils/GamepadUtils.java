/*
 * Finds and classifies external game controllers. isGamepad accepts a non-virtual device whose
 * sources include the full gamepad or joystick source, and on Android 10 and later also requires
 * the device to be external. findLatestGamepad and getGamepadBrand build on that test, and
 * getGamepadBrand also maps the USB vendor ID to a brand.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;

import com.quadavio.nativebridge.utils.ULog;

public class GamepadUtils {
    private static final int VENDOR_SONY = 0x054C; // 1356
    private static final int VENDOR_MICROSOFT = 0x045E; // 1118
    private static final int VENDOR_NINTENDO = 0x057E; // 1406

    public enum Brand {
        PS,
        XBOX,
        NINTENDO,
        UNKNOWN
    }

    /**
     * Scans the IDs from last to first and returns the first gamepad it meets, or null when none
     * qualifies.
     */
    public static InputDevice findLatestGamepad(Context context) {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        int[] deviceIds = inputManager.getInputDeviceIds();
        // 从大到小遍历，以获得最新插入的设备的deviceId
        for (int i = deviceIds.length - 1; i >= 0; i--) {
            InputDevice device = inputManager.getInputDevice(deviceIds[i]);
            if (device != null && isGamepad(device)) {
                ULog.d("find gamepad: " + device.toString());
                return device;
            }
        }
        return null;
    }

    /**
     * device must be non-null, since its vendor ID is read before the gamepad check; a non-gamepad
     * returns UNKNOWN whatever its vendor.
     */
    public static Brand getGamepadBrand(InputDevice device) {
        int vendorId = device.getVendorId();
        if (!isGamepad(device)) {
            return Brand.UNKNOWN;
        }
        switch (vendorId) {
            case VENDOR_SONY:
                return Brand.PS;
            case VENDOR_MICROSOFT:
                return Brand.XBOX;
            case VENDOR_NINTENDO:
                return Brand.NINTENDO;
            default:
                return Brand.UNKNOWN;
        }
    }

    public static boolean isGamepad(int deviceId) {
        // Uses the static InputDevice lookup, so no Context is needed; an unknown ID returns
        // false.
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return false;
        }
        return isGamepad(device);
    }

    public static boolean isGamepad(InputDevice device) {
        if (device == null) {
            return false;
        }
        int sources = device.getSources();
        // For example, a built-in controller passes below Android 10 but fails here because
        // isExternal is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)  {
            // Q及以上版本额外判断是否为外接设备
            return device.isExternal() && !device.isVirtual()
                    && (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                    ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK));
        } else {
            // 低版本过滤掉虚拟设备
            return !device.isVirtual()
                    && (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                    ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK));
        }
    }
}
