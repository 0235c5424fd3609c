/*
 * Stand-in for the overseas customer service SDK (not served by any registry): the callback that
 * hears the customer service window close.
 */
package com.renritia.customerservice.sg;

public interface CustomerServiceCallback {
    void onResult(int code);
}
