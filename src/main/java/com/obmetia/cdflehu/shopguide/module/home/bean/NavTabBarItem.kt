/*
 * Nullable data for one tab-bar entry: its name, normal and selected icons, and start and end
 * times.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class NavTabBarItem(
    val endTime: String?,
    val normalIcon: String?,
    val selectedIcon: String?,
    val startTime: String?,
    val tabBarName: String?
)
