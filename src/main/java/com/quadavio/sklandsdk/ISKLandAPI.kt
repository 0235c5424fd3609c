/*
 * Detects the SKLand app, opens its download page, or shares a post.
 */
package com.quadavio.sklandsdk

interface ISKLandAPI {
    fun isSKLandInstalled(): Boolean
    fun redirectToSKLandDownloadPage()
    fun sharePostToSKLand(data: ShareData): Boolean
}
