/*
 * Helpers that attach a span to the first occurrence of a substring in a SpannableString or
 * SpannableStringBuilder and return the receiver so calls can be chained. A price formatter also
 * resizes the text from the decimal point onward. A null or empty target, a null span or an absent
 * substring leaves the text unchanged.
 */
package com.obmetia.cdflehu.base.extension

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import com.obmetia.cdflehu.base.util.dp

fun SpannableString.set(target: String?, span: Any?): SpannableString {
    if (target.isNullOrEmpty()) return this
    if (span == null) return this
    if (!contains(target)) return this
    // Only the first match is styled: for "a-b-a" with target "a", the span covers index 0 to 1.
    val start = indexOf(target)
    setSpan(span, start, start + target.length, 17)
    return this
}

fun SpannableString.setStart(target: String?, span: Any?): SpannableString {
    if (target.isNullOrEmpty()) return this
    if (span == null) return this
    // The match is case-insensitive and must sit at the very start, so the span always begins at
    // index 0.
    if (!startsWith(target, true)) return this
    val start = indexOf(target, 0, true)
    setSpan(span, start, start + target.length, 17)
    return this
}

fun SpannableStringBuilder.set(target: String?, span: Any?): SpannableStringBuilder {
    if (target.isNullOrEmpty()) return this
    if (span == null) return this
    if (!contains(target)) return this
    val start = indexOf(target)
    setSpan(span, start, start + target.length, 17)
    return this
}

/**
 * Sets the text size from the decimal point to the end, 11dp unless [size] is given.
 */
fun SpannableString.price(size: Int? = null): SpannableString {
    // For "12.50" the span covers ".50", with the size converted through dp; text without a period
    // is returned unstyled.
    if (isNotEmpty() && contains(".")) {
        setSpan(
            AbsoluteSizeSpan(size?.dp ?: 11.dp),
            indexOf("."),
            this.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }
    return this
}
