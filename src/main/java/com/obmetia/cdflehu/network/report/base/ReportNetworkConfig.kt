package com.obmetia.cdflehu.network.report.base

import com.obmetia.cdflehu.network.arouter.INetworkService
import com.obmetia.cdflehu.network.utils.CommonUtils

object ReportNetworkConfig {


    /**
     * Resolved on every read, so headers use current values; null when no service is returned.
     */
    val appConfigInfo: HashMap<String, String>?
        get() {

            val iNetworkService = CommonUtils.provide(
                "/network/functionCallBack"
            ) as INetworkService?
            return iNetworkService?.appConfigInfo()
        }


    val baseApiHost: String
        get() = "https://report-service.example/"

}
