package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * Holds a share title, a share type, and separate web and WeChat links.
 */
data class ShareModel(
    val h5Link: String?,
    val shareType: String?,
    val title: String?,
    val weChatLink: String?
)
