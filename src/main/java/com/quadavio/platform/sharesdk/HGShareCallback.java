package com.quadavio.platform.sharesdk;

/**
 * Result of a share made through the share view: 0 shared, 1 closed, 2 no image, 4 not
 * initialized, 5 a view is already open.
 */
public interface HGShareCallback {
    void result(int code);
}
