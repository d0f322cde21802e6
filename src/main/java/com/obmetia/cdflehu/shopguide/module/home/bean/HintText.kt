/*
 * Holds an optional hint text with two optional links, all defaulting to null.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

class HintText(
    val linkUrl: String? = null,
    val text: String? = null,
    val wxLinkUrl: String? = null,

    )
