package com.obmetia.cdflehu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.vm.SplashViewModel
import com.obmetia.cdflehu.user.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Me tab with SMS login on LoginActivity's own views; one-key login falling back to SMS login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class MeTabTest {

    @Before
    fun loggedOut() = Account.loggedOut()

    @Test
    fun meTabShowsTheLoggedOutLookThenTheUserAfterLogin() {
        val (main, tab) = Account.meTab()
        StandIn.await { tab.findViewById<TextView>(R.id.tvLogin).text == "登录/注册" }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.imgLogin).visibility)

        tab.findViewById<View>(R.id.viewLogin).performClick()
        val mobile = "13900000601"
        Account.smsLogin(Account.started() as LoginActivity, mobile)
        assertTrue(UserManager.accessToken!!.startsWith("at_")) // a user token now
        assertEquals(200, StandIn.server.requests().last { it.path == "/restapi/cart/updateUser" }.status)
        main.pause().resume()

        StandIn.await { tab.findViewById<TextView>(R.id.tvLogin).text == "欢迎回来" }
        StandIn.await { StandIn.server.requests().any { it.path == "/restapi/order/category" && it.status == 200 } }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.imgLogin).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tvPrepayNumber).visibility) // no orders yet
        // the header now opens the settings, which name the account the stand-in made (a user's next tap on it
        // comes after the header's 800 ms guard)
        Thread.sleep(801)
        tab.findViewById<View>(R.id.viewLogin).performClick()
        val settings = Account.started()
        StandIn.await { settings.findViewById<TextView>(R.id.tvName)?.text == "用户0601" }

        // the login is kept in the app's storage: the next start, a new Application, has the user again
        StandInApplication().apply {
            Application::class.java.getDeclaredMethod("attach", Context::class.java).apply { isAccessible = true }
                .invoke(this, RuntimeEnvironment.getApplication().baseContext)
        }.onCreate()
        assertTrue(UserManager.isLogin)
        assertEquals(mobile, UserManager.mobile)
    }

    @Test
    fun loginGatedTapFallsBackFromOneKeyToSmsLogin() {
        SplashViewModel().getLoginKey() // the splash's start of the one-key SDK
        StandIn.await { StandIn.server.requests().any { it.path == "/restapi/user/getLoginKey" } }
        val (_, tab) = Account.meTab()
        tab.findViewById<View>(R.id.tvOrderList).performClick()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals("全部订单", next.getStringExtra("from"))
    }
}

/** Logging in and out through the app's own screens, for the account tests. */
object Account {

    /** Starts each test logged out with a client token, through the app's own clear (as logout does). */
    fun loggedOut() {
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        if (UserManager.isLogin) {
            UserManager.clearTime = 0
            UserManager.clear()
            StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        }
    }

    /** Opens the main screen on the Me tab; answers it and the tab's view. */
    fun meTab(): Pair<ActivityController<MainActivity>, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.main_nav_bar_me
        StandIn.await { main.get().supportFragmentManager.findFragmentByTag("3")?.view != null }
        return main to main.get().supportFragmentManager.findFragmentByTag("3")!!.requireView()
    }

    /** The screen the last tap started, built with the intent the app made. */
    fun started(): Activity {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    /** Types the mobile, asks for a code, types the one the stand-in sent, logs in and agrees in the dialog. */
    fun smsLogin(login: LoginActivity, mobile: String) {
        login.findViewById<EditText>(R.id.edName).setText(mobile)
        login.findViewById<View>(R.id.tvGetVerificationCode).performClick()
        StandIn.await { !login.findViewById<EditText>(R.id.edName).isEnabled }
        login.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        assertFalse(login.findViewById<View>(R.id.tvGetVerificationCode).isEnabled) // typing the code keeps the countdown
        login.findViewById<View>(R.id.btnLogin).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        StandIn.await { UserManager.isLogin && login.isFinishing }
    }
}
