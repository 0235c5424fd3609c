/*
 * Exposes the hpatchz native library's file and directory patch routines to Java. The library is
 * loaded once, when the class is first used. The three-argument overloads forward to the native
 * four-argument methods.
 */
package com.github.zenrono;

public class HPatch {

    static {
        try {
            System.loadLibrary("hpatchz");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int patch(String oldFileName, String diffFileName, String newFileName) {
        // Forwards with a cacheSize of -1 and returns the native int result unchanged.
        return patch(oldFileName, diffFileName, newFileName, -1);
    }

    public static final int patchDir(String oldFileName, String diffFileName, String newFileName) {
        return patchDir(oldFileName, diffFileName, newFileName, -1);
    }

    public static native int patch(String oldFileName, String diffFileName, String newFileName, long cacheSize);

    public static native int patchDir(String oldFileName, String diffFileName, String newFileName, long cacheSize);
}
