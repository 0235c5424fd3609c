package com.quadavio.platform.sharesdk;

/**
 * Init result of one channel: 0 ready, anything else failed.
 */
public interface HGShareChannelInitCallback {
    void result(int errorCode);
}
