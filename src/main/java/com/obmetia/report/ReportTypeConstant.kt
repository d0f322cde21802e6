/*
 * Main report type ids: 0 for trace events, 1 for metrics.
 */
package com.obmetia.report

/**
 * @describe: 埋点主类型
 */
object ReportTypeConstant {
    // 默认event，点/事件
    const val REPORT_TYPE_TRACE = 0

    const val REPORT_TYPE_METRIC = 1
}
