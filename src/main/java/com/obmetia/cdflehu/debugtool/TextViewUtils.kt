/*
 * Makes a TextView's text collapsible. If the text wraps past maxLine lines at the view's width,
 * it shows a truncated form ending in a colored expand label, and each click switches between that
 * form and the full text with a colored collapse label. Shorter text is shown as is, with no click
 * handling.
 */
package com.obmetia.cdflehu.debugtool

import android.graphics.Color
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object TextViewUtils {
    /**
     * 收缩和展开
     */
    fun setElipse(tv: TextView, content: String, maxLine: Int) {

        val textPaint = tv.paint
        // The line count is computed at the view's current width, so the result only matches what
        // is drawn once the TextView has been laid out.
        val contentWidth = tv.width
        val staticLayout = StaticLayout(
            content as CharSequence,
            textPaint,
            contentWidth,
            Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false
        )
        var spannableStringShow: SpannableString
        if (staticLayout.lineCount > maxLine) {
            // The expanded form adds four spaces and a two-character collapse label, and the span
            // colors those last two characters.
            val contentShow = content + "    收起"
            spannableStringShow = SpannableString(contentShow)
            spannableStringShow.setSpan(
                ForegroundColorSpan(Color.parseColor("#0079e2")),
                spannableStringShow.length - 2,
                spannableStringShow.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            //设置文字
            val end = staticLayout.getLineStart(maxLine) - 1 - 2
            // end is the start offset of line maxLine minus 3. For example, if that line starts at
            // offset 60, the first 57 characters are kept before "...更多" is appended.
            val contentHide = content.substring(0, end)
            val spannableStringHide: SpannableString =
                SpannableString("$contentHide...更多")

            // The last five characters, three dots plus the two-character label, are colored.
            spannableStringHide.setSpan(
                ForegroundColorSpan(Color.parseColor("#0079e2")),
                spannableStringHide.length - 5, spannableStringHide.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv.text = spannableStringHide
            tv.setOnClickListener {
                // isSelected marks the collapsed state: a click on a selected view expands it, and
                // a click on an unselected one collapses it again.
                if (it.isSelected) {
                    tv.text = spannableStringShow
                    it.isSelected = false
                } else {
                    tv.text = spannableStringHide
                    it.isSelected = true
                }
            }
            // The view starts in the collapsed state, matching the truncated text just set.
            tv.isSelected = true
        } else {
            tv.text = content
            // Clearing the listener stops a handler left by an earlier long-text call from
            // swapping in stale text.
            tv.setOnClickListener(null)
        }
    }
}
