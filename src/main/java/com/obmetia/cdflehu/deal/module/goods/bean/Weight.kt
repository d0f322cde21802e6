package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * 重量信息
 * */
data class Weight(
    val tip: String?,//	否 重量展示文案
    val unit: String?, // 	否    重量单位
    val weight: String? // 	否    重量数字
)
