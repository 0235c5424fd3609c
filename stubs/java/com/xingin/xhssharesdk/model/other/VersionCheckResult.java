/*
 * Stand-in for the RedNote share SDK's check result (not served by any registry).
 */
package com.xingin.xhssharesdk.model.other;

public class VersionCheckResult {
    public static final int NOT_INSTALLED = 1;

    public int checkResultCode;
}
