/*
 * Sends a ReportReq batch of ReportBean entries through the inherited report service.
 */
package com.obmetia.cdflehu.network.report.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.report.bean.ReportReq
import com.obmetia.cdflehu.network.report.bean.ReportResp
import com.obmetia.cdflehu.network.viewstate.State

class ReportRepository(private val loadState: MutableLiveData<State>) : ReportBaseRepository() {

    /**
     * Must run in a coroutine; returns the service's ReportResp unchanged, which may be null.
     */
    suspend fun reportLog(data: ReportReq): ReportResp? {
        return reportApiServiceRepository.reportLog(data)
    }
}
