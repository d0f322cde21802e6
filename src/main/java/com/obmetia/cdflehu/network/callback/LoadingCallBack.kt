/*
 * LoadSir callback that shows the layout_loading layout while a page's content is loading.
 */
package com.obmetia.cdflehu.network.callback

import com.obmetia.cdflehu.network.R
import com.kingja.loadsir.callback.Callback

/**
 * 描述:loadSir的加载布局
 */
class LoadingCallBack: Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_loading
    }
}
