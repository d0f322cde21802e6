package com.obmetia.cdflehu.base.util

/**
 * System bar sizes in pixels, read from the framework's dimension resources.
 */
object UIUtils {

    val statusBarHeight: Int
        get() = BaseCommonUtils.statusBarHeight()

    /**
     * 0 when the device shows no navigation bar (the framework's config_showNavigationBar is off
     * or absent), otherwise the framework's navigation_bar_height.
     */
    fun getNavBarHeight(): Int {
        val resources = BaseAppUtils.getApp().resources
        val showId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (showId == 0 || !resources.getBoolean(showId)) return 0
        val heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (heightId == 0) 0 else resources.getDimensionPixelSize(heightId)
    }
}
