/*
 * Gives report repositories one shared ReportApiService, made by ReportRetrofitFactory's instance,
 * so subclasses can send report calls.
 */
package com.obmetia.cdflehu.network.report.repository

import com.obmetia.cdflehu.network.base.BaseRepository
import com.obmetia.cdflehu.network.report.api.ReportApiService
import com.obmetia.cdflehu.network.report.base.ReportRetrofitFactory

/**
 * @desc：日志上报 server
 *
 */
open class ReportBaseRepository : BaseRepository() {

    /**
     * Built on first access, then reused for every call from this repository.
     */
    protected val reportApiServiceRepository: ReportApiService by lazy {
        //Retrofit请求网络操作类实例化
        ReportRetrofitFactory.instance.create(ReportApiService::class.java)
    }
}
