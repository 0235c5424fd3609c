/*
 * An immutable value holding optional sharing details, encoded and decoded with
 * kotlinx.serialization.
 */
package com.quadavio.sklandsdk

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a decoded payload may omit any key.
 */
@Serializable
data class ShareData(
    val title: String? = null,
    val content: String? = null,
    val gameId: Int? = null,
    val cateId: Int? = null,
    val viewKind: Int? = null,
    val isOrigin: Boolean? = null,
    val images: List<String>? = null
)
