/*
 * Opens SettingActivity and the screens it leads to, taps views by id and checks what they show
 * against what StandIn.server holds: stored push switches, seed pages, the seed app version and
 * sent codes. The @Before hook logs out before every test. Tests that need a user log in through
 * Account.smsLogin. After each click, Account.started picks up the screen that was opened.
 * Repeated navigations from one screen are spaced by a sleep longer than the router's 800 ms
 * guard. Seed values that a test changes are put back in a finally block, so later tests read the
 * seed as before.
 */
package com.obmetia.cdflehu

import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.ui.jsbridge.JsBridgeActivity
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.widget.dialog.UpDataDialog
import com.obmetia.cdflehu.base.widget.swtichbutton.SwitchView
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.user.module.login.LoginActivity
import com.obmetia.cdflehu.user.module.setting.SettingActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Push switches, agreements, update check and download with cache clearing, enterprise certification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class SettingsTest {

    /**
     * Every test starts logged out, whatever user the previous test left in the app.
     */
    @Before
    fun loggedOut() = Account.loggedOut()

    /**
     * A fresh SettingActivity on each call, driven by setup to the resumed, visible state.
     */
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun pushSwitchTurnedOffIsHeldOffByTheStandInAndShowsOffWhenReopened() {
        Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13900001601")
        val settings = settings()
        settings.findViewById<View>(R.id.pushSetting).performClick()
        val push = Account.started()
        assertTrue(push.findViewById<SwitchView>(R.id.switchDeliver).isOpened) // on until turned off

        push.findViewById<SwitchView>(R.id.switchDeliver).performClick()
        // held is the server-side JSON of this user's push switches. The await polls it until the
        // order_shipping key reads false, so the change has reached the server before the screen
        // is reopened.
        val held = StandIn.server.store().pushSwitches(UserManager.userId!!)
        StandIn.await { held.get("order_shipping")?.asBoolean == false }

        Thread.sleep(850) // the router drops a navigation within 800 ms of the last
        settings.findViewById<View>(R.id.pushSetting).performClick()
        // The reopened push screen reads its switches back: the one turned off stays off, and the
        // other stays on.
        val reopened = Account.started()
        assertFalse(reopened.findViewById<SwitchView>(R.id.switchDeliver).isOpened)
        assertTrue(reopened.findViewById<SwitchView>(R.id.switchReceived).isOpened)
    }

    @Test
    fun eachAgreementRowOpensTheWebContainerOnItsPage() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // loads the remote config (titles, notice URL)
        // The agreement URLs come from the remote config, so the test waits until the cached
        // config's notice URL points at StandIn.host.
        StandIn.await { ApolloConfigUtils.cacheConfig?.noticeToBuyUrl?.startsWith(StandIn.host) == true }
        settings().findViewById<View>(R.id.viewAgree).performClick()
        val agreements = Account.started()
        assertEquals("用户服务协议与交易规则", agreements.findViewById<TextView>(R.id.tvLoginText).text)

        // Clicks the four rows in order and collects the url extra of each JsBridgeActivity
        // started. The last row is the shopping notice, which is checked against the host below.
        val urls = listOf(R.id.viewAgreement, R.id.viewPrivacy, R.id.viewCertificate, R.id.viewShoppingNotice).map {
            Thread.sleep(850) // the router drops a navigation within 800 ms of the last
            agreements.findViewById<View>(it).performClick()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(JsBridgeActivity::class.java.name, next.component?.className)
            next.getStringExtra("url")!!
        }
        // each a page the stand-in serves (seed "pages", by path); the notice's URL is the stand-in's own
        val pages = StandIn.server.store().seed.getAsJsonObject("pages").keySet()
        // Only the path is compared, with its leading slash removed: a URL whose path is
        // /html/x.html matches the seed key html/x.html.
        assertTrue(urls.all { Uri.parse(it).path!!.removePrefix("/") in pages })
        assertEquals(StandIn.host + "html/statement/notice.html", urls.last())
    }

    @Test
    fun updateCheckSaysLatestThenDownloadsANewerVersionIntoCacheApkAndClearingTheCacheRemovesIt() {
        val version = StandIn.server.store().seed.getAsJsonObject("appVersion")
        // Kept so the finally block can restore the seed value.
        val latest = version.get("latestVersion").asString // the app's own version
        try {
            val settings = settings()
            settings.findViewById<View>(R.id.viewCheckUpData).performClick()
            val check = Account.started()
            check.findViewById<View>(R.id.viewCheck).performClick()
            // The expected dialog text is the one matching the app's own version being the latest.
            StandIn.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvCenter)?.text == "当前已是最新版本" }

            // A seed latestVersion above the app's own makes the next check find an update.
            version.addProperty("latestVersion", "9.0.0")
            check.findViewById<View>(R.id.viewCheck).performClick()
            StandIn.await { ShadowDialog.getLatestDialog() is UpDataDialog }
            val dialog = ShadowDialog.getLatestDialog() as UpDataDialog
            assertEquals("发现新版本可升级\nV9.0.0", dialog.findViewById<TextView>(R.id.tvDialogTitle).text)
            dialog.findViewById<View>(R.id.tvDialogPositive).performClick()
            StandIn.await { dialog.findViewById<ProgressBar>(R.id.progressBar).progress == 100 }
            val apk = File(check.cacheDir, "apk/lehu.apk")
            // The downloaded file must be exactly 64 * 1024 = 65536 bytes.
            assertEquals(64 * 1024L, apk.length())
            val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The install intent reaches the APK through the app's fileprovider authority, not
            // through a file path.
            assertEquals("content://com.obmetia.cdflehu.fileprovider/apk/lehu.apk", install.data.toString())

            settings.findViewById<View>(R.id.viewCacheClear).performClick()
            // Confirms the clear-cache dialog. The toast awaited next shows the clearing has
            // finished before the file is checked.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogPositive).performClick()
            StandIn.await { ShadowToast.getTextOfLatestToast() == "清除成功" }
            assertFalse(apk.exists())
        } finally {
            version.addProperty("latestVersion", latest)
        }
    }

    @Test
    fun certifiesWithTheCompanyEmailCodeAndTheTagShowsOnTheMeTabWhileAnotherDomainIsRefused() {
        Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13900001801")
        settings().findViewById<View>(R.id.viewCompanyCertification).performClick()
        val select = Account.started()
        val companies = select.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows bind asynchronously, so the test waits for the first holder before clicking it.
        StandIn.await { companies.findViewHolderForAdapterPosition(0) != null }
        companies.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val form = Account.started()
        // The form shows the chosen company's email domain. The test waits for it before typing.
        StandIn.await { form.findViewById<TextView>(R.id.tvEmailEnd).text == "@air-sample.example" }

        val getCode = form.findViewById<TextView>(R.id.tvGetVerificationCode)
        // An address on another domain is refused with a toast, and the button stays enabled.
        form.findViewById<EditText>(R.id.edEmail).setText("li.lei@other.example")
        getCode.performClick()
        StandIn.await { ShadowToast.getTextOfLatestToast() == "请输入正确的企业邮箱" }
        assertTrue(getCode.isEnabled) // no countdown

        // Only the local part is typed. The form adds the domain it shows, which is why the code
        // is then looked up under the full address.
        form.findViewById<EditText>(R.id.edEmail).setText("li.lei")
        Thread.sleep(850) // the code button ignores taps within 800 ms of the last
        getCode.performClick()
        // The button turns disabled once the code has been sent and the countdown has started.
        StandIn.await { !getCode.isEnabled }
        form.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode("li.lei@air-sample.example"))
        form.findViewById<View>(R.id.btnConfirm).performClick()
        // On a successful confirm, the form finishes itself.
        StandIn.await { form.isFinishing }
        assertEquals("企业认证完成", ShadowToast.getTextOfLatestToast())

        val (_, tab) = Account.meTab()
        // After certification, the Me tab's tag list holds one item and is visible.
        StandIn.await { tab.findViewById<RecyclerView>(R.id.tagRecyclerView).adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tagRecyclerView).visibility)
    }
}
