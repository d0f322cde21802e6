package com.obmetia.cdflehu

import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.module.main.vm.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The server UUID, the remote config and the server time key are fetched and kept where the app reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class RemoteConfigTest {

    @Test
    fun uuidConfigAndTimeKeyAreStored() {
        val vm = MainViewModel()
        vm.getServerUUID()
        StandIn.await { !KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").isNullOrEmpty() }
        val uuid = KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home")!!

        StandIn.server.config().addProperty("traceLog", 1)
        vm.getApolloConfigList()
        StandIn.await { ApolloConfigUtils.getApolloConfig(RuntimeEnvironment.getApplication())?.traceLog == 1 }

        vm.getTimeConfigList()
        StandIn.await { TimeConfigUtils.timeKey.isNotEmpty() }
        // the time request carried the stored UUID, and the key the app derived is the one the server keeps for it
        val timeCall = StandIn.server.requests().last { it.path == "/restapi/time/serviceTimeV2" }
        assertEquals(uuid, timeCall.header("ClientID"))
        assertEquals(StandIn.server.store().timeKey(uuid), TimeConfigUtils.timeKey)
        assertTrue(StandIn.server.requests().any { it.path == "/restapi/config/list" })
    }
}
