/*
 * Interface whose two methods, show and dismiss, let implementers display and hide a loading
 * state.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGLoadingProxy {

    void show();

    void dismiss();

}
