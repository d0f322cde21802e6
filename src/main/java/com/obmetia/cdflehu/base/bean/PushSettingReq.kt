/*
 * Bundles a device id with a SwitchDetail list; both are nullable and read-only.
 */
package com.obmetia.cdflehu.base.bean

data class PushSettingReq(
    val deviceId: String?,
    val switchDetails: List<SwitchDetail>?
)
