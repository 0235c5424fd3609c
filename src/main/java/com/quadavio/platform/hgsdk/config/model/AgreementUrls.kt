/*
 * Holds one agreement link string per agreement kind, and each field is mutable and defaults to an
 * empty string.
 */
package com.quadavio.platform.hgsdk.config.model

data class AgreementUrls(
    var game: String = "",
    var unbind: String = "",
    var gameService: String = "",
    var account: String = "",
    var privacy: String = "",
    var register: String = "",
    var updateOverview: String = "",
    var childrenPrivacy: String = ""
)
