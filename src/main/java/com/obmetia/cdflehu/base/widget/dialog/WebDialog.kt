/*
 * Shows a bottom-anchored fragment dialog with a title, text content and a close icon. Overrides
 * give the base class the layout, style, gravity and max height value, and initView fills the
 * views from title and content. Those values come from the constructor, so they are saved to the
 * instance state and read back in onCreate when the fragment is recreated.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.R

class WebDialog(
    var content: String = "", var title: String = ""
) :
    BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.web_dialog_layout
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }

    override fun initView() {
        super.initView()
        // The safe calls skip any view the layout lacks instead of throwing.
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.run {
            text = title
        }
        mRootView?.findViewById<AppCompatImageView>(R.id.tvClose)?.run {
            setOnClickListener {
                dismiss()
            }
        }
        mRootView?.findViewById<TextView>(R.id.tvContent)?.run {
            text = content
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a first creation, so the constructor values stand. The getString
        // default also keeps them when a key is absent.
        savedInstanceState?.let {
            content = it.getString("web_dialog_content", content)
            title = it.getString("web_dialog_title", title)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("web_dialog_content", content)
        outState.putString("web_dialog_title", title)
    }
}
