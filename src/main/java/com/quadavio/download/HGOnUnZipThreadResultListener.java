/*
 * Declares callbacks, each keyed by a URL, for progress, finish, failure and an optional cleanup
 * step.
 */
package com.quadavio.download;

public interface HGOnUnZipThreadResultListener {
    void onFinish(String url, long totalLength, String path);

    void onProgressChange(String url, long percent);

    void onFinishButFailed(String url, long totalLength, String path);

    void Failed(String url, int errorCode, int CompressedPercentage);

    /**
     * The default body does nothing, so implementers override it only when they need that cleanup.
     */
    default void removeBaseFile(String mCurrentUrl) {}
}
