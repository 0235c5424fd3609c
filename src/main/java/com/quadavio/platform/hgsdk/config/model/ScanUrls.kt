/*
 * Wraps a single mutable login string, empty by default, in a data class.
 */
package com.quadavio.platform.hgsdk.config.model

data class ScanUrls(
    var login: String = "",
)
