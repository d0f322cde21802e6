/*
 * Shows a one-button text dialog whose layout depends on the title. With a title, the title and
 * body views are shown. Without one, only the centered view carries the content. Tapping the
 * confirm button runs the callback stored through setCallBack, then dismisses the dialog.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.view.BaseActivity

/**
 * 单按钮文本弹框，无标题时内容居中显示
 */
class DefaultTextDialog(
    context: BaseActivity,
    var title: String? = null,
    var content: String?
) : BaseDialog(context) {

    var mDefaultPanelCallBack: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.panel_default_text)
        // isNullOrEmpty treats both null and "" as no title, so an empty-string title also
        // switches to the centered layout.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            findViewById<TextView>(R.id.tvCenter).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCenter).text = content

        } else {
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCenter).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvContent).text = content

        }
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            mDefaultPanelCallBack?.invoke()
            dismiss()
        }
    }

    /**
     * Returns this so the call can be chained after construction, e.g. DefaultTextDialog(a,
     * content = c).setCallBack { }. The click reads the field when tapped, so a callback set any
     * time before that is used.
     */
    fun setCallBack(defaultPanelCallBack: (() -> Unit)): DefaultTextDialog {
        mDefaultPanelCallBack = defaultPanelCallBack
        return this
    }


}
