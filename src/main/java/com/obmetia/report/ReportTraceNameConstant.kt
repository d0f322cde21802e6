/*
 * Lists trace name strings for price consistency errors, page TTI checks, crash logs, login
 * failures, service errors and service time, and keeps its own session id.
 */
package com.obmetia.report

import kotlin.random.Random

/**
 * @describe:TRACE ID
 */
object ReportTraceNameConstant {

    /**
     * 价格一致性校验异常–trace_price_consistency_error
     */
    const val TRACE_NAME_PRICE_CONSISTENCY_ERROR = "trace_price_consistency_error"

    /**
     * 页面TTI超标埋点–trace_page_tti_check
     */
    const val TRACE_NAME_PAGE_TTI_CHECK = "trace_page_tti_check"

    /**
     * 崩溃堆栈日志–trace_crash_log
     */
    const val TRACE_NAME_CRASH_LOG = "trace_crash_log"





    /**
     * 全局起登录失败
     */
    const val TRACE_NAME_LOGIN_FAIL = "trace_login_fail"




    /**
     * This is separate from the session id in ReportLogChannelConstant, so the two objects can
     * hand out different ids.
     */
    private var sessionId: String? = null
    /**
     * Builds the millis_random id once and returns the same id on every later call.
     */
    fun getSessionIds():String {
        if (sessionId.isNullOrBlank()){
            val currentTimeMillis = System.currentTimeMillis()
            val random = Random.nextInt(0, 100)
            sessionId = "${currentTimeMillis}_${random}"
        }
        return sessionId.orEmpty()
    }
    const val TRANCE_NAME_SERVER_ERROR = "trace_service_error"//业务报错
    const val TRACE_NAME_SERVER_TIME_ERROR = "trace_service_time_error"//链路耗时

}
