/*
 * Sends bottom-bar tab tracking events. Each overload takes the host's common track properties and
 * adds the tab name and current page name. It then passes the event to SensorsManager.track and
 * logs the same properties through CLog at error level.
 */
package com.obmetia.cdflehu.utils

import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.xlog.CLog
import org.json.JSONException

object AppTrackUtil {
    fun bottomBarTrack(activity: BaseActivity, eventName: String, iconName: String, currPageName: String?) {
        val properties = activity.getCommonTrackProperties()
        properties.put("tab_name", iconName)
        properties.put("current_page_name", currPageName)
        SensorsManager.track(eventName, properties)
        CLog.e("bottomBarTrack $eventName", properties.toString())
    }

    /**
     * Does the same steps as the activity overload, but takes the properties from a fragment host.
     */
    @Throws(JSONException::class)
    fun bottomBarTrack(activity: BaseFragment, eventName: String, iconName: String, currPageName: String?) {
        val properties = activity.getCommonTrackProperties()
        properties.put("tab_name", iconName)
        properties.put("current_page_name", currPageName)
        SensorsManager.track(eventName, properties)
        CLog.e("bottomBarTrack $eventName", properties.toString())
    }
}
