/*
 * The continuation that a proxy hook calls to let CameraManager proceed.
 */
package com.quadavio.scanlogin

fun interface ProxyNextCallback {
    fun onNext()
}
