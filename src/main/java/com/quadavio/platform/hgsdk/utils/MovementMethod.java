package com.quadavio.platform.hgsdk.utils;

import android.text.method.LinkMovementMethod;

/**
 * Lets the clickable agreement titles of a text view take taps.
 */
public class MovementMethod extends LinkMovementMethod {
}
