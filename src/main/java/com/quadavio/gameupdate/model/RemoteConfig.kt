/*
 * Immutable value holding a single boolean flag, with data-class equality and copy.
 */
package com.quadavio.gameupdate.model

data class RemoteConfig(
    val supportAssetsFile: Boolean
)
