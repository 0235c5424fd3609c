/*
 * Turns a throwable's printed stack trace, including its causes, into a String. The @JvmName
 * function gives Java callers a separate static name for the same text.
 */
package com.quadavio.gameupdate.utils

import java.io.PrintWriter
import java.io.StringWriter

internal fun Throwable.stackTraceToString(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    pw.flush()
    return sw.toString()
}

@JvmName("stackTraceToStringOf")
internal fun stackTraceToString(e: Throwable): String = e.stackTraceToString()
