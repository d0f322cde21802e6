package com.obmetia.cdflehu.base.common

import android.app.Application
import com.tordevel.sitesdk.api.MzSiteSDK

object MZAnalytics {

    var isInit = false

    fun init(context: Application) {
        if (!isInit){
            MzSiteSDK.getInstance(context).run {
                setLogEnabled(true)
                init("YOUR_MZ_SITE_ID")
            }
        }
        isInit = true
    }
}
