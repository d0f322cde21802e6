package com.obmetia.cdflehu.network.report.bean

/**
 * @desc：上报日志接口的返回参数
 *
 */
class ReportResp(
    val success: Boolean?,
    var code: Int?
)
