/*
 * Runs a background upload loop for queued report logs. After a 5-second start-up wait it wakes
 * once a minute. While the manager's switch is on, it sends one batch through the repository and
 * deletes those entries only when the server confirms success.
 */
package com.obmetia.cdflehu.network.report

import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.network.report.bean.ReportReq
import com.obmetia.cdflehu.network.report.repository.ReportRepository
import com.obmetia.cdflehu.network.vm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportViewModel : BaseViewModel<ReportRepository>() {

    /**
     * 上报UBT数据
     */
    fun reportLog() {
        try {
            // The loop runs on the IO dispatcher inside viewModelScope, so it ends when the
            // ViewModel is cleared.
            viewModelScope.launch(Dispatchers.IO) {
                //等待加载
                delay(5000)
                while (true) {
                    if (ClientReportManger.isSwitch) {
                        // Each round takes at most 10 entries, so a backlog of 35 needs four
                        // rounds (10, 10, 10, 5) and four minutes to clear.
                        val reportLogsByLimit = ClientReportManger.getReportLogsByLimit(10)
                        if (reportLogsByLimit != null && reportLogsByLimit.isNotEmpty()) {
                            try {
                                val reportRes = ReportReq(reportLogsByLimit)
                                val respon = mRepository.reportLog(reportRes)
                                // A null reply or any success value other than true keeps the
                                // batch, so the same entries are sent again next round.
                                if (respon?.success == true) {
                                    reportLogsByLimit.forEach {
                                        ClientReportManger.deleteReportLog(it)
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    delay(60 * 1000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
