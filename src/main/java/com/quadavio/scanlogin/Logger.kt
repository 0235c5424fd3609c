/*
 * Receives CameraManager's tagged messages, and its errors with their throwable.
 */
package com.quadavio.scanlogin

interface Logger {
    fun log(tag: String, msg: String)
    fun error(tag: String, msg: String, throwable: Throwable)
}
