/*
 * Covers member linking, points and prizes for a user logged in by SMS. memberList opens settings
 * and waits for three member rows; row and rowText find a row by the prefix of its name text,
 * whose ending shows whether the account is linked. The linking screens type the code
 * StandIn.server last sent to the mobile. verifiedCdfBind passes the verify step, then builds the
 * CDF number screen from the intent carrying this mobile. Points and prizes open from Me tab tiles
 * through tap and are checked against what the lists show and the requests the server recorded.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.user.module.member.MemberCdfBindActivity
import com.obmetia.cdflehu.user.module.member.MemberListActivity
import com.obmetia.cdflehu.user.module.memberpoints.PointsRecordFragment
import com.obmetia.cdflehu.user.module.setting.SettingActivity
import com.obmetia.cdflehu.user.module.user.adapter.TabResourceAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowToast

/** Member accounts (from settings), points (Me tab tile), prizes (/user/prize tile). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w360dp-h800dp")
class MemberTest {

    /**
     * Each test starts logged out, then logs in with a mobile of its own.
     */
    @Before
    fun loggedOut() = Account.loggedOut()

    @Test
    fun linksTheRiShengAccountWithTheSmsCodeAndTheListShowsItLinked() {
        val mobile = "13917000001"
        logInBySms(mobile)
        val list = memberList()
        // Tapping the row queues the bind screen, which Account.started builds from the app's
        // intent.
        row(list, "日上会员").performClick()
        val bind = Account.started()
        StandIn.await { !bind.findViewById<View>(R.id.tvGetVerificationCode).isEnabled } // the code went out
        bind.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        bind.findViewById<View>(R.id.btnBind).performClick()

        // Waits for two things: the bind screen finishing, and the list row, still on screen, now
        // ending in its linked label.
        StandIn.await { bind.isFinishing && rowText(list, "日上会员").endsWith("已关联") }
        assertEquals("RS2026000001", UserManager.memberCode)
        // Keeps the requests from the last memberBind onward, so the first one is the bind itself
        // and the rest are what followed it.
        val sent = StandIn.server.requests().let { r -> r.drop(r.indexOfLast { it.path.endsWith("/memberBind") }) }
        assertEquals(200, sent.first().status) // then the app swaps its tokens
        assertTrue(sent.any { it.path.endsWith("/tokenRefresh") && it.status == 200 })
    }

    @Test
    fun linksTheCdfAccountByTheVerifiedMobileAndAn18CharacterNumber() {
        val mobile = "13917000002"
        logInBySms(mobile)
        // verifiedCdfBind leaves the test on the number screen opened for this mobile.
        val cdf = verifiedCdfBind(mobile, memberList())
        cdf.findViewById<EditText>(R.id.edCdf).setText("46020019900101123")
        assertFalse(cdf.findViewById<View>(R.id.btnConfirm).isEnabled) // 17 characters: refused
        // An 18th character, here X, enables the confirm button.
        cdf.findViewById<EditText>(R.id.edCdf).setText("46020019900101123X")
        assertTrue(cdf.findViewById<View>(R.id.btnConfirm).isEnabled)
        cdf.findViewById<View>(R.id.btnConfirm).performClick()

        StandIn.await { cdf.isFinishing && UserManager.cdfMemberCode == "CDF2026000002" }
        assertEquals("账号关联成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pointsShowTheBalanceAndTheHistoryPagesThroughTheStandInsRecords() {
        logInBySms("13917000003")
        openMeTab { it.orderDrawLottery != null }.tap("积分")
        val points = Account.started()
        val cards = points.findViewById<RecyclerView>(R.id.recyclerView)
        // One points card is expected for this user.
        StandIn.await { cards.childCount == 1 }
        assertEquals("1160", cards.getChildAt(0).findViewById<TextView>(R.id.tvPoints).text.toString()) // 1260 earned, 100 spent
        cards.getChildAt(0).findViewById<View>(R.id.tvPointsDetail).performClick()

        val record = Account.started() as FragmentActivity
        var earned: PointsRecordFragment? = null
        // The records pager's first page fragment has tag f0. The first page holds 20 records and
        // the second only one, so one load-more takes the list to 21.
        StandIn.await { (record.supportFragmentManager.findFragmentByTag("f0") as PointsRecordFragment?)?.also { earned = it }?.adapter?.data?.size == 20 }
        // autoLoadMore triggers the layout's load-more as pulling up past the end would.
        earned!!.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        StandIn.await { earned!!.adapter.data.size == 21 }
        assertEquals("+10", earned!!.adapter.data.last().changeScore) // the oldest record
        assertEquals(1, earned!!.adapter.footerLayoutCount) // all loaded
        // Only requests whose body holds pointStatus "1" are counted. Their pageNumber values must
        // be exactly 1 then 2, so the list paged once and stopped.
        assertEquals(listOf(1, 2), StandIn.server.requests().filter { it.path == "/restapi/card/point/getDetail" && it.body.contains("\"pointStatus\":\"1\"") }
            .map { com.google.gson.JsonParser.parseString(it.body).asJsonObject["pageNumber"].asInt })
    }

    @Test
    fun prizeTileOpensTheListOfThePrizesTheUsersOrdersWon() {
        logInBySms("13917000004")
        openMeTab { it.orderDrawLottery != null }.tap("下单抽奖")
        val prizes = Account.started().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for at least two prize rows, the two checked below in list order.
        StandIn.await { prizes.childCount >= 2 }
        assertEquals(listOf("一等奖", "三等奖"), (0 until 2).map { prizes.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertEquals("LH2612010001", prizes.getChildAt(0).findViewById<TextView>(R.id.tvOrderId).text.toString())
    }

    @Test
    fun riShengLinkNeedsSixCharactersAndAnAccountHeldOnTheMobile() {
        val mobile = "13917000005"
        logInBySms(mobile)
        val list = memberList()
        row(list, "日上会员").performClick()
        val bind = Account.started()
        StandIn.await { !bind.findViewById<View>(R.id.tvGetVerificationCode).isEnabled }
        // Five of the code's characters leave the bind button disabled.
        bind.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile).take(5))
        assertFalse(bind.findViewById<View>(R.id.btnBind).isEnabled)
        bind.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        bind.findViewById<View>(R.id.btnBind).performClick()

        // The full code passes the button, but the server refuses the link and the screen shows
        // the refusal in tvErrorHint. The list row stays unlinked.
        StandIn.await { bind.findViewById<TextView>(R.id.tvErrorHint).text == "该手机号未注册日上会员" }
        assertTrue(rowText(list, "日上会员").endsWith("去关联"))
    }

    @Test
    fun aWrongCdfNumberSpendsTheVerificationSoTheNextTrySendsTheUserBack() {
        val mobile = "13917000007"
        logInBySms(mobile)
        val cdf = verifiedCdfBind(mobile, memberList())
        cdf.findViewById<EditText>(R.id.edCdf).setText("460200199202021235")
        cdf.findViewById<View>(R.id.btnConfirm).performClick()
        // The first wrong number is refused with a hint on the same screen.
        StandIn.await { cdf.findViewById<TextView>(R.id.tvErrorHint).text == "证件号码与会员信息不符" }

        // A real pause of 801 ms, just past an 800 ms window, so the second confirm tap is not
        // dropped.
        Thread.sleep(801)
        cdf.findViewById<EditText>(R.id.edCdf).setText("460200199202021234")
        cdf.findViewById<View>(R.id.btnConfirm).performClick()
        StandIn.await { ShadowToast.getTextOfLatestToast() == "验证码已失效，请返回上一步重新验证手机号" }
        // After the second try the CDF member code is still empty, so no link was made.
        assertEquals("", UserManager.cdfMemberCode)
    }

    /** Settings' member row opens the list; answers it once its three programs show. */
    private fun memberList(): Activity {
        // Settings is built directly; tapping its member row queues the list screen.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.viewMember).performClick()
        val list = Account.started() as MemberListActivity
        // Three rows are laid out once the list has loaded its programs.
        StandIn.await { list.findViewById<RecyclerView>(R.id.memberRecyclerView).childCount == 3 }
        return list
    }

    /**
     * first() throws when no row's name starts with type, which fails the test.
     */
    private fun row(list: Activity, type: String): View = list.findViewById<RecyclerView>(R.id.memberRecyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text.startsWith(type) }
    }

    private fun rowText(list: Activity, type: String) = row(list, type).findViewById<TextView>(R.id.tvName).text.toString()

    /** Taps 中免大会员, passes /user/verify with the code the stand-in sent; answers the number screen it leads to. */
    private fun verifiedCdfBind(mobile: String, list: Activity): MemberCdfBindActivity {
        row(list, "中免大会员").performClick()
        val verify = Account.started()
        // The verify screen sends a code by itself; its send button turning disabled shows the
        // code went out.
        StandIn.await { !verify.findViewById<View>(R.id.tvGetVerificationCode).isEnabled }
        verify.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        verify.findViewById<View>(R.id.btnNext).performClick()
        StandIn.await { verify.isFinishing }
        // Earlier tests' list screens stay registered for the verification event (the test host never destroys
        // them) and start their own number screens too: open the one for this user's mobile.
        var next: Intent? = null
        StandIn.await {
            // Keeps taking started intents until the queue gives null. Intents for other mobiles
            // are consumed and dropped along the way.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.getStringExtra("mobileNo") == mobile }?.also { next = it } != null
        }
        return Robolectric.buildActivity(MemberCdfBindActivity::class.java, next).setup().get()
    }

    /** Taps the Me tab's tile named [name] once the tab shows it. */
    private fun FragmentActivity.tap(name: String) {
        val grid = findViewById<RecyclerView>(R.id.resourceRecyclerView)
        var tile: View? = null
        StandIn.await {
            // Scrolls on every try, because the tile may only join the adapter's data later. Until
            // then indexOfFirst gives -1, and coerceAtLeast(0) scrolls to the top instead.
            grid.scrollToPosition((grid.adapter as TabResourceAdapter).data.indexOfFirst { it.name == name }.coerceAtLeast(0))
            tile = (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvName)?.text == name }
            tile != null
        }
        tile!!.performClick()
    }
}
