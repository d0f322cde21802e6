/*
 * Process-wide mutable store for the last search hint response and two interval values, plus a
 * callback interface that receives a nullable hint.
 */
package com.obmetia.cdflehu.shopguide.module.home

import com.obmetia.cdflehu.shopguide.module.home.bean.SearchHintResp

object SearchHintManager {
    var searchHintBean: SearchHintResp? = null
    var timeInterval: Long = 5000L
    var animInterval: Long = 250L

    interface HintListener {

        fun onHint(hint: String?)
    }
}
