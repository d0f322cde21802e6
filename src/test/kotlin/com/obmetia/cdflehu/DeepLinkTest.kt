/*
 * Drives a deep link through the activity chain under Robolectric, building each next activity by
 * hand from the intent the previous one started. nextStarted polls the application's shadow for
 * the next started intent and checks its target class, so each test reads intents in the order the
 * app fires them. The cart test follows SchemeActivity, SplashActivity, MainActivity and then the
 * forwarded cart-tab intent. The other two set LeHuApplication.splashOpen so SchemeActivity goes
 * straight to the main screen, then expect either a goods page or no started activity at all.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.module.jump.SchemeActivity
import com.obmetia.cdflehu.module.jump.bean.DeepLinkNode
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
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

/** A deep link tapped outside the app runs from SchemeActivity through the splash to its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class DeepLinkTest {
    private fun nextStarted(cls: Class<*>): Intent {
        val app = RuntimeEnvironment.getApplication()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each intent is read once; also
        // stores it only when non-null, ending the poll on the first one.
        StandIn.await { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        // Compared by class name, since the component carries only the name.
        assertEquals(cls.name, next!!.component!!.className)
        return next!!
    }

    @Test
    fun cartLinkOpensTheMainScreenOnTheCartTab() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("obmetia://lehu/cart"))
        val scheme = Robolectric.buildActivity(SchemeActivity::class.java, link).setup().get()
        // The relay activity must already be finishing once setup returns.
        assertTrue(scheme.isFinishing)

        val toSplash = nextStarted(SplashActivity::class.java)
        // The splash gets the whole link as a DeepLinkNode extra keyed "deepLinkNode", with the
        // URI string unchanged.
        assertEquals("obmetia://lehu/cart", toSplash.getParcelableExtra<DeepLinkNode>("deepLinkNode")!!.uriString)
        Robolectric.buildActivity(SplashActivity::class.java, toSplash).setup()
        val toMain = nextStarted(MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup()

        // The main screen forwards the link; its route is the main screen's cart tab.
        val toTab = nextStarted(MainActivity::class.java)
        // The cart tab is page "2" in the mainFragmentPage extra; the same string is the fragment
        // tag awaited below.
        assertEquals("2", toTab.getStringExtra("mainFragmentPage"))
        // Handed to the already-built main activity through newIntent, so the tab switch happens
        // in that same instance.
        main.newIntent(toTab)
        val fragments = (main.get() as FragmentActivity).supportFragmentManager
        StandIn.await { fragments.findFragmentByTag("2")?.isVisible == true }
    }

    /** With the app already past its splash, SchemeActivity hands the link to the main screen, which forwards it. */
    private fun forwardFromMain(link: String): Activity {
        // Marks the splash as already shown, so SchemeActivity skips it and starts MainActivity
        // directly.
        LeHuApplication.splashOpen = true
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted(MainActivity::class.java)).setup().get()
    }

    @Test
    fun itemLinkOpensThatGoods() {
        forwardFromMain("obmetia://lehu/item?goodsID=4")
        assertEquals("4", nextStarted(GoodsDetailActivity::class.java).getStringExtra("goodsID"))
    }

    @Test
    fun unknownLinkLeavesTheMainScreenAsItIs() {
        // Requests made before this point are skipped below, so only those caused by this link
        // count.
        val seen = StandIn.server.requestLines().size
        val main = forwardFromMain("obmetia://lehu/nowhere?x=1")
        // The feed list POST shows the main screen has loaded, giving the unknown route time to
        // act before checking that nothing was started.
        StandIn.await { StandIn.server.requestLines().drop(seen).contains("POST /restapi/search/feedList") }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(main.isFinishing)
    }
}
