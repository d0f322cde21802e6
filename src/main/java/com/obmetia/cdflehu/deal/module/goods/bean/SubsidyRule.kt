package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * 补贴规则
 * */
data class SubsidyRule(
    val formula: String?,//  	否	补贴公式
    val name: String?, // 	否	名称，一般格式为“满x-y”，表示消费满x时，立减y
    val priority: String?, // 	否	优先级
    val type: String?  // 	否	补贴类型	1：此 type 的自定义规则1；2：orderAmount（订单总价）；5：chargeType（支付方式）；8：warranty（其他权益）；9：sponsor（赞助商类型）；	params：items（订单下商品/品牌）
) {

}
