/*
 * Exercises gift cards end to end under Robolectric: each test logs in by SMS, opens the coupons
 * screen from the Me tab's grid, switches to its third tab and passes a prepaid-card SMS check
 * before binding, giving, or failing to bind cards. Screens are built by hand from the intent the
 * app last started, and every wait goes through until, which advances the paused main looper 100
 * ms before each check. pause lets real wall-clock time pass, since the app's tap debounce reads
 * System.currentTimeMillis. The @Before step repoints ARouter and logs out, so each test begins
 * like a fresh process.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.GiftCartFragment
import com.obmetia.cdflehu.deal.module.coupon.GiveGiftCartActivity
import com.obmetia.cdflehu.deal.module.coupon.view.GiveGiftCartSelectDialog
import com.obmetia.cdflehu.user.module.user.adapter.TabResourceAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.time.Duration

/**
 * Gift cards and giving one, from the Me tab's "卡券优惠" tile, over the stand-in's seed "giftCards"
 * (unbound cards 8800100000000011.. with their passwords).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w360dp-h3000dp")
class GiftCardTest {

    @Before
    fun startLikeAFreshProcess() {
        // ARouter keeps the Application it was first set up with in a static field; reflection
        // swaps in this test's application so routed screens start from it.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        Account.loggedOut()
    }

    /**
     * Each poll first runs 100 ms of queued main-looper work, so posted layout passes and
     * callbacks happen between checks.
     */
    private fun until(done: () -> Boolean) = StandIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** A user's pause before the next tap (the app drops taps within 800 ms, wall clock). */
    private fun pause() {
        // 900 ms clears the 800 ms window with 100 ms to spare, and the looper keeps running
        // during the wait.
        val end = System.currentTimeMillis() + 900
        until { System.currentTimeMillis() > end }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> started(): A {
        // Takes and removes the latest started intent and builds whatever class it names; the cast
        // to A is unchecked, so a wrong type fails only where the result is used.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
    }

    private fun View.withText(text: String): View? = when {
        // Only a shown TextView with exactly this text matches, so hidden copies are skipped.
        this is TextView && this.text.toString() == text && isShown -> this
        // Depth-first, returning the first match in child order.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.shows(text: String) = window.decorView.withText(text) != null

    /** Logs in, opens "卡券优惠" on the Me tab, taps the gift-card tab and answers what it leads to. */
    private fun giftCardTab(mobile: String): FragmentActivity {
        logInBySms(mobile)
        val main = Account.meTab().first.get()
        val grid = main.findViewById<RecyclerView>(com.obmetia.cdflehu.R.id.resourceRecyclerView)
        // Waits for both the adapter data and laid-out rows, because the click goes to a bound
        // child view rather than to the data.
        until { (grid.adapter as TabResourceAdapter).data.any { it.name == "卡券优惠" } && grid.childCount > 0 }
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(com.obmetia.cdflehu.R.id.tvName)?.text == "卡券优惠" }.performClick()
        val coupons = started<FragmentActivity>()
        pause()
        // Index 2 is the third tab, the one opening gift cards.
        val tab = coupons.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.view
        val t = SystemClock.uptimeMillis()
        // A raw down/up pair 50 ms apart at (5,5) reaches the tab through its touch handling
        // instead of performClick.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        return coupons
    }

    /** Passes the prepaid-card mobile check with the code the stand-in sent; the coupons screen turns to gift cards. */
    private fun codeSent(mobile: String) =
        until { StandIn.server.requests().count { it.path == "/restfulapi/Account/sendMobileCode" && it.body.contains("prepaidCard") && it.body.contains(mobile) } == 1 }

    /**
     * check defaults to the next started activity, evaluated at call time; the wrong-code test
     * passes the one it already built, since that intent was consumed.
     */
    private fun verify(coupons: FragmentActivity, mobile: String, check: Activity = started()): GiftCartFragment {
        codeSent(mobile)
        pause()
        // The code is read from the server's record for this mobile, only after codeSent saw
        // exactly one such request.
        check.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        check.findViewById<View>(R.id.btnNext).performClick()
        // Success needs both the stored prepaid mobile and the check screen finishing.
        until { UserManager.prepaidMobile == mobile && check.isFinishing }
        var page: GiftCartFragment? = null
        // Polls until a GiftCartFragment exists and is resumed, capturing it on the way.
        until { coupons.supportFragmentManager.fragments.filterIsInstance<GiftCartFragment>().firstOrNull()?.also { page = it }?.isResumed == true }
        return page!!
    }

    private fun bind(screen: FragmentActivity, page: GiftCartFragment, code: String, pwd: String, toast: String) {
        pause()
        // The exchange button opens the card form, whose fields are then looked up on the hosting
        // screen rather than in the page view.
        page.requireView().findViewById<View>(R.id.tvExchange).performClick()
        until { screen.findViewById<EditText>(R.id.edCardId)?.isShown == true }
        screen.findViewById<EditText>(R.id.edCardId).setText(code)
        screen.findViewById<EditText>(R.id.edCardPassword).setText(pwd)
        screen.findViewById<View>(R.id.tvSure).performClick()
        // Success and refusal are told apart only by the toast text, so each call names the exact
        // message it expects.
        until { ShadowToast.getTextOfLatestToast() == toast }
    }

    private fun GiftCartFragment.balance() = requireView().findViewById<AmountTextView>(R.id.tvBalance).text.toString()

    @Test
    fun verifiedUserBindsACardAndSeesItsBalanceAndLog() {
        val coupons = giftCardTab("13915000001")
        val page = verify(coupons, "13915000001")
        // A freshly verified user starts at "0.00".
        until { page.balance() == "0.00" }

        bind(coupons, page, "8800100000000011", "482913", "绑定成功")
        // Binding card ...0011 with its password raises the balance to "500.00" and shows the card
        // row.
        until { page.balance() == "500.00" && coupons.shows("乐享礼品卡") }

        pause()
        // Row 0 is taken as the card just bound; its record button opens the card's log.
        page.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.tvRecord).performClick()
        val log = started<Activity>()
        until { log.shows("绑定礼品卡") && log.shows("+500.00") }

        // The account info the Me tab reloads keeps the checked mobile, so the tab does not ask again.
        val infos = StandIn.server.requests().count { it.path == "/restfulapi/Account/getAccountInfo" }
        Account.meTab()
        until { StandIn.server.requests().count { it.path == "/restfulapi/Account/getAccountInfo" } > infos }
        // Gives the reloaded account info time to be applied before prepaidMobile is read.
        pause()
        assertEquals("13915000001", UserManager.prepaidMobile)
    }

    @Test
    fun aCardSentAsAGiftWaitsForItsReceiverUntilCancelled() {
        val coupons = giftCardTab("13915000002")
        val page = verify(coupons, "13915000002")
        bind(coupons, page, "8800100000000012", "573024", "绑定成功")
        bind(coupons, page, "8800100000000014", "755246", "绑定成功")
        // The two bound cards together give "1300.00".
        until { page.balance() == "1300.00" }

        page.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.tvGive).performClick()
        val give = started<GiveGiftCartActivity>()
        until { give.findViewById<EditText>(R.id.tvBlessing).text.isNotEmpty() && give.findViewById<View>(R.id.tvAdd).isShown }
        give.findViewById<View>(R.id.tvAdd).performClick()
        var select: GiveGiftCartSelectDialog? = null
        // Waits for the select dialog to exist with exactly one row in its list, keeping the
        // dialog, so row 0 is the one picked.
        until { give.supportFragmentManager.fragments.filterIsInstance<GiveGiftCartSelectDialog>().firstOrNull()?.also { select = it }?.mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 1 }
        select!!.mRootView!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.check).performClick()
        select!!.mRootView!!.findViewById<View>(R.id.btnConfirm).performClick()
        // The chosen amount shows as "1300", without decimals.
        until { give.findViewById<TextView>(R.id.tvAmount).text.toString() == "1300" }
        give.findViewById<View>(R.id.btnSend).performClick()
        // Sending ends in this toast, yet the balance and card state still change, as the next
        // wait checks.
        until { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }
        // The sent card leaves the balance at "0.00" and shows as "赠送中".
        until { page.balance() == "0.00" && coupons.shows("赠送中") }

        pause()
        page.requireView().findViewById<View>(R.id.tvRecord).performClick()
        val records = started<Activity>()
        until { records.shows("等待领取") }
        records.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = started<GiveGiftCartActivity>()
        until { detail.shows("等待领取") }
        detail.findViewById<View>(R.id.tvCancel).performClick()
        // Confirms the cancel through the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogPositive).performClick()
        // Cancelling brings the full "1300.00" back.
        until { detail.shows("已撤回") && page.balance() == "1300.00" }
    }

    @Test
    fun aWrongSmsCodeAndCardsNotFreeToBindAreRefusedWithTheStandInsMessages() {
        val coupons = giftCardTab("13915000003")
        val check = started<Activity>()
        codeSent("13915000003")
        // Picks whichever of "111111" and "222222" differs from the real code, so the entry is
        // always wrong.
        check.findViewById<EditText>(R.id.edCode).setText(if (StandIn.server.lastSmsCode("13915000003") == "111111") "222222" else "111111")
        check.findViewById<View>(R.id.btnNext).performClick()
        until { check.findViewById<TextView>(R.id.tvErrorHint).text.toString() == "验证码错误" }
        // A refused code stores no prepaid mobile.
        assertNull(UserManager.prepaidMobile)

        // codeSent inside verify still expects exactly one SMS request, so the wrong try must not
        // have requested a second code.
        val page = verify(coupons, "13915000003", check)
        // Four refusals, each matched only by its toast; the balance check below shows none of
        // them added money.
        bind(coupons, page, "8800199999999999", "482913", "卡号或密码错误")
        bind(coupons, page, "8800100000000013", "000000", "卡号或密码错误")
        bind(coupons, page, "8800100000000001", "100001", "该礼品卡已被绑定")
        bind(coupons, page, "8800100000000015", "846357", "该礼品卡已过期")
        until { page.balance() == "0.00" }
    }
}
