package com.obmetia.cdflehu.network.report.bean

import com.obmetia.report.db.ReportBean

/**
 * @desc：上报日志接口的请求参数
 *
 */
class ReportReq(
    var data: MutableList<ReportBean>? = null
)
