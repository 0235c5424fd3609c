/*
 * Lets Java callers use Kotlin's stackTraceToString, which gives the full stack trace as text.
 */
package com.quadavio.webviewcore.utils;

import kotlin.ExceptionsKt;

public class ThrowableExt {

    public static String stackTraceToString(Throwable throwable) {
        return ExceptionsKt.stackTraceToString(throwable);
    }
}
