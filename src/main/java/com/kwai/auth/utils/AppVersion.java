/*
 * Parses and compares app version numbers made of four non-negative parts: major, minor, bugfix
 * and build. The factory methods return null instead of throwing on bad input, so callers get
 * either a well-formed instance or null. Ordering compares the parts from major down to build, and
 * equals and hashCode use the same four fields, so sorting and hashing agree.
 */
package com.kwai.auth.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

class AppVersion implements Comparable<AppVersion> {
    private final int major; // major version
    private final int minor; // minor version
    private final int bugfix; // bug fix version
    private final int build; // build version

    private AppVersion(int major, int minor, int bugfix, int build) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
        this.build = build;
    }

    /**
     * A negative part makes checkArgument throw, and the catch swallows that and returns null, so
     * callers must check the result for null.
     */
    public static AppVersion of(int major, int minor, int bugfix, int build) {
        AppVersion appVersion = null;
        try {
            checkArgument(major >= 0);
            checkArgument(minor >= 0);
            checkArgument(bugfix >= 0);
            checkArgument(build >= 0);
            appVersion = new AppVersion(major, minor, bugfix, build);
        } catch (Throwable ignore) {
        }
        return appVersion;
    }

    public static AppVersion of(int major, int minor) {
        return of(major, minor, 0, 0);
    }

    /**
     * At least major and minor are required, and missing bugfix or build parts default to 0, as do
     * unparsable parts. For example, "8.x.3" yields 8.0.3 with build 0, "8" returns null and
     * "-1.2" returns null through the negative check.
     */
    public static AppVersion of(String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        String[] parts = version.split("\\.");
        if (parts.length < 2) {
            return null;
        }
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
        return of(major, minor, bugfix, build);
    }

    /**
     * Stops at the first differing part, so 1.10.0 against 1.9.5 is positive because minor 10
     * beats 9, even though bugfix 0 is below 5.
     */
    public static int compare(@NonNull AppVersion av1, @NonNull AppVersion av2) {
        int result = Integer.compare(av1.major, av2.major);
        if (result == 0) {
            result = Integer.compare(av1.minor, av2.minor);
            if (result == 0) {
                result = Integer.compare(av1.bugfix, av2.bugfix);
                if (result == 0) {
                    result = Integer.compare(av1.build, av2.build);
                }
            }
        }
        return result;
    }

    @Override
    public int compareTo(AppVersion appVersion) {
        return compare(this, appVersion);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + bugfix;
        result = prime * result + build;
        result = prime * result + major;
        result = prime * result + minor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof AppVersion)) return false;
        AppVersion other = (AppVersion) obj;
        if ((this.bugfix != other.bugfix)
                || (this.build != other.build)
                || (this.major != other.major)
                || (this.minor != other.minor)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(major).append('.')
            .append(minor).append('.')
            .append(bugfix);
        if (build > 0) {
            sb.append('.').append(build);
        }
        return sb.toString();
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns defaultValue for null, empty or non-numeric input; the NumberFormatException is only
     * printed, never rethrown.
     */
    public static int safelyParseInt(String string, int defaultValue) {
        int value = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                value = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
