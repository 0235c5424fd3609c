/*
 * Supplies QRCodeManager with its context, logger, result callback, UI resource names and
 * conversion tools.
 */
package com.quadavio.scanlogin

import android.content.Context

interface QRCodeProxy {
    val logger: Logger

    val proxyContext: Context?

    val qrCodeCallback: QRCodeCallback
    // SDK内部UI资源相关
    val uiRes: QRCodeUIResModel
    // SDK内部UI资源相关工具
    val uiTools: UITools
}
