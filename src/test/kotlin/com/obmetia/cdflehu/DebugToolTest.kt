/*
 * Tests the debug tools reached from the settings screen and from DoKit's kits. toggle performs
 * the hidden gesture: three title taps on SettingActivity, opening the update screen, then three
 * taps there. debugDialog opens DebugDialogFragment through AppDebugKit and waits until it shows
 * under the tag "lmDialog". The host test traps System.exit with ExitTrap and swaps
 * RetrofitFactory's lazy instance in freshRetrofit to act out a restart. It restores the saved
 * hosts in finally, since the MMKV values outlive the test. The remaining tests log in by SMS and
 * check the request log and the token that requests carry.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.didichuxing.doraemonkit.DoKit
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.debugtool.DebugWindowManager
import com.obmetia.cdflehu.debugtool.ui.AppDebugKit
import com.obmetia.cdflehu.debugtool.ui.DebugDialogFragment
import com.obmetia.cdflehu.debugtool.ui.NetworkInfoActivity
import com.obmetia.cdflehu.debugtool.ui.NetworkInfoAdapter
import com.obmetia.cdflehu.debugtool.ui.TokenDebugKit
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.network.NetworkConstant
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.user.module.setting.CheckUpDataActivity
import com.obmetia.cdflehu.user.module.setting.SettingActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission

/** Debug tools: the hidden toggle, the debug dialog and its host setting, the request log, the token kit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class DebugToolTest {

    /**
     * Each test starts with nobody logged in.
     */
    @Before
    fun loggedOut() = Account.loggedOut()

    /**
     * The tap target is the centre text of the screen's title bar.
     */
    private fun title(screen: Activity) = screen.findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)

    /** Taps the title of the settings screen, then of its update screen, three times each (the hidden toggle). */
    private fun toggle(settings: Activity): Activity {
        // The settings taps arm the gesture; the update screen's taps complete it.
        repeat(3) { title(settings).performClick() }
        settings.findViewById<View>(R.id.viewCheckUpData).performClick()
        val check = Account.started()
        // The third tap here flips the goods-info flag and shows its toast.
        repeat(3) { title(check).performClick() }
        return check
    }

    /** The DoKit panel's "debug" entry, tapped on [screen]: the broadcast that NotifyReceiver turns into the dialog. */
    private fun debugDialog(screen: AppCompatActivity): DebugDialogFragment {
        // The dialog arrives asynchronously, so its fragment is awaited until it is attached and
        // showing.
        DoKit.kits().first { it is AppDebugKit }.onClickWithReturn(screen)
        StandIn.await { screen.supportFragmentManager.findFragmentByTag("lmDialog")?.let { it is DebugDialogFragment && it.dialog?.isShowing == true } == true }
        return screen.supportFragmentManager.findFragmentByTag("lmDialog") as DebugDialogFragment
    }

    @Test
    fun hiddenToggleFromSettingsTurnsTheToolsOnAndTheirDialogShowsIt() {
        logInBySms("13920000001")
        val (_, tab) = Account.meTab()
        tab.findViewById<View>(R.id.viewLogin).performClick()
        val check = toggle(Account.started() as SettingActivity)
        assertEquals("列表商户短码已打开！", ShadowToast.getTextOfLatestToast())
        // The gesture also opens the debug dialog entry.
        assertTrue(DebugWindowManager.isDialogOpen())

        val dialog = debugDialog(check as CheckUpDataActivity).dialog!!
        // The switch reflects the goods-info flag turned on above; both host fields show the host
        // in use.
        assertTrue(dialog.findViewById<SwitchCompat>(R.id.goodInfoSwitch).isChecked)
        assertEquals(StandIn.host, dialog.findViewById<TextView>(R.id.tv_host_value).text.toString())
        assertEquals(StandIn.host, dialog.findViewById<TextView>(R.id.tv_host_java_value).text.toString())
    }

    @Test
    fun toggleNeedsTheSettingsTapsFirstAndASecondRunTurnsItOff() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val check = toggle(settings)
        // The first full gesture turns goods info on.
        assertTrue(DebugWindowManager.isGoodsInfoOpen())
        ShadowToast.reset()
        repeat(3) { title(check).performClick() } // the update screen's taps alone do nothing
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(DebugWindowManager.isGoodsInfoOpen())

        Thread.sleep(801) // the settings screen's guard on its rows
        toggle(settings)
        // A second full gesture, after the guard has passed, turns it off again.
        assertEquals("列表商户短码已关闭！", ShadowToast.getTextOfLatestToast())
        assertFalse(DebugWindowManager.isGoodsInfoOpen())
    }

    @Test
    fun hostEnteredInTheDialogIsWhereTheRestartedAppSends() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The change-host row opens an AlertDialog holding the host field.
        debugDialog(main).dialog!!.findViewById<View>(R.id.rl_change_host).performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        val field = edit.findViewById<EditText>(R.id.et_input_host)!!
        assertEquals(StandIn.host, field.text.toString()) // the host in use
        // Same server, different Host header, so requests made after the restart can be told
        // apart.
        val localhost = StandIn.host.replace("127.0.0.1", "localhost")
        field.setText(localhost)
        // The previous security manager is kept and put back in finally.
        val exit = System.getSecurityManager()
        System.setSecurityManager(ExitTrap())
        try {
            // Saving posts the restart to the main looper. Idling runs it, and ExitTrap turns
            // System.exit into Exit. If idle returns normally, no exit happened and the test
            // fails.
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            try {
                shadowOf(Looper.getMainLooper()).idle()
                throw AssertionError("no restart")
            } catch (e: ExitTrap.Exit) {
            }
            assertEquals("修改成功！", ShadowToast.getTextOfLatestToast())
            assertTrue(main.isFinishing)

            // the next start: a new process builds its Retrofit from the saved host
            freshRetrofit()
            val seen = StandIn.server.requests().size
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val host = localhost.removePrefix("http://").trimEnd('/')
            StandIn.await { StandIn.server.requests().drop(seen).any { it.path == "/restapi/config/list" && it.header("Host") == host } }
        } finally {
            System.setSecurityManager(exit)
            // Puts both saved hosts back to StandIn.host and rebuilds Retrofit, so later tests
            // start against the original host.
            MMKV.mmkvWithID(NetworkConstant.SP_NAME_DEBUG)!!.run {
                encode(NetworkConstant.CHANGED_HOST, StandIn.host)
                encode(NetworkConstant.CHANGED_JAVA_HOST, StandIn.host)
            }
            freshRetrofit()
        }
    }

    @Test
    fun requestLogListsTheCallsJustMadeWithTheirBodies() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The login happens after main is built, so its call is in the log.
        logInBySms("13920000003")
        debugDialog(main).dialog!!.findViewById<View>(R.id.rl_network_info).performClick()
        val log = Account.started() as NetworkInfoActivity
        val rows = log.findViewById<RecyclerView>(R.id.rcyNetworkInfo)
        // Index of the mobileLogin entry. Scrolling there binds its holder, which is awaited
        // before it is read.
        val at = (rows.adapter as NetworkInfoAdapter).dataList!!.indexOfFirst { it.requestUrl!!.endsWith("/restfulapi/Account/mobileLogin") }
        rows.scrollToPosition(at)
        StandIn.await { rows.findViewHolderForAdapterPosition(at) != null }
        val row = rows.findViewHolderForAdapterPosition(at) as NetworkInfoAdapter.DebugViewHolder
        assertEquals(StandIn.host + "restfulapi/Account/mobileLogin (POST)", row.tvUrl!!.text.toString())
        assertEquals("状态码:  200", row.tvState!!.text.toString())
        // The request JSON is shown one line per child TextView, so the lines are joined to search
        // it.
        val body = row.rcyRequestJson!!.let { json -> (0 until json.childCount).joinToString("\n") { (json.getChildAt(it) as TextView).text } }
        assertTrue(body, body.contains("\"mobileNo\": \"13920000003\""))
    }

    @Test
    fun tokenSetWithTheTokenKitIsTheOneTheNextRequestCarries() {
        logInBySms("13920000005")
        // One account's live token is kept, then a second account logs in.
        val other = UserManager.accessToken!!
        loggedOut()
        logInBySms("13920000004")
        val (main, _) = Account.meTab()
        DoKit.kits().first { it is TokenDebugKit }.onClickWithReturn(main.get())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's edit text is found by a tree search, and the first account's token is
        // entered there.
        findEdit(dialog.window!!.decorView)!!.setText(other)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted.
        shadowOf(Looper.getMainLooper()).idle()

        val seen = StandIn.server.requests().size
        // Pausing and resuming the screen triggers fresh requests. The first /rest one must carry
        // the token that was set.
        main.pause().resume()
        StandIn.await { StandIn.server.requests().drop(seen).any { it.path.startsWith("/rest") } }
        val next = StandIn.server.requests().drop(seen).first { it.path.startsWith("/rest") }
        assertEquals(other, next.header("accessToken"))
        assertEquals(200, next.status) // a live session's token: the stand-in answers as that account
    }

    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    /** A new process's Retrofit, built from the host setting as at a start (the old one is gone with System.exit). */
    private fun freshRetrofit() {
        // The `by lazy` delegate lives in the static field instance$delegate. Writing its _value
        // makes the next read of the instance return the new object.
        val lazy = RetrofitFactory::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        // The private constructor builds a Retrofit from the host setting saved at that moment.
        val fresh = RetrofitFactory::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, fresh)
    }

    /** Stops the app's System.exit (its "change and restart") where the test can see it. */
    class ExitTrap : SecurityManager() {
        /**
         * A SecurityException, so it leaves System.exit and reaches the test's catch.
         */
        class Exit : SecurityException()

        /**
         * All permission checks pass, so only exits are intercepted.
         */
        override fun checkPermission(perm: Permission?) {}
        override fun checkPermission(perm: Permission?, context: Any?) {}
        /**
         * Every exit, whatever its status, is turned into Exit.
         */
        override fun checkExit(status: Int) = throw Exit()
    }
}
