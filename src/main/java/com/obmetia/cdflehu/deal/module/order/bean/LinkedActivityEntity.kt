/*
 * Pairs an activity ID with its name, both nullable strings.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class LinkedActivityEntity(
    val activityId: String?,
    val activityName: String?,
)
