/*
 * Receives bulletin events: a changed red-dot state, and a scheme URL to open.
 */
package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.BulletinRedDotResult;

public interface IBulletinEventListener {
    void onRedDotStateChange(BulletinRedDotResult result);

    void onSchemeJump(String schemeUrl);
}
