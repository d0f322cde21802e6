/*
 * Holds the two log channel ids and a session id that is built on the first call and then reused.
 */
package com.obmetia.report

import kotlin.random.Random

/**
 * @describe: 日志渠道
 */
object ReportLogChannelConstant {

    const val REPORT_LOG_CHANNEL_KUPENG = 0

    //elasticsearch
    const val REPORT_LOG_CHANNEL_ES = 1

    private var sessionId: String? = null
    fun getSessionIds():String {
        if (sessionId.isNullOrBlank()){
            val currentTimeMillis = System.currentTimeMillis()
            val random = Random.nextInt(0, 100)
            // For example, time 1000 and random 42 give "1000_42"; the random part is 0 to 99.
            sessionId = "${currentTimeMillis}_${random}"
        }
        return sessionId.orEmpty()
    }
}
