package com.obmetia.cdflehu.user.module.password.bean

/**
 * 绑定用户密码请求实体
 */
data class BindUserPasswordReq(
    var password: String?,
    var thirdChannel:String = "obmetia",
    var userName: String?
)
