/*
 * LoadSir callback that shows the layout_error layout for a page's failed state.
 */
package com.obmetia.cdflehu.network.callback

import com.obmetia.cdflehu.network.R
import com.kingja.loadsir.callback.Callback

/**
 * 描述:loadSir的错误布局
 */
class ErrorCallBack: Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_error
    }
}
