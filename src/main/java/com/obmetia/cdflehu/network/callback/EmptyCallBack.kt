/*
 * LoadSir callback that shows the layout_empty layout when a page has no data.
 */
package com.obmetia.cdflehu.network.callback

import com.obmetia.cdflehu.network.R
import com.kingja.loadsir.callback.Callback

/**
 * 描述:loadSir的空数据布局
 */
class EmptyCallBack : Callback(){
    override fun onCreateView(): Int {
        return R.layout.layout_empty
    }
}
