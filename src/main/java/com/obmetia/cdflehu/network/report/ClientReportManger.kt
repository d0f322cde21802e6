/*
 * Builds trace and metric log records stamped with app and device details from NetworkConfig, and
 * writes them through the report database's DAO on a background IO coroutine. Both public report
 * methods share getCommonReportBean and differ only in the type codes they pass. Reading and
 * deleting are suspend calls for code that drains stored records. The isSwitch flag gates insert,
 * read and delete; when it is off, or no database is available, they do nothing or return null.
 */
package com.obmetia.cdflehu.network.report

import com.obmetia.cdflehu.network.NetworkConfig
import com.obmetia.report.ReportTraceNameConstant
import com.obmetia.report.db.ReportBean
import com.obmetia.report.db.ReportDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ClientReportManger {
    /**
     * Turning this off also makes inserts that are queued but not yet run skip silently, because
     * the check happens inside the coroutine.
     */
    var isSwitch:Boolean = true

    fun reportTraceLog(traceName: String, logType: Int, log: String, logChannel: Int = 0) {
        // reportType 0 = trace log, metricType 0 = none
        val reportBean = getCommonReportBean(traceName,logType, 0, 0)
        reportBean.logChannel = logChannel
        reportBean.log = log
        try {
            // Launch returns at once, so the caller never waits on the database; the record is
            // written later on an IO thread.
            GlobalScope.launch(Dispatchers.IO) {
                insertReportLog(reportBean)
            }
        }catch (e:Exception){ e.printStackTrace()}
    }

    fun reportMetricLog(metricType:Int, traceName: String, log: String, logChannel: Int = 0) {
        // logType 0, reportType 1 = metric log
        val reportBean = getCommonReportBean(traceName,0, 1, metricType)
        reportBean.logChannel = logChannel
        reportBean.log = log
        try {
            GlobalScope.launch(Dispatchers.IO) {
                insertReportLog(reportBean)
            }
        }catch (e:Exception){ e.printStackTrace()}
    }

    /**
     * A missing config map or missing keys fall back to empty strings, so a record is still built
     * before config is available.
     */
    private fun getCommonReportBean(traceName: String,logType:Int,reportType:Int, metricType: Int): ReportBean {
        val reportBean = ReportBean()
        val appConfigInfo =
            NetworkConfig.getAppConfigInfo()
        reportBean.traceName = traceName
        reportBean.type = logType
        reportBean.platform = "Android"
        reportBean.version = appConfigInfo?.get("VersionName") ?: ""
        reportBean.channel = appConfigInfo?.get("Channel") ?: ""
        reportBean.device = appConfigInfo?.get("Device") ?: ""
        reportBean.osVersion = appConfigInfo?.get("OSVersion") ?: ""
        reportBean.clientId = appConfigInfo?.get("ClientID") ?: ""
        reportBean.deviceId = appConfigInfo?.get("DeviceId") ?: ""
        reportBean.userId = appConfigInfo?.get("UserID") ?: ""
        reportBean.sessionId = ReportTraceNameConstant.getSessionIds()
        reportBean.time= System.currentTimeMillis()
        reportBean.reportType = reportType
        reportBean.metricType = metricType

        return reportBean
    }
    suspend fun getReportLogsByLimit(limitCount:Int):MutableList<ReportBean>?{
        if(!isSwitch) return null
        val reportDao = ReportDataBase.getDatabase()?.reportDao() ?: return null
        // The limit is wrapped in a one-element int array, as the DAO method expects.
        return reportDao.getReportLogsByLimit(intArrayOf(limitCount))
    }
    private suspend fun insertReportLog(reportBean: ReportBean){
        if(!isSwitch) return
        val reportDao = ReportDataBase.getDatabase()?.reportDao() ?: return
        reportDao.insertReportLog(reportBean)
    }
    suspend fun deleteReportLog(reportBean: ReportBean){
        if(!isSwitch) return
        val reportDao = ReportDataBase.getDatabase()?.reportDao() ?: return
        return reportDao.deleteReportLog(reportBean)
    }

}
