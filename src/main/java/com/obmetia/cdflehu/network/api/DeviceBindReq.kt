/*
 * Request body naming the device, posted to the device-bind endpoint.
 */
package com.obmetia.cdflehu.network.api

data class DeviceBindReq(
    val deviceId: String?
)
