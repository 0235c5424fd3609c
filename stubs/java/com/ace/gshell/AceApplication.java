/*
 * Stand-in for the app shell's Application class (com.ace.gshell, not served by any registry).
 * U8Application only calls the plain Application behaviour through super, so this is a plain
 * Application.
 */
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
}
