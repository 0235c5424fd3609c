/*
 * Colours substrings of a text. For each model it finds the first occurrence in the main text and
 * adds a foreground colour span over it, plus the model's click span over the same range when the
 * model has one. The text in front of the first model's match can get an extra click span.
 */
package com.quadavio.platform.hgsdk.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.quadavio.platform.hgsdk.utils.spannable.SpannableModel

object SpannableUtils {

    private fun setSpan(spannableString: SpannableStringBuilder, model: SpannableModel): Int {
        // Only the first occurrence is styled; a text missing from the builder returns -1 and adds
        // no span.
        val start = spannableString.indexOf(model.text)
        if (start == -1) return start
        spannableString.setSpan(
            ForegroundColorSpan(model.textColor),
            start, start + model.text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val clickableSpan = model.clickableSpan
        if (clickableSpan != null) {
            spannableString.setSpan(
                clickableSpan, start, start + model.text.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return start
    }

    @JvmOverloads
    fun buildSpannableString(
        mainText: String,
        models: MutableList<SpannableModel>,
        prefixTextClickListener: ClickableSpan? = null
    ): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(mainText)
        if (models.isNotEmpty()) {
            for (i in 0 until models.size) {
                // Example: mainText "Read terms" with a first model of "terms" finds 5, so the
                // prefix listener covers indices 0 to 4.
                val start = setSpan(spannableString, models[i])
                // The text before the first highlighted part gets the prefix click listener
                if (i == 0 && start != -1 && prefixTextClickListener != null) {
                    spannableString.setSpan(
                        prefixTextClickListener, 0, start,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
            }
        }
        return spannableString
    }
}
