package com.obmetia.cdflehu

import android.view.View
import com.obmetia.cdflehu.module.splash.SplashActivity
import org.junit.Assert.assertEquals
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

/** J57: page views and clicks reach the analytics collector; the second tracker sends only while the remote switch is on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class AnalyticsTest {
    private fun launch() = RuntimeEnvironment.getApplication().let { app ->
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    private fun sensors(event: String) =
        StandIn.server.collectedEvents("/sa").filter { it.get("event")?.asString == event }.map { it.getAsJsonObject("properties") }

    @Test
    fun pageViewAndClickReachTheCollectorAndTheSecondTrackerFollowsItsSwitch() {
        val switch = StandIn.server.config().getAsJsonObject("needleSecSwitch")
        try {
            switch.addProperty("app", "0")
            val splash = launch()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
            StandIn.await { shadowOf(splash).nextStartedActivity != null }
            // The SDK sends its batch on its 15 s timer.
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
            // (earlier tests' events are in the collector too: wait for this start's own, over another flush if need be)
            StandIn.await(30_000) {
                sensors("\$AppViewScreen").any { it.get("\$url")?.asString == "landing" } &&
                    sensors("\$AppClick").any { it.get("\$element_id")?.asString == "tvConfirm" }
            }
            assertTrue(sensors("\$AppViewScreen").any { it.get("\$url")?.asString == "landing" })
            assertTrue(sensors("\$AppClick").any { it.get("\$element_id")?.asString == "tvConfirm" })
            // The second tracker would send its start event a second after its init.
            Thread.sleep(2000)
            assertTrue(StandIn.server.collectedEvents("/track_ajax").isEmpty())

            switch.addProperty("app", "1")
            launch()
            StandIn.await { StandIn.server.collectedEvents("/track_ajax").isNotEmpty() }
            val start = StandIn.server.collectedEvents("/track_ajax")[0]
            assertEquals("init", start.get("t").asString)
            assertEquals("YOUR-MZ-SITE-ID", start.get("tid").asString)
        } finally {
            switch.addProperty("app", "0")
        }
    }
}
