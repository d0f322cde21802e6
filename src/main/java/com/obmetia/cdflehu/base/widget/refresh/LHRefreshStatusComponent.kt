/*
 * Builds, in code, the body that the refresh header and footer share: an indeterminate spinner and
 * a grey 12 sp status line side by side in a centred row of fixed height. The views are created
 * once in init and kept for the component's life; the header and footer change them through
 * showStatus, which toggles the spinner and swaps the text.
 */
package com.obmetia.cdflehu.base.widget.refresh

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** What the refresh header and footer share: a centred row with a ProgressBar and a status line, [heightDp] high. */
abstract class LHRefreshStatusComponent(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    heightDp: Int,
    initialText: String
) : SimpleComponent(context, attrs, defStyleAttr) {

    protected val progressView: ProgressBar
    protected val statusView: TextView

    init {
        // With the Translate style SmartRefreshLayout moves the component along with the content
        // instead of stretching it.
        mSpinnerStyle = SpinnerStyle.Translate
        // Sizes given in dp become px with this factor and are truncated, e.g. at density 3 the 20
        // dp spinner is 60 px and its 8 dp gap 24 px.
        val density = resources.displayMetrics.density
        val size = (20 * density).toInt()
        progressView = ProgressBar(getContext()).apply {
            isIndeterminate = true
            // Hidden at first, so the idle text shows alone until showStatus asks for the spinner.
            visibility = View.GONE
        }
        statusView = TextView(getContext()).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.parseColor("#999999"))
            text = initialText
        }
        val row = LinearLayout(getContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(progressView, LinearLayout.LayoutParams(size, size).apply {
                rightMargin = (8 * density).toInt()
            })
            addView(statusView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
        // The row fills the width, and its height is heightDp in px, e.g. the header's 60 dp is
        // 120 px at density 2.
        addView(row, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            (heightDp * density).toInt()
        ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
    }

    /** Shows [text], with the spinner only when [spinning]. */
    protected fun showStatus(spinning: Boolean, text: String) {
        // GONE rather than INVISIBLE, so the row shrinks and the text moves back to the centre
        // when the spinner goes.
        progressView.visibility = if (spinning) View.VISIBLE else View.GONE
        statusView.text = text
    }
}
