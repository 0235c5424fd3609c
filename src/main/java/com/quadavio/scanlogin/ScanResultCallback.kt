/*
 * Reports a scan's outcome: success or filtered URL, or failure details.
 */
package com.quadavio.scanlogin

interface ScanResultCallback {
    fun onSuccess(url: String)
    fun onFailed(msg: String?, throwable: Throwable?)
    fun onFilter(url: String)
}
