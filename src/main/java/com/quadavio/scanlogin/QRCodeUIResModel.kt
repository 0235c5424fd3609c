/*
 * Bundles string resource references for a QR code view's icons, colors, border and status texts;
 * every field can be omitted.
 */
package com.quadavio.scanlogin

data class QRCodeUIResModel(
    val defaultBackgroundIconRes: String = "",
    val loadingIconRes: String = "",
    val loadingBackgroundColorRes: String = "",
    val refreshIconRes: String = "",
    val scanSuccessIconRes: String = "",
    val genFailedText: String = "",
    val refreshText: String = "",
    val scanSuccessText: String = "",
    val qrCodeBorderColorRes: String = ""
)
