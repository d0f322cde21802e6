/*
 * Holds one search activity's ID, name, and normal and checked icons.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class SearchActivityBean(
    var activityID: String?,
    var activityIcon: String?,
    var activityIconChecked: String?,
    var activityName: String?,
)
