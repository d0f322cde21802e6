/*
 * Pairs a nullable bind flag with a nullable list of SwitchDetail entries.
 */
package com.obmetia.cdflehu.base.bean

data class NotificationSwitchInfo(
    val isBind: Boolean?,
    val switches: List<SwitchDetail>?
)
