/*
 * Holds a nullable platform ConfigItem that only this class can assign.
 */
package com.obmetia.cdflehu.user.module.setting.bean

class PlatformResp {

    var platformInfo   : ConfigItem   ?= null
        private   set
}
