/*
 * Walks the app's start from the launcher intent. SplashActivity is built with the package's
 * launch intent, and the intent it starts is used to build MainActivity, whose tab fragments are
 * found by their tags. The test then waits for the start-up requests StandIn.server records and
 * for a server uuid stored under app_server_uuid. Finally it switches to the cart tab with the
 * bottom bar and presses back.
 */
package com.obmetia.cdflehu

import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.deal.module.cart.CartFragment
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.shopguide.module.home.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** After the launcher, the main screen opens on the home tab, runs its start-up housekeeping, and the bottom bar switches tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class MainScreenTest {

    @Test
    fun opensOnHomeRunsHousekeepingAndSwitchesTabs() {
        val app = RuntimeEnvironment.getApplication()
        // Uses the launch intent the package manager resolves, so the splash gets the same intent
        // a launcher tap gives.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        var toMain: Intent? = null
        StandIn.await { shadowOf(app).nextStartedActivity?.also { toMain = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val fragments = (main as FragmentActivity).supportFragmentManager
        // Tab fragments are tagged by position: home is "0" and cart is "2", as the checks below
        // show.
        assertTrue(fragments.findFragmentByTag("0") is HomeFragment)

        // Each path becomes a request line such as POST /restapi/tool/uuid. containsAll checks
        // them against what the server recorded, in any order.
        val housekeeping = listOf("search/version", "tool/uuid", "time/serviceTimeV2", "config/list", "search/homepage/v2", "search/feedList")
            .map { "POST /restapi/$it" }
        // The wait holds until both every request line is recorded and KVUtils has a non-default
        // uuid in the lehu_sharedpreferences_home store.
        StandIn.await { StandIn.server.requestLines().containsAll(housekeeping) && KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home") != "" }

        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Setting selectedItemId runs the same selection listener a tap on the bar would.
        bar.selectedItemId = R.id.main_nav_bar_cart
        StandIn.await { fragments.findFragmentByTag("2")?.isVisible == true }
        assertTrue(fragments.findFragmentByTag("2") is CartFragment)
        // Switching tabs hides home rather than removing it, so tag "0" still resolves to the same
        // fragment.
        assertTrue(fragments.findFragmentByTag("0")!!.isHidden)

        // Back from another tab returns to home first.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Back from a non-home tab must bring the home fragment back and move the bar's selection
        // to home.
        StandIn.await { fragments.findFragmentByTag("0")?.isVisible == true }
        assertEquals(R.id.main_nav_bar_home, bar.selectedItemId)
    }
}
