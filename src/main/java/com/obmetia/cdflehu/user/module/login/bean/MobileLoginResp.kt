package com.obmetia.cdflehu.user.module.login.bean

import com.obmetia.cdflehu.base.bean.UserEntity

/**
 * Reply of mobileLogin and userPasswordLogin: the logged-in user with tokenInfo, userAgent and isNewUser.
 */
class MobileLoginResp : UserEntity()
