/*
 * Supplies report trace names and a session id that is created on first request and then reused
 * for as long as the process runs.
 */
package com.obmetia.report

import kotlin.random.Random

object ReportConstant {



    private var sessionId: String? = null

    fun getSessionIds(): String {
        if (sessionId.isNullOrBlank()) {
            // Combines epoch milliseconds with a random suffix from 0 to 99, for example
            // 1700000000000_42.
            sessionId = "${System.currentTimeMillis()}_${Random.nextInt(0, 100)}"
        }
        return "${sessionId ?: ""}"
    }


    const val TRANCE_NAME_SERVER_ERROR = "trace_service_error"
    const val TRACE_NAME_PAGE_TTI_CHECK = "trace_page_tti_check"
    const val TRACE_NAME_LOGIN_FAIL = "trace_login_fail"
    const val TRACE_NAME_PRICE_CONSISTENCY_ERROR = "trace_price_consistency_error"
}
