/*
 * Stores the SDK's initialization stage as one shared mutable integer, starting at none.
 */
package com.quadavio.customerservice.cn.core

object SDKState {

    const val STATE_NONE: Int = 0
    const val STATE_INIT_ING: Int = 1
    const val STATE_INIT_FINISH: Int = 2

    var state: Int = STATE_NONE
}
