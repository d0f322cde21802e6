/*
 * Metric name strings for launch duration and for the TTI of the search result, product detail and
 * order confirm pages.
 */
package com.obmetia.report

object ReportMetricTypeNameConstant {
    /**
     * 启动TTI时长–metric_launch_duration
     */
    const val METRIC_NAME_LAUNCH_DURATION = "metric_launch_duration"

    /**
     * 搜索结果列表可视TTI时长
     */
    const val METRIC_NAME_TTI_SEARCH="metric_page_tti_search_result"

    /**
     * 商品详情页 TTI时长
     */
    const val METRIC_NAME_TTI_PRODUCT_DETAIL="metric_page_tti_product_detail"


    /**
     * 订单确认页TTI时长
     */
    const val METRIC_NAME_TTI_ORDER_CONFIRM="metric_page_tti_order_confirm"
}
