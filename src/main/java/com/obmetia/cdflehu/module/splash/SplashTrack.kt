/*
 * Sends the splash screen's analytics events. Each function takes the common track properties from
 * the given activity and adds one field, passed through emptyToNA. It then hands a fixed event
 * name and those properties to SensorsManager.track. The functions share no state and can be
 * called in any order.
 */
package com.obmetia.cdflehu.module.splash

import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseActivity
import org.json.JSONException

object SplashTrack {
    fun openingPageClick(baseActivity: BaseActivity, opening_page_name: String?) {
        val properties = baseActivity.getCommonTrackProperties()
        properties.put("opening_page_name", opening_page_name.emptyToNA())
        SensorsManager.track("OpeningPageClick", properties)
    }
    fun openingPageDetailsClick(baseActivity: BaseActivity, opening_page_name: String?) {
        val properties = baseActivity.getCommonTrackProperties()
        properties.put("opening_page_name", opening_page_name.emptyToNA())
        SensorsManager.track("OpeningPageDetailsClick", properties)
    }
    /**
     * Of the four functions, only this one declares JSONException, so Java callers must catch it
     * here and nowhere else.
     */
    @Throws(JSONException::class)
    fun openingPageExposure(baseActivity: BaseActivity, opening_page_name: String?) {
        val properties = baseActivity.getCommonTrackProperties()
        properties.put("opening_page_name", opening_page_name.emptyToNA())
        SensorsManager.track("OpeningPageExposure", properties)
    }
    fun theAppStart(baseActivity: BaseActivity, appstoreFrom:String?) {
        val properties = baseActivity.getCommonTrackProperties()
        properties.put("appstore_from", appstoreFrom.emptyToNA())
        SensorsManager.track("TheAppStart", properties)
    }
}
