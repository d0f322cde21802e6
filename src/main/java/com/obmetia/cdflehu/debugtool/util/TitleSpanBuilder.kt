/*
 * Accumulates text into one spannable, marking each titled section with a colored header.
 */
package com.obmetia.cdflehu.debugtool.util

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

class TitleSpanBuilder {
    var spanSb = SpannableStringBuilder()

    fun addText(s: String) {
        spanSb.append(s)
    }

    fun addText(title: String, s: String) {
        val start = spanSb.length
        spanSb.append("\r\n")
        spanSb.append("#").append(title).append("# ")
        // The span runs from before the line break to the space after the closing #. For an empty
        // builder, addText("id", "7") colors the first 7 characters and leaves the appended "7"
        // plain.
        spanSb.setSpan(
            ForegroundColorSpan(Color.rgb(229,129,0)),
            start,
            spanSb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanSb.append(s)
    }

    /**
     * Returns the live builder, not a copy.
     */
    fun getText(): SpannableStringBuilder {
        return spanSb
    }
}
