/*
 * Shows the loading dialog after 300 ms, but only if loading is still underway.
 */
package com.obmetia.cdflehu.deal.module.order

import kotlinx.coroutines.delay

/**
 * 延时展示加载中对话框
 */
internal suspend fun showLoadingAfterDelay(activity: OrderDetailActivity) {
    delay(300)
    if (activity.isLoading) {
        activity.showDefaultLoading()
    }
}
