package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * 体积信息
 * */
data class Volume(
    val height: String?,//	否	高度
    val `long`: String?,//	否	长度
    val tip: String?,//	否	显示文案
    val unit: String?,//	否	单位
    val width: String? //	否	宽度
)
