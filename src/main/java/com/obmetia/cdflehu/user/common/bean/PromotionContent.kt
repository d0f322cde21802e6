/*
 * Groups a background image with its list of promotion component entries.
 */
package com.obmetia.cdflehu.user.common.bean

data class PromotionContent(
    val bgImage: String?,
    val component: List<ComponentItem>?
)
