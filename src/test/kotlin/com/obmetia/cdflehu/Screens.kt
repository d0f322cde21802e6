package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.base.bean.ConfigBeanResp
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The intent the app started last (through its router). */
fun next(): Intent {
    var intent: Intent? = null
    StandIn.await(15_000) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** Starts the activity the app asked for, with the app's intent. */
fun <T : Activity> start(type: Class<T>): T {
    val intent = next()
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().visible().get()
}

/** A user's tap: the app ignores a second navigation within 800 ms. */
fun tap(view: View) {
    Thread.sleep(850)
    view.performClick()
    StandIn.await { true }
}

/** Starts the app from its launcher and opens the Me tab once the remote config [isIn]. */
fun openMeTab(isIn: (ConfigBeanResp) -> Boolean): FragmentActivity {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    var toMain: Intent? = null
    StandIn.await { shadowOf(app).nextStartedActivity?.also { toMain = it } != null }
    val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get() as FragmentActivity
    StandIn.await { ApolloConfigUtils.getApolloConfig(app)?.let(isIn) == true }
    main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.main_nav_bar_me
    StandIn.await { main.supportFragmentManager.findFragmentByTag("3")?.isVisible == true }
    return main
}
