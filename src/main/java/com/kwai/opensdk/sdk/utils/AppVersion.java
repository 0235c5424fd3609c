/*
 * Holds a version of two to four non-negative numbers, built from ints or from a dotted string,
 * and orders versions numerically field by field from major down to build. The factory methods
 * return null instead of throwing when a number is negative or the string has fewer than two
 * parts. Equality and hashing use all four fields, so they agree with compare.
 */
package com.kwai.opensdk.sdk.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class AppVersion implements Comparable<AppVersion> {

    private final int major;
    private final int minor;
    private final int bugfix;
    private final int build;

    private AppVersion(int major, int minor, int bugfix, int build) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
        this.build = build;
    }

    @Nullable
    public static AppVersion of(int major, int minor, int bugfix, int build) {
        // checkArgument throws on a negative value and the catch turns that into a null result, so
        // callers must check for null; for example of(1, -2, 0, 0) returns null.
        try {
            checkArgument(major >= 0);
            checkArgument(minor >= 0);
            checkArgument(bugfix >= 0);
            checkArgument(build >= 0);
            return new AppVersion(major, minor, bugfix, build);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static AppVersion of(int major, int minor) {
        return of(major, minor, 0, 0);
    }

    /**
     * bugfix和build可选，其他两个必填，也就是最少两个数字，最多四个数字
     *
     * @param version 形如：major.minor[.bugfix[.build]]
     */
    @Nullable
    public static AppVersion of(String version) {
        AppVersion appVersion = null;
        if (!TextUtils.isEmpty(version)) {
            // split takes a regex, so the dot is escaped. "1.2.x" parses x as 0 through
            // safelyParseInt and gives 1.2.0, while "7" or "1." yields fewer than two parts and
            // returns null.
            String[] parts = version.split("\\.");
            if (parts.length >= 2) {
                int major = safelyParseInt(parts[0], 0);
                int minor = safelyParseInt(parts[1], 0);
                int bugfix = 0;
                if (parts.length >= 3) {
                    bugfix = safelyParseInt(parts[2], 0);
                }
                int build = 0;
                if (parts.length >= 4) {
                    build = safelyParseInt(parts[3], 0);
                }
                appVersion = AppVersion.of(major, minor, bugfix, build);
            }
        }
        return appVersion;
    }

    public static int compare(@NonNull AppVersion o1, @NonNull AppVersion o2) {
        int compare;
        /**
         * 1.使用Integer.compare，则版本之间等式关系为：o1>=o2
         * 2.使用Integer.compare(o2,o1)，则版本之间等式关系为：o2<=o1
         * 3.eg：比较1.19和1.9两个版本，使用1则返回1.19大于1.9，使用2则返回1.9小于1.19
         */
        compare = Integer.compare(o1.major, o2.major);
        // Later fields decide only on a tie: for 2.0 against 1.99, major 2 > 1 returns a positive
        // result without looking at minor.
        if (compare == 0) {
            compare = Integer.compare(o1.minor, o2.minor);
            if (compare == 0) {
                compare = Integer.compare(o1.bugfix, o2.bugfix);
                if (compare == 0) {
                    compare = Integer.compare(o1.build, o2.build);
                }
            }
        }
        return compare;
    }

    @Override
    public int compareTo(AppVersion that) {
        return AppVersion.compare(this, that);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal versions always hash equally;
        // the field order here differs from compare, which does not matter for hashing.
        int result = 31 + bugfix;
        result = result * 31 + build;
        result = result * 31 + major;
        result = result * 31 + minor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof AppVersion)) {
            return false;
        }
        AppVersion that = (AppVersion) obj;
        return (this.bugfix == that.bugfix)
                && (this.build == that.build)
                && (this.major == that.major)
                && (this.minor == that.minor);
    }


    /**
     * Outputs the following:
     * <pre>
     *   0: 0.0.0
     *   1: 1.2.3.9
     * </pre>
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(major)
                .append('.')
                .append(minor)
                .append('.')
                .append(bugfix);
        if (build > 0) {
            builder.append('.').append(build);
        }
        return builder.toString();
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static int safelyParseInt(String string, int defaultValue) {
        int parseValue = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                // A non-numeric or out-of-int-range string prints its stack trace and falls back
                // to defaultValue; an empty or null string returns defaultValue without parsing.
                parseValue = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return parseValue;
    }
}
