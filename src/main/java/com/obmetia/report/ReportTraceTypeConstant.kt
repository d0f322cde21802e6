package com.obmetia.report

/**
 * @describe: 埋点具体类型
 */
object ReportTraceTypeConstant {

    /**
     * 网络请求请求体定义（统一）
     */

    const val REPORT_TYPE_NETWORK = 1

    /**
     * 业务埋点类型
     */
    const val REPORT_TYPE_BUSINESS = 2

    /**
     * Crash上报业务
     */
    const val REPORT_TYPE_CRASH = 3
}
