/*
 * LoadSir callback whose view is whatever layout ID the caller passes in.
 */
package com.obmetia.cdflehu.network.callback

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback

/**
 * 描述:自定义默认布局
 */
class PlaceHolderCallBack(var layoutID: Int): Callback() {

    override fun onCreateView(): Int {
        return layoutID
    }

    /**
     * Returning true means taps on this view trigger no reload.
     */
    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
