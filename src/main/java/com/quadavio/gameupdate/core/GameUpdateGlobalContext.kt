/*
 * Process-wide lateinit holders, and reading either before assignment throws.
 */
package com.quadavio.gameupdate.core

import android.content.Context

object GameUpdateGlobalContext {

    lateinit var application: Context

    lateinit var downloadPath: String
}
