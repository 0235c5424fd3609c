package com.quadavio.customerservice.cn

/**
 * 客服中心结果回调，code 见 SDK_CODE_*，-1 为上下文为空
 */
interface CustomerServiceCallback {
    fun onResult(code: Int)
}
