/*
 * Defines integer result codes: zero for success, other values for distinct failures.
 */
package com.quadavio.customerservice.cn.core

object SDKStateCode {

    const val SDK_CODE_SUCCESS: Int = 0
    /**
     * The only negative code.
     */
    const val SDK_CODE_ERROR_NULL_CONTEXT: Int = -1
    const val SDK_CODE_ERROR_NOT_INIT: Int = 1
    const val SDK_CODE_ERROR_INIT_ING: Int = 2
    const val SDK_CODE_ERROR_REPEAT_INIT: Int = 3
    const val SDK_CODE_ERROR_PARAMS_ERROR: Int = 4
}
