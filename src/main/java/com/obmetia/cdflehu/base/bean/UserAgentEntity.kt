/*
 * Describes the calling device and app, with defaults read from Build and UserManager each time an
 * instance is constructed.
 */
package com.obmetia.cdflehu.base.bean

import android.os.Build
import com.obmetia.cdflehu.base.common.UserManager

/**
 * Open, so subclasses can add fields; data and serverId start null.
 */
open class UserAgentEntity(
    var appName: String? = UserManager.getAppName(),
    var data: Any? = null,
    var model: String = Build.MODEL,
    var serialNo: String? = UserManager.serialNo,
    var serverId: String? = null,
    var sign: String? = "",
    var system: String = Build.VERSION.RELEASE,
    var type: String = "Android",
    var version: String? = UserManager.getAppVersionName()
)
