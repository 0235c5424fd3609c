/*
 * Stand-in for the QQ open SDK's error type (not served by any registry).
 */
package com.tencent.tauth;

public class UiError {
}
