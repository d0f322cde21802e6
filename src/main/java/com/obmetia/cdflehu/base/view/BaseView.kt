package com.obmetia.cdflehu.base.view

import android.view.View

/** The page states that BaseVMActivity and BaseVMFragment switch by request key. */
interface BaseView {
    fun initView()

    fun initData()

    fun registerDefaultLoad(view: View, key: String)

    fun showLoading(key: String)

    fun showSuccess(key: String)

    fun showEmpty(key: String)

    fun showError(msg: String, key: String)

    /** Shows [msg] as the error, for no key (the screens' own checks). */
    fun showError(msg: String) {
        showError(msg, "")
    }
}
