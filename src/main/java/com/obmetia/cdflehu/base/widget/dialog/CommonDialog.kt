/*
 * Confirm dialog with an optional title, content and one or two buttons: the constructor and
 * setters store the texts and click listeners, and onCreate reads the texts once to fill
 * common_dialog_layout and hide empty parts. Each button click runs its listener, then dismisses,
 * then reports the click for tracking. setCanClose controls whether the back key closes the
 * dialog.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.view.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CommonDialog(
    context: BaseActivity,
    var title: String? = null,
    var negativeText: String? = null,
    var positiveText: String? = null,
    val content: String? = null,
) :
    BaseDialog(context) {

    private var mNegativeClickListener: (() -> Unit)? = null

    private var mPositiveClickListener: (() -> Unit)? = null
    private var canBackClose: Int? = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_layout)
        // Title and content are hidden only when null or empty, while button texts use
        // isNullOrBlank. So a title of "  " still shows as blank text, but a positiveText of "  "
        // hides the positive button.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvDialogTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDialogTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDialogTitle).text = title
        }
        // A blank negativeText keeps the layout's own button text; this code never hides the
        // negative button.
        if (!negativeText.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvDialogNegative)?.text = negativeText
        }
        // The divider line is shown and hidden together with the positive button.
        if (!positiveText.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvDialogPositive)?.text = positiveText
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDialogPositive).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<TextView>(R.id.tvDialogPositive).visibility = View.GONE
        }
        if (content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvContent).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvContent).text = content
        }
        findViewById<TextView>(R.id.tvDialogNegative).setOnClickListener {
            mNegativeClickListener?.invoke()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<TextView>(R.id.tvDialogPositive).setOnClickListener {
            mPositiveClickListener?.invoke()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setCanClose(canClose: Int? = 1) = apply {
        canBackClose = canClose
    }

    /**
     * This changes only the stored title, which onCreate reads once, so it takes effect only if
     * called before the dialog is first created.
     */
    fun setTitle_2(title: String?) = apply {
        this.title = title
    }


    fun setPositiveClick(btnClickListener: (() -> Unit)?) = apply {
        mPositiveClickListener = btnClickListener
    }

    fun setNegativeClick(btnClickListener: (() -> Unit)?) = apply {
        mNegativeClickListener = btnClickListener
    }

    override fun onBackPressed() {
        // Back is ignored only when canBackClose is 0; 1, null or any other value lets the dialog
        // close.
        if (canBackClose == 0) {
        } else {
            super.onBackPressed()
        }

    }
}
