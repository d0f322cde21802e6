/*
 * Runs under Robolectric with StandInApplication and asks CommonUtils.provide for the
 * INetworkService registered under NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK. The test
 * passes only when the object returned for that path is a NetworkServiceImpl.
 */
package com.obmetia.cdflehu

import com.obmetia.cdflehu.arouter.impl.NetworkServiceImpl
import com.obmetia.cdflehu.network.NetworkConstant
import com.obmetia.cdflehu.network.arouter.INetworkService
import com.obmetia.cdflehu.network.utils.CommonUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Paths reach what the app registered under them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class RouterTest {

    @Test
    fun serviceLookupByPathReturnsTheImplementation() {
        val service = CommonUtils.provide<INetworkService>(NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK)
        assertTrue(service is NetworkServiceImpl)
    }
}
