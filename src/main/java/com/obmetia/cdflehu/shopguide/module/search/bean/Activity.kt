/*
 * Holds one activity's ID, name, icon and checked-state icon.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class Activity(var activityID: String?, var activityIcon: String?, var activityIconChecked: String?, var activityName: String?)
