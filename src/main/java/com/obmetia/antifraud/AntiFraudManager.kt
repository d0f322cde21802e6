package com.obmetia.antifraud

import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.deviceId

/**
 * The device id sent with logins, orders and payments for risk checks: this install's stable
 * device id (see Context.deviceId), read once and kept for the process.
 */
object AntiFraudManager {

    @Volatile
    private var cachedDeviceId: String? = null

    fun getDeviceId(): String =
        cachedDeviceId ?: BaseAppUtils.getApp().deviceId().also { cachedDeviceId = it }
}
