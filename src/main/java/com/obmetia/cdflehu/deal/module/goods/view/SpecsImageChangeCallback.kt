/*
 * Keeps the spec selection in step with the image viewer by selecting the colour entry at each
 * newly shown position, or passing an empty string if that entry cannot be reached.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import com.obmetia.cdflehu.base.widget.xpop.ImageViewerHelper
import com.obmetia.cdflehu.xlog.CLog

class SpecsImageChangeCallback(private val specsView: GoodsSpecsView) : ImageViewerHelper.OnChangeCallback{
    override fun onChange(position: Int) {
        CLog.e("position",position.toString())
        specsView.mViewModel?.colorChange(specsView.mViewModel?.mColorInfo?.value?.get(position)?.goodsID
            ?:"")
    }
}
