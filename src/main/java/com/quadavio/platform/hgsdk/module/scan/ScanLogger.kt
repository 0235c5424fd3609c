package com.quadavio.platform.hgsdk.module.scan

import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.scanlogin.Logger

/**
 * The scan camera's log, written through the SDK's log.
 */
class ScanLogger : Logger {
    override fun log(tag: String, msg: String) {
        ULog.i(tag, msg)
    }

    override fun error(tag: String, msg: String, throwable: Throwable) {
        ULog.e(tag, msg, throwable)
    }
}
