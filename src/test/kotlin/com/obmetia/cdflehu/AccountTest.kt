/*
 * Robolectric tests of the login screens against StandIn.server: a new user setting a first
 * password after SMS login and then logging in with it, logout resetting the me tab and the client
 * token, and the login screen's refusals for an empty number and a wrong code. Each test starts
 * logged out and waits with StandIn.await for asynchronous answers before it asserts.
 */
package com.obmetia.cdflehu

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.user.module.login.LoginAccountActivity
import com.obmetia.cdflehu.user.module.login.LoginActivity
import com.obmetia.cdflehu.user.module.password.SetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Password login with the first password set at sign-up, logout, and the login screens' refusals. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class AccountTest {

    /**
     * Every test starts with no session.
     */
    @Before
    fun loggedOut() = Account.loggedOut()

    @Test
    fun passwordSetAfterLoginLogsTheSameUserInAndAWrongOneIsRefused() {
        // Turned on before MainActivity loads the config, and put back in the finally so later
        // tests do not inherit it.
        StandIn.server.config().addProperty("passwordLogin", 1)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup() // loads the remote config and time key
            StandIn.await(5_000) { ApolloConfigUtils.cacheConfig?.passwordLogin == 1 }
            Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13900001001")
            // Kept to check that the later password login brings back this same user.
            val userId = UserManager.userId

            val setPassword = Account.started() as SetPasswordActivity // the new user's login opened it
            // Visible on the screen that a new user's login opens, unlike the settings route in
            // AccountSecurityTest.
            assertEquals(View.VISIBLE, setPassword.findViewById<View>(R.id.tvAfter).visibility)
            setPassword.findViewById<EditText>(R.id.edName).setText("gu_1001")
            setPassword.findViewById<EditText>(R.id.edPassword1).setText("abc12345")
            setPassword.findViewById<EditText>(R.id.edPassword2).setText("abc12345")
            setPassword.findViewById<View>(R.id.btnAccount).performClick()
            StandIn.await { UserManager.isBindUserPassword == true }
            // The latest dialog must carry the sign-up success text.
            assertEquals("注册成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCenter).text)

            Account.loggedOut()
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<View>(R.id.startAccount).performClick()
            val account = Account.started() as LoginAccountActivity
            account.findViewById<EditText>(R.id.edName).setText("gu_1001")
            // Differs from the password just set only in its last digit, so the refusal comes from
            // the password check and not from an unknown name.
            account.findViewById<EditText>(R.id.edPassword).setText("abc12346")
            account.findViewById<View>(R.id.btnLogin).performClick()
            StandIn.await { account.findViewById<TextView>(R.id.tvErrorHint).text == "用户名或密码错误" }
            // A refused login leaves no session.
            assertFalse(UserManager.isLogin)

            account.findViewById<EditText>(R.id.edPassword).setText("abc12345")
            Thread.sleep(1_600) // the button ignores taps within 1.5 s of the last
            account.findViewById<View>(R.id.btnLogin).performClick()
            // Success needs the screen closed and the same userId as the SMS login.
            StandIn.await { UserManager.isLogin && account.isFinishing && UserManager.userId == userId }
        } finally {
            StandIn.server.config().addProperty("passwordLogin", 0)
        }
    }

    @Test
    fun logoutReturnsTheMeTabToItsLoggedOutLookWithANewClientToken() {
        Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13900001073")
        // Both tokens are kept: the user token must reach the logout request, and the client token
        // must change.
        val userToken = UserManager.accessToken
        val clientToken = UserManager.clientToken
        val (main, tab) = Account.meTab()
        // Waits for the logged-in greeting before opening settings from the tab.
        StandIn.await { tab.findViewById<TextView>(R.id.tvLogin).text == "欢迎回来" }

        tab.findViewById<View>(R.id.viewLogin).performClick()
        val settings = Account.started()
        settings.findViewById<View>(R.id.btnLogout).performClick()
        // Logout goes through a confirmation dialog, and the logout button hiding marks it as
        // done.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogPositive).performClick()
        StandIn.await { settings.findViewById<View>(R.id.btnLogout).visibility == View.GONE }

        assertNotEquals(clientToken, UserManager.clientToken)
        // The logout request carried the token of the user being logged out.
        assertEquals(userToken, StandIn.server.requests().last { it.path == "/restfulapi/Account/accountLogout" }.header("accessToken"))
        // The tab's label is checked only after MainActivity has been paused and resumed.
        main.pause().resume()
        StandIn.await { tab.findViewById<TextView>(R.id.tvLogin).text == "登录/注册" }
    }

    @Test
    fun loginScreenRefusesAnEmptyMobileAndShowsTheStandInsMessageForAWrongCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Request count before the tap, so that drop(sent) looks only at requests the tap could
        // have made.
        val sent = StandIn.server.requests().size
        login.findViewById<View>(R.id.tvGetVerificationCode).performClick()
        // An empty number is refused on the device with a toast and no code request.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(StandIn.server.requests().drop(sent).none { it.path == "/restfulapi/Account/sendMobileCode" })

        val mobile = "13900001501"
        login.findViewById<EditText>(R.id.edName).setText(mobile)
        Thread.sleep(1_600) // the code button ignores taps within 1.5 s of the last
        login.findViewById<View>(R.id.tvGetVerificationCode).performClick()
        // The number field locks once the code has been sent.
        StandIn.await { !login.findViewById<EditText>(R.id.edName).isEnabled }
        // Moves each digit up by one, with 9 wrapping to 0, so every place is wrong: 0959 becomes
        // 1060.
        val wrong = StandIn.server.lastSmsCode(mobile).map { if (it == '9') '0' else it + 1 }.joinToString("")
        login.findViewById<EditText>(R.id.edCode).setText(wrong)
        login.findViewById<View>(R.id.btnLogin).performClick()
        // Confirms the dialog that the login tap shows; the error hint is awaited only after it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        StandIn.await { login.findViewById<TextView>(R.id.tvErrorHint).text == "验证码错误" }
        // The refused code leaves the user logged out.
        assertFalse(UserManager.isLogin)
    }
}
