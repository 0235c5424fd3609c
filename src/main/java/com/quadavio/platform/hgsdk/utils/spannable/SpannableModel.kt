package com.quadavio.platform.hgsdk.utils.spannable

import android.text.style.ClickableSpan

/**
 * A piece of text to tint, and to make clickable when a span is given.
 */
data class SpannableModel(
    val text: String,
    val textColor: Int,
    val clickableSpan: ClickableSpan?
)
