package com.obmetia.cdflehu.debugtool.widget.ball.utils

import com.obmetia.cdflehu.base.util.BaseCommonUtils

/** The app window's size, as the floating-ball tools and the screens that size their cells by it read it. */
object ScreenUtils {
    fun getAppScreenWidth(): Int = BaseCommonUtils.getScreenW()
}
