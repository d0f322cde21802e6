package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * 可用政府补贴项
 * */
data class SubsidyItem(
    val amount: Int?,//	是	折扣金额
    val subsidyAmount: String?,// 	是	建议后续作用到金额上
    val available: String?,// 	是	是否总是获得补贴
    val remark: String?, //	否	补贴提示语
    var isSelected: Boolean?,  //	否	是否已选中的标签项
    val isSubsidy: String?, // 	否	是否是政府折扣
    val issuerName: String?, // 	是	发行者
    val name: String?, // 是	规则说明
    val point: Int?, // 	是	补贴价格（小数部分为厘。“1234”的价格实际为1.234元）
    val rule: List<SubsidyRule>?, // 	是	补贴规则
    val subsidyName: String? // 	是	补贴名称
) {

}
