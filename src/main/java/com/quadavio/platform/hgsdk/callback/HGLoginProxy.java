package com.quadavio.platform.hgsdk.callback;

/**
 * Implemented by the host app to take over the jump to the quick login page.
 */
public interface HGLoginProxy {

    //jump to quick login page
    void routeToQuickLoginPage();

}
