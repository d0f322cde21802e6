/*
 * Declares the Retrofit endpoint that posts a batch of report logs and returns the server's reply.
 */
package com.obmetia.cdflehu.network.report.api

import com.obmetia.cdflehu.network.report.bean.ReportReq
import com.obmetia.cdflehu.network.report.bean.ReportResp
import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApiService {

    @POST("/v1/clientLog/product")
    suspend fun reportLog(@Body details: ReportReq?): ReportResp?
}
