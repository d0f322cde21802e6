/*
 * AlertDialog base whose dismiss is ignored until setDismissable(true) is called, since
 * mDismissable starts false. Subclasses build their content in initDialog, which onCreate runs
 * before the superclass setup.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

abstract class ControlDismissDialog(context: Context) : AlertDialog(context) {

    private var mDismissable = false

    fun setDismissable(dismissable: Boolean) {
        mDismissable = dismissable
    }

    /**
     * 初始化Dialog
     */
    protected abstract fun initDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        initDialog()
        super.onCreate(savedInstanceState)
    }

    override fun dismiss() {
        if (mDismissable) {
            super.dismiss()
        }
    }


}
