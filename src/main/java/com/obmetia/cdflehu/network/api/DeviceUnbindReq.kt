/*
 * Request body pairing a device with a user for unbinding.
 */
package com.obmetia.cdflehu.network.api

data class DeviceUnbindReq(
    val deviceId: String?,
    val userId: String?
)
