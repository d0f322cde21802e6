/*
 * Starts the IM SDK by delegating straight to IMManager.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.im.IMManager

/**
 * 初始化IM SDK
 */
internal fun initImSdk() {
    IMManager.initSdk()
}
