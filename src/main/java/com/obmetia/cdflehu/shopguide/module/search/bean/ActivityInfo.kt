/*
 * Mutable holder pairing a nullable activity ID with its name.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class ActivityInfo(
    var activityID: String?,
    var activityName: String?
)
