/*
 * Creates ISKLandAPI instances, each a new SKLandAPIImpl built from the given context.
 */
package com.quadavio.sklandsdk

import android.content.Context

object SKLandAPIFactory {
    fun createSKLandAPI(context: Context): ISKLandAPI = SKLandAPIImpl(context)
}
