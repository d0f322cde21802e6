/*
 * Robolectric tests that drive the account screens against StandIn.server: setting and then
 * changing a password in settings, resetting a forgotten one by SMS code so that only the new one
 * logs in, moving a user to a new mobile, removing an account, and the refusals for a wrong code,
 * a taken number and an unregistered one. Each test starts logged out and builds its screens with
 * Robolectric. It reads the SMS code the server recorded for a number and waits with StandIn.await
 * for asynchronous answers before it asserts. A screen opened by a tap is fetched with
 * Account.started() or next() and cast with as, so landing on any other screen fails the test.
 * Tests that need password login turn the server's passwordLogin flag on and put it back in a
 * finally block.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.user.module.bind.MobileBindActivity
import com.obmetia.cdflehu.user.module.bind.MobileVerifyActivity
import com.obmetia.cdflehu.user.module.login.LoginAccountActivity
import com.obmetia.cdflehu.user.module.login.LoginActivity
import com.obmetia.cdflehu.user.module.password.ForgetPasswordActivity
import com.obmetia.cdflehu.user.module.password.SetPasswordActivity
import com.obmetia.cdflehu.user.module.setting.AccountRemoveActivity
import com.obmetia.cdflehu.user.module.setting.AccountSettingActivity
import com.obmetia.cdflehu.user.module.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Password change and forgotten-password reset, moving the account to a new mobile, account removal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class AccountSecurityTest {

    /**
     * Runs before every test, so no test inherits a session from the one before it.
     */
    @Before
    fun loggedOut() = Account.loggedOut()

    /**
     * Activity extensions, so that a test reads as steps on whichever screen it holds; a wrong
     * view id fails with an exception instead of being skipped.
     */
    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads the inline error hint, which the refusal tests compare with the server's message.
     */
    private fun Activity.hint() = findViewById<TextView>(R.id.tvErrorHint).text.toString()

    /** The screen the app starts next, once the answer it waits for has come. */
    private fun next(): Activity {
        // The screen is started only after the server answers, so this waits until Robolectric has
        // a started activity queued before handing over to Account.started().
        StandIn.await { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return Account.started()
    }

    /** How many showing dialogs say [text]. */
    private fun saying(text: String) =
        ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<TextView>(R.id.tvCenter)?.text == text }

    /** Types a new password twice on a password screen (and the old one where it asks) and confirms. */
    private fun SetPasswordActivity.submit(password: String, old: String? = null) {
        // Only the change flow fills the old password; when a password is set for the first time
        // the field is left untouched.
        old?.let { type(R.id.edOldPassword, it) }
        type(R.id.edPassword1, password)
        type(R.id.edPassword2, password)
        tap(R.id.btnAccount)
    }

    /** On MobileVerifyActivity: asks for a code to the stored mobile, types it (or, [wrong], each digit one up) and goes on. */
    private fun MobileVerifyActivity.verify(wrong: Boolean = false) {
        tap(R.id.tvGetVerificationCode)
        // The code button turns disabled once the request has gone out, which is when lastSmsCode
        // has a code to return.
        StandIn.await { !findViewById<View>(R.id.tvGetVerificationCode).isEnabled }
        val sent = StandIn.server.lastSmsCode(mobile)
        // A wrong code moves every digit up by one, with 9 wrapping to 0, so it keeps its length
        // but differs in every place: 1839 becomes 2940.
        type(R.id.edCode, if (wrong) sent.map { if (it == '9') '0' else it + 1 }.joinToString("") else sent)
        tap(R.id.btnNext)
    }

    @Test
    fun passwordChangedInSettingsThenForgottenIsResetBySmsAndOnlyTheNewOneLogsIn() {
        // Turned on before MainActivity loads the config, and the await below holds the test until
        // the cached config shows it.
        StandIn.server.config().addProperty("passwordLogin", 1)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup() // loads the remote config and time key
            StandIn.await(5_000) { ApolloConfigUtils.cacheConfig?.passwordLogin == 1 }
            val mobile = "13921000001"
            logInBySms(mobile)
            // Kept to prove at the end that the reset password logs in this same user.
            val userId = UserManager.userId
            val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            settings.tap(R.id.viewSetPassword)
            (Account.started() as SetPasswordActivity).apply {
                // Hidden when the screen is opened from settings, whereas AccountTest sees it
                // visible after a new user's sign-up.
                assertEquals(View.GONE, findViewById<View>(R.id.tvAfter).visibility)
                type(R.id.edName, "sec_21001")
            }.submit("abc12345")
            // Waits for both the user flag and exactly one success dialog before the second change
            // starts.
            StandIn.await { UserManager.isBindUserPassword == true && saying("用户名密码设置成功") == 1 }
            // Waits past the 800 ms navigation window named in the removal test, so the second tap
            // on the same settings row opens the screen again.
            Thread.sleep(801)
            settings.tap(R.id.viewSetPassword)
            (Account.started() as SetPasswordActivity).submit("abc23456", old = "abc12345")
            StandIn.await { saying("密码设置成功") == 1 }

            Account.loggedOut()
            Robolectric.buildActivity(LoginActivity::class.java).setup().get().tap(R.id.startAccount)
            val login = Account.started() as LoginAccountActivity
            login.tap(R.id.tvForgetPassword)
            val forget = Account.started() as ForgetPasswordActivity
            forget.type(R.id.edName, mobile)
            forget.tap(R.id.tvGetVerificationCode)
            // The number field locks once the code has been sent, which marks when lastSmsCode
            // holds the new code.
            StandIn.await { !forget.findViewById<View>(R.id.edName).isEnabled }
            forget.type(R.id.edCode, StandIn.server.lastSmsCode(mobile))
            forget.tap(R.id.btnLogin)
            (next() as SetPasswordActivity).submit("abc34567")
            // Both success dialogs stay showing, so the count goes from 1 to 2, and the
            // forgot-password screen must close as well.
            StandIn.await { saying("密码设置成功") == 2 && forget.isFinishing }

            login.type(R.id.edName, mobile)
            // The password from the settings change must now be refused, because the reset
            // replaced it.
            login.type(R.id.edPassword, "abc23456")
            login.tap(R.id.btnLogin)
            StandIn.await { login.hint() == "用户名或密码错误" }
            login.type(R.id.edPassword, "abc34567")
            Thread.sleep(1_600) // the button ignores taps within 1.5 s of the last
            login.tap(R.id.btnLogin)
            // The userId must match the SMS login: the reset changed the password, not the user.
            StandIn.await { UserManager.isLogin && UserManager.userId == userId }
        } finally {
            // Put back even when an assertion throws, so later tests do not start with password
            // login on.
            StandIn.server.config().addProperty("passwordLogin", 0)
        }
    }

    @Test
    fun changingTheMobileMovesTheSameUserToTheNewNumber() {
        val (old, new) = "13921000002" to "13921000003"
        logInBySms(old)
        val userId = UserManager.userId
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().tap(R.id.viewBindMobile)
        (Account.started() as MobileVerifyActivity).verify()
        val bind = next() as MobileBindActivity
        bind.type(R.id.edName, new)
        bind.tap(R.id.tvGetVerificationCode)
        StandIn.await { !bind.findViewById<View>(R.id.edName).isEnabled }
        bind.type(R.id.edCode, StandIn.server.lastSmsCode(new))
        bind.tap(R.id.buttonConfirm)
        // Both the local mobile and the success dialog must change before the test logs out.
        StandIn.await { UserManager.mobile == new && saying("手机号绑定成功") == 1 }

        Account.loggedOut()
        logInBySms(new)
        // Logging in with the new number finds the original user.
        assertEquals(userId, UserManager.userId)
        assertNull(StandIn.server.store().accounts.userByMobile(old)) // the old number's next login starts a new user
    }

    @Test
    fun removingTheAccountEndsItAndItsSessionAndReturnsHomeLoggedOut() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // loads the remote config (the removal rules)
        // The removal screen lists rules from this config, and the count checked below depends on
        // them.
        StandIn.await { ApolloConfigUtils.cacheConfig?.destroyAccountRules != null }
        val mobile = "13921000004"
        logInBySms(mobile)
        // Both are kept so the test can check afterwards that the server dropped the user and the
        // token.
        val (userId, token) = UserManager.userId to UserManager.accessToken
        Robolectric.buildActivity(AccountSettingActivity::class.java).setup().get().tap(R.id.viewRemove)
        (Account.started() as MobileVerifyActivity).verify()
        val remove = next() as AccountRemoveActivity
        assertEquals(2, remove.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount) // the config's rules
        val button = remove.findViewById<View>(R.id.btnRemove)
        assertFalse(button.isEnabled) // not before the rules are agreed to
        // Ticking, unticking and ticking again checks that the button follows the checkbox both
        // ways, not only on the first tick.
        remove.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        assertTrue(button.isEnabled)
        remove.findViewById<CheckBox>(R.id.checkAgree).isChecked = false
        assertFalse(button.isEnabled)
        remove.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        Thread.sleep(801) // the router drops a second navigation within 800 ms of the last (here: to this screen)
        remove.tap(R.id.btnRemove)
        // Confirms the dialog that the removal tap shows; only after this does the session end.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogPositive).performClick()
        StandIn.await { remove.isFinishing && !UserManager.isLogin }

        // After removal the app starts MainActivity.
        assertTrue(next() is MainActivity)
        assertNull(StandIn.server.store().accounts.user(userId))
        assertNull(StandIn.server.store().accounts.userByMobile(mobile))
        // The old access token no longer resolves to a session.
        assertNull(StandIn.server.store().sessions.resolve(token))
    }

    @Test
    fun aWrongCodeAndANumberAnotherAccountHoldsAreRefusedWithTheStandInsMessages() {
        val (taken, mine) = "13921000005" to "13921000006"
        // Registers the first number as its own user, then logs in as a second user who tries to
        // take it.
        logInBySms(taken)
        Account.loggedOut()
        logInBySms(mine)
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().tap(R.id.viewBindMobile)
        val verify = Account.started() as MobileVerifyActivity
        verify.verify(wrong = true)
        // The wrong code is refused with the server's hint, and the flow stays on this screen for
        // a retry with the real code.
        StandIn.await { verify.hint() == "验证码错误" }
        verify.type(R.id.edCode, StandIn.server.lastSmsCode(mine))
        // Waits past the 800 ms navigation window again before tapping next.
        Thread.sleep(801)
        verify.tap(R.id.btnNext)
        val bind = next() as MobileBindActivity
        bind.type(R.id.edName, taken)
        bind.tap(R.id.tvGetVerificationCode)
        StandIn.await { !bind.findViewById<View>(R.id.edName).isEnabled }
        bind.type(R.id.edCode, StandIn.server.lastSmsCode(taken))
        bind.tap(R.id.buttonConfirm)
        StandIn.await { bind.hint() == "该手机号已绑定其他账号" }
        // The refusal leaves the user's own number in place.
        assertEquals(mine, UserManager.mobile)

        Account.loggedOut()
        // Opened directly, with no login screen before it.
        val forget = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        forget.type(R.id.edName, "13921000007")
        forget.tap(R.id.tvGetVerificationCode)
        StandIn.await { forget.hint() == "该手机号未注册" }
        // No code request carrying the unregistered number may reach the server, so the refusal
        // has to come before any code is sent.
        assertFalse(StandIn.server.requests().any { it.path == "/restfulapi/Account/sendMobileCode" && "13921000007" in it.body })
    }

    @Test
    fun aPasswordOfLettersAndASymbolIsTaken() {
        StandIn.server.config().addProperty("passwordLogin", 1)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            StandIn.await(5_000) { ApolloConfigUtils.cacheConfig?.passwordLogin == 1 }
            logInBySms("13921000008")
            Robolectric.buildActivity(SettingActivity::class.java).setup().get().tap(R.id.viewSetPassword)
            (Account.started() as SetPasswordActivity).apply { type(R.id.edName, "sec_21008") }.submit("abcdefg_")
            StandIn.await { UserManager.isBindUserPassword == true && saying("用户名密码设置成功") == 1 }
        } finally {
            // Put back in the finally so later tests do not start with password login on.
            StandIn.server.config().addProperty("passwordLogin", 0)
        }
    }
}
