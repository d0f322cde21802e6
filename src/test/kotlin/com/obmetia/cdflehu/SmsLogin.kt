package com.obmetia.cdflehu

import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.vm.LoginViewModel

/** Starts logged out with a client token (the app keeps its user in memory from test to test): the app's own logout. */
fun loggedOut() {
    StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
    if (UserManager.isLogin) {
        UserManager.clearTime = 0
        UserManager.clear()
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
    }
}

/** Logs [mobile] in by SMS through the login screen's view model, as the login screen does. */
fun logInBySms(mobile: String) {
    StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
    val vm = LoginViewModel()
    vm.sendMobileCode(mobile)
    StandIn.await { vm.mobileCodeResp.value != null }
    vm.mobileLogin(UserReq(mobileNo = mobile, verificationCode = StandIn.server.lastSmsCode(mobile), userAgent = UserManager.getUserAgentEntity()), 1)
    StandIn.await { UserManager.isLogin }
}
