package com.obmetia.cdflehu.base.bean

/**
 * 获取账户信息参数
 */
data class AccountInfoReq(val deviceId: String?)
