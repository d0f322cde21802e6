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

/** Page views and clicks reach the analytics collector; the second tracker sends only while the remote switch is on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FirstStartApplication::class)
class AnalyticsTest {
    private fun launch() = RuntimeEnvironment.getApplication().let { app ->
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    /** The events of [event] that reached the collector after the first [since]. */
    private fun sensors(event: String, since: Int) = StandIn.server.collectedEvents("/sa").drop(since)
        .filter { it.get("event")?.asString == event }.map { it.getAsJsonObject("properties") }

    @Test
    fun pageViewAndClickReachTheCollectorAndTheSecondTrackerFollowsItsSwitch() {
        val switch = StandIn.server.config().getAsJsonObject("needleSecSwitch")
        try {
            switch.addProperty("app", "0")
            val since = StandIn.server.collectedEvents("/sa").size
            val splash = launch()
            // the SDK starts with the consent: the click that gives it is tracked, the page shown before it is not
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
            StandIn.await { shadowOf(splash).nextStartedActivity != null }
            // The SDK sends its batch on its 15 s timer.
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
            StandIn.await(30_000) { sensors("\$AppClick", since).any { it.get("\$element_id")?.asString == "tvConfirm" } }
            assertTrue(sensors("\$AppViewScreen", since).none { it.get("\$url")?.asString == "landing" })
            // The second tracker would send its start event a second after its init.
            Thread.sleep(2000)
            assertTrue(StandIn.server.collectedEvents("/track_ajax").isEmpty())

            switch.addProperty("app", "1")
            launch()
            // the next start's launch page is viewed
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
            StandIn.await(30_000) { sensors("\$AppViewScreen", since).any { it.get("\$url")?.asString == "landing" } }
            StandIn.await { StandIn.server.collectedEvents("/track_ajax").isNotEmpty() }
            val start = StandIn.server.collectedEvents("/track_ajax")[0]
            assertEquals("init", start.get("t").asString)
            assertEquals("YOUR-MZ-SITE-ID", start.get("tid").asString)
        } finally {
            switch.addProperty("app", "0")
        }
    }
}
