/*
 * Reads the report client's settings from the network callback service found by its route. It
 * supplies the app info used for request headers and the base host that Retrofit is built with.
 */
package com.obmetia.cdflehu.network.report.base

import com.obmetia.cdflehu.network.NetworkConstant
import com.obmetia.cdflehu.network.arouter.INetworkService
import com.obmetia.cdflehu.network.utils.CommonUtils

object ReportNetworkConfig {


    val appConfigInfo: HashMap<String, String>?
        get() {

            // The service is looked up again on every read. If it is missing, the cast yields
            // null, so appConfigInfo is null.
            val iNetworkService = CommonUtils.provide(
                "/network/functionCallBack"
            ) as INetworkService?
            return iNetworkService?.appConfigInfo()
        }


    /** The host the debug tool saves wins over the given one. */
    val baseApiHost: String
        get() = (CommonUtils.provide("/network/functionCallBack") as INetworkService?)
            ?.getData(NetworkConstant.CHANGED_HOST, "", NetworkConstant.SP_NAME_DEBUG)
            .takeUnless { it.isNullOrEmpty() } ?: "https://report-service.example/"

}
