package com.quadavio.platform.sharesdk.contacts;

/**
 * What the host activity hands on to the platforms; see ReceiveActivityResult and
 * ReceivePermissionResult.
 */
public class BaseReceiveData {
    private final int requestCode;

    public BaseReceiveData(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return this.requestCode;
    }
}
