/*
 * Open, mutable user request; every field except rid can be reassigned after construction.
 */
package com.obmetia.cdflehu.user.common.bean

import com.obmetia.cdflehu.base.bean.UserAgentEntity

/**
 * The timeStamp default is captured once, when the object is constructed.
 */
open class UserReq(
    var mobileCodeType: String? = null,
    var mobileNo: String? = null,
    var verificationCode: String? = null,
    var sign: String = "md5sign",
    var userName: String? = null,
    var password: String? = null,
    var timeStamp: Long? = System.currentTimeMillis(),
    var userAgent: UserAgentEntity? = null,
    var deviceId: String? = null,
    val rid: String? = null,
)
