package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.view.View
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.SpUtils
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The manifest's launcher asks for consent on a first start, then leads to the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FirstStartApplication::class)
class SplashTest {
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun nextScreen(splash: Activity): Intent {
        var next: Intent? = null
        StandIn.await { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun consentThenMainScreenCarryingTheAdToCache() {
        // A first start: Glide (a process-wide singleton here) holds no image yet.
        val glide = Glide.get(RuntimeEnvironment.getApplication())
        glide.clearMemory()
        Thread { glide.clearDiskCache() }.apply { start() }.join()
        val seen = StandIn.server.requests().size
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()

        // the device login waited for the consent; it gives the client token
        StandIn.await { StandIn.server.requests().drop(seen).any { it.path == "/restfulapi/Account/deviceLogin" } }
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        val main = nextScreen(splash)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A first start has no cached ad image: the ad goes to the main screen, which caches it.
        val ad = main.getParcelableExtra<OpenAdResp>("open_ad")!!
        assertEquals(StandIn.server.store().seed.getAsJsonObject("splashAd").get("url").asString, ad.url)
        assertTrue(SpUtils.getDefaultMMKV()!!.decodeBool("splashAgree", false))
        assertTrue(StandIn.server.requestLines().containsAll(listOf("POST /restapi/config/list", "POST /restapi/user/getLoginKey")))
    }

    @Test
    fun refusingConsentEndsTheStartWithoutAskingForTheAd() {
        val seen = StandIn.server.requestLines().size
        val seenEvents = StandIn.server.collectedEvents("/sa").size
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(SpUtils.getDefaultMMKV()!!.decodeBool("splashAgree", false))
        // past the analytics SDK's 15 s send timer: neither the device login nor the SDK's install and start sent
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
        Thread.sleep(1000)
        // (the SDK is a JVM-wide singleton here: an earlier start's instance may still send its own events to /sa)
        assertEquals(emptyList<String>(), StandIn.server.requestLines().drop(seen).filter { it != "POST /sa" })
        assertTrue(StandIn.server.collectedEvents("/sa").drop(seenEvents).none {
            it.get("event")?.asString in listOf("AppInstall", "\$AppStart") || it.get("type")?.asString == "profile_set_once"
        })
    }

    @Test
    fun anEndedAdIsSkipped() {
        SpUtils.getDefaultMMKV()!!.encode("splashAgree", true)
        val ad = StandIn.server.store().seed.getAsJsonObject("splashAd")
        val endTime = ad.get("endTime").asString
        ad.addProperty("endTime", "2000-01-01 00:00:00")
        try {
            assertNull(nextScreen(launch()).getParcelableExtra<OpenAdResp>("open_ad"))
        } finally {
            ad.addProperty("endTime", endTime)
        }
    }
}
