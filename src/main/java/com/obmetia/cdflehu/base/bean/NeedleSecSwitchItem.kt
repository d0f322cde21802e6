/*
 * Holds three nullable strings, alipay, app and wechat, with no defaults.
 */
package com.obmetia.cdflehu.base.bean

data class NeedleSecSwitchItem(
    val alipay: String?,
    val app: String?,
    val wechat: String?
)
