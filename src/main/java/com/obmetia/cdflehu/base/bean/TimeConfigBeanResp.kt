/*
 * Server time response: the time starts at 0, its string at null, and the switch at "0"; the
 * setters are private.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

class TimeConfigBeanResp : CommonBody() {
    var serviceTime: Long = 0
        private set
    var serviceTimeStringV2: String? = null
        private set

    val serviceTimeSwitch: String = "0"
}
