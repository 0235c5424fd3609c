/*
 * Carries a permission request's outcome to the platforms; both arrays are stored as passed, not
 * copied, so callers and readers share them.
 */
package com.quadavio.platform.sharesdk.contacts;

/**
 * A permission result, handed to the platforms with code 1.
 */
public class ReceivePermissionResult extends BaseReceiveData {
    private final String[] permissions;
    private final int[] grantResult;

    public ReceivePermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        super(requestCode);
        this.permissions = permissions;
        this.grantResult = grantResult;
    }

    public String[] getPermissions() {
        return this.permissions;
    }

    public int[] getGrantResult() {
        return this.grantResult;
    }
}
