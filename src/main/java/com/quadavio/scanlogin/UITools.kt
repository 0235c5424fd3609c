/*
 * Converts dp and sp to pixels and looks up drawables, ids and colors by name.
 */
package com.quadavio.scanlogin

import android.graphics.drawable.Drawable

interface UITools {
    fun dp2Px(dpValue: Float): Int
    fun sp2Px(spValue: Float): Float
    fun getDrawableId(res: String): Int
    fun getDrawable(res: String): Drawable?
    fun getColor(res: String): Int
}
