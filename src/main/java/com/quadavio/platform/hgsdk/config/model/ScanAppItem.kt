/*
 * Holds an appCode, name and iconUrl as mutable strings, each empty by default.
 */
package com.quadavio.platform.hgsdk.config.model

data class ScanAppItem(
    var appCode: String = "",
    var name: String = "",
    var iconUrl: String = "",
)
