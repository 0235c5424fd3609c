/*
 * Holds a url, name and key as mutable strings, each empty by default.
 */
package com.quadavio.platform.hgsdk.config.model

data class GameAgreementItem(
    var url: String = "",
    var name: String = "",
    var key: String = "",
)
