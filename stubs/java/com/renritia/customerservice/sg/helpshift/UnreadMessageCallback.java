/*
 * Stand-in for the overseas customer service SDK (not served by any registry): the answer to an
 * unread-count request.
 */
package com.renritia.customerservice.sg.helpshift;

public interface UnreadMessageCallback {
    void onResult(int count);
}
