/*
 * Loading dialog that uses the Panel style and the panel_default_loading layout, and keeps
 * BaseDialog's lifecycle handling.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.os.Bundle
import android.view.WindowManager
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.view.BaseActivity

/**
 * 默认加载动画
 */
class DefaultLoadingDialog(
    context: BaseActivity,
    var hasFocus: Boolean = true,
    var mCanceledOnTouchOutside: Boolean = false
) : BaseDialog(context, R.style.Panel) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.panel_default_loading)
        // mCanceledOnTouchOutside drives both outside-touch and back-key cancelling, so with the
        // default false the dialog can be closed only from code.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        setCancelable(mCanceledOnTouchOutside)
        // With hasFocus false the window is not focusable, which leaves key input to the window
        // behind it.
        if (!hasFocus) {
            getWindow()?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }
}
