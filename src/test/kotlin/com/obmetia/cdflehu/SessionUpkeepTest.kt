/*
 * Checks how LoginRepository and LoginViewModel handle expired tokens, against StandIn.server.
 * Each test first logs in through login: it waits for the client token, asks the server for an SMS
 * code, reads that code back from the server and stores the returned user in UserManager. The test
 * then expires tokens on the server side. It checks the repository's result, UserManager's access
 * token, the server's request log or the view model's load state.
 */
package com.obmetia.cdflehu

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.repository.LoginRepository
import com.obmetia.cdflehu.user.module.login.vm.LoginViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A 401 triggers one token refresh and one retry; when the refresh fails too, the 401 reaches the state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class SessionUpkeepTest {

    /**
     * Blocks the test thread until block has run on the IO dispatcher, so each suspend repository
     * call finishes before the next line or assertion runs.
     */
    private fun io(block: suspend () -> Unit) = runBlocking { withContext(Dispatchers.IO) { block() } }

    /** Logs in by SMS through the app's own repository, as the login screen does. */
    private fun login(repo: LoginRepository, mobile: String) {
        // No request goes out before the app holds its client token.
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        io {
            repo.sendMobileCode(UserReq(mobileCodeType = "mobileLogin", mobileNo = mobile))
            // The verification code is the one the server recorded for this mobile number, so no
            // SMS has to be read.
            val user = repo.mobileLogin(UserReq(mobileNo = mobile, verificationCode = StandIn.server.lastSmsCode(mobile), userAgent = UserManager.getUserAgentEntity()), 1)
            UserManager.upData(user)
        }
        assertTrue(UserManager.isLogin)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        val repo = LoginRepository(MutableLiveData())
        val mobile = "13800000001"
        login(repo, mobile)
        val before = UserManager.accessToken
        // Refresh calls already in the log are counted first, so the final check sees exactly the
        // one refresh added by the retried call.
        val refreshes = StandIn.server.requests().count { it.path == "/restfulapi/Account/tokenRefresh" }

        StandIn.server.expireAccessTokens()
        var account: String? = null
        io { account = repo.getAccountInfo().data?.mobile }

        assertEquals(mobile, account)
        assertNotEquals(before, UserManager.accessToken)
        // refreshes + 1 means one refresh and no more, even though the account call had to be sent
        // twice.
        assertEquals(refreshes + 1, StandIn.server.requests().count { it.path == "/restfulapi/Account/tokenRefresh" })
    }

    @Test
    fun failedRefreshLeavesThe401ForTheScreen() {
        val mobile = "13800001302"
        login(LoginRepository(MutableLiveData()), mobile)
        // With every token expired, the refresh cannot succeed, so the view model's load state has
        // to end at ERROR_401.
        StandIn.server.expireAllTokens()
        val vm = LoginViewModel()
        vm.sendMobileCode(mobile)
        StandIn.await { vm.loadState.value?.code == StateType.ERROR_401 }
    }
}
