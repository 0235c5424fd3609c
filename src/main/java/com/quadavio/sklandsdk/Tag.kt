/*
 * Serializable id and name pair; both default to empty strings.
 */
package com.quadavio.sklandsdk

import kotlinx.serialization.Serializable

@Serializable
data class Tag(
    val id: String = "",
    val name: String = ""
)
