/*
 * Holds four mutable nullable labels, each defaulting to a fixed Chinese string when omitted.
 */
package com.obmetia.cdflehu.base.bean

data class PointText(
        var emptyList: String? = "您还没有企业福利额度发放记录",
        var pointList: String? = "可用企业福利额度",
        var pointTab: String? = "企业福利",
        var pointUsedList: String? = "额度支出记录"
)
