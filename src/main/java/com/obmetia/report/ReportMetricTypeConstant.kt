/*
 * Holds the numeric metric type id for start cost.
 */
package com.obmetia.report

/**
 * @describe:指标类型
 */
object ReportMetricTypeConstant {
    const val REPORT_METRIC_TYPE_START_COST = 1
}
