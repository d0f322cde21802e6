package com.obmetia.cdflehu.base.common

import android.app.Application
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.network.NetworkConstant
import com.tordevel.sitesdk.api.MzSiteSDK
import com.tordevel.sitesdk.conf.HttpConfig

object MZAnalytics {

    var isInit = false

    fun init(context: Application) {
        if (!isInit){
            // The host the debug tool saves wins over the SDK's own collector: its /track_ajax path.
            val changedHost = KVUtils.getData(NetworkConstant.CHANGED_HOST, "", NetworkConstant.SP_NAME_DEBUG)
            if (!changedHost.isNullOrEmpty()) {
                HttpConfig.setTrackServerURL(changedHost + "track_ajax")
            }
            MzSiteSDK.getInstance(context).run {
                setLogEnabled(true)
                // The SDK takes site ids of letters, digits and hyphens only (HttpConfig.initID).
                init("YOUR-MZ-SITE-ID")
            }
        }
        isInit = true
    }
}
