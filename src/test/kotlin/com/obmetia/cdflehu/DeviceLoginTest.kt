/*
 * Checks that application start-up logs the device in anonymously: it waits for UserManager's
 * client token, then requires the "ct_" prefix, the same value as access token, and a userAgent in
 * the deviceLogin request body.
 */
package com.obmetia.cdflehu

import com.obmetia.cdflehu.base.common.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The process start-up logs the device in anonymously; logged-out requests then carry that client token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class DeviceLoginTest {

    @Test
    fun startUpObtainsAndKeepsTheClientToken() {
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }

        val token = UserManager.clientToken!!
        assertTrue(token.startsWith("ct_"))
        assertEquals(token, UserManager.accessToken)
        val login = StandIn.server.requests().last { it.path == "/restfulapi/Account/deviceLogin" }
        assertTrue(login.body.contains("userAgent"))
    }
}
