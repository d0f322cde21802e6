/*
 * Checks the coupon screens and the allowance tab against the seeded accounts named in the class
 * comment. myCoupons logs in through LoginRepository, waits out the app's 800 ms tap guard, calls
 * Navigation.toMyCouponPage and builds the screen that call started. until is the common wait: it
 * runs 100 ms of main-looper time before each check, so network results posted to the UI are
 * applied. Coupon lists are read from each page's MyCouponFragment adapter, found by the tag "f"
 * plus the page index.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.google.android.material.tabs.TabLayout
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.MyCouponActivity
import com.obmetia.cdflehu.deal.module.coupon.MyCouponFragment
import com.obmetia.cdflehu.deal.module.coupon.MyCouponHistoryActivity
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.repository.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * My coupons (/deal/myCoupon, /deal/myCouponHistory, the redeem dialog) and the employee allowance tab,
 * over the stand-in's seed: user 13800000037 holds CP1 (claimed 2 days ago, usable) and CP2 (claimed 10 days
 * ago, 7 days valid: expired); 13800000038 has allowance grants and a use; code LEHU500OFF50 redeems CP1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w400dp-h3000dp")
class CouponTest {

    /** As a fresh process: ARouter starts screens from this test's Application, and nobody is logged in. */
    @Before
    fun startLikeAFreshProcess() {
        // Points ARouter's static context at this test's Application, so screens it starts are
        // seen by this test's shadow.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        Account.loggedOut()
    }

    /** Logs in by SMS through the app's own repository, as the login screen does; then opens my coupons as the Me tab does. */
    private fun myCoupons(mobile: String): MyCouponActivity {
        runBlocking {
            withContext(Dispatchers.IO) {
                val repo = LoginRepository(MutableLiveData())
                repo.sendMobileCode(UserReq(mobileCodeType = "mobileLogin", mobileNo = mobile))
                UserManager.upData(repo.mobileLogin(UserReq(mobileNo = mobile, verificationCode = StandIn.server.lastSmsCode(mobile), userAgent = UserManager.getUserAgentEntity()), 1))
            }
        }
        // Without this wait, the page open would land within 800 ms of the login and be dropped.
        pause()
        Navigation.toMyCouponPage()
        return started()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> started(): A {
        // Builds whatever class the last started intent names. The cast to A is not checked here;
        // a mismatch surfaces where the caller uses the result.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
    }

    /**
     * Each poll first idles 100 ms of looper time, then tests the condition; StandIn.await sets
     * the timeout.
     */
    private fun until(done: () -> Boolean) = StandIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** A user's pause before the next tap: the app drops taps and page opens within 800 ms (wall clock) of the last. */
    private fun pause() {
        // 900 ms clears the 800 ms guard with a margin. Wall clock is used because the guard
        // measures wall time.
        val end = System.currentTimeMillis() + 900
        until { System.currentTimeMillis() > end }
    }

    private fun View.withText(text: String): View? = when {
        // isShown excludes views in hidden tabs or dialogs, so only visible text counts.
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.shows(text: String) = window.decorView.withText(text) != null

    /**
     * Casts straight to MyCouponFragment, so the page must already exist.
     */
    private fun FragmentActivity.couponRows(page: Int) =
        (supportFragmentManager.findFragmentByTag("f$page") as MyCouponFragment).adapter.data.map { it.couponID }

    @Test
    fun heldCouponsShowByState() {
        val screen = myCoupons("13800000037")
        until { screen.shows("全场满 500 减 50") }
        // Only the usable coupon is on the current page; expired CP2 is not.
        assertEquals(listOf("CP1"), screen.couponRows(0))

        pause()
        screen.findViewById<View>(R.id.tvHistory).performClick()
        val history = started<MyCouponHistoryActivity>()
        // The history's first page is empty for this user.
        until { history.supportFragmentManager.findFragmentByTag("f0")?.view?.findViewById<View>(R.id.emptyView)?.isShown == true }
        history.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // CP2 was claimed 10 days ago and is valid for 7, so it shows on the second tab as
        // expired.
        until { history.shows("海南免税店满 300 减 30") && history.shows("已过期") }
        assertEquals(listOf("CP2"), history.couponRows(1))
    }

    @Test
    fun myCouponsKeepTheirHeaderAndStateWhenTheSystemRebuildsTheScreen() {
        val intent = myCoupons("13900003702").intent
        // recreate() destroys and rebuilds the activity, as on a configuration change.
        val screen = Robolectric.buildActivity(MyCouponActivity::class.java, intent).setup().recreate().get()
        until { screen.findViewById<View>(R.id.emptyView)?.isShown == true }
        assertTrue(screen.findViewById<View>(R.id.tvHistory)?.isShown == true)
        // After the rebuild, the list request still asks for status 1.
        assertTrue(StandIn.server.requests().last { it.path() == "/restapi/promotion/getMyCoupon" }.body().contains("\"couponStatus\":\"1\""))
    }

    @Test
    fun redeemingACodeAddsItsCouponOnce() {
        val screen = myCoupons("13900003701")
        until { screen.findViewById<View>(R.id.emptyView).isShown }
        // Types the code, confirms, and waits for that exact toast, so each call ends with the
        // server's answer shown.
        fun redeem(code: String, message: String) {
            screen.findViewById<EditText>(R.id.edtCode).setText(code)
            screen.findViewById<View>(R.id.tvSure).performClick()
            until { ShadowToast.getTextOfLatestToast() == message }
        }
        screen.findViewById<View>(R.id.tvExchange).performClick()
        until { screen.findViewById<EditText>(R.id.edtCode)?.isShown == true }
        redeem("NO-SUCH-CODE", "兑换码无效，请检查后重新输入")
        redeem("LEHU500OFF50", "兑换成功")
        // A successful redeem closes the dialog, so edtCode is gone, and reloads the list with
        // CP1.
        until { screen.findViewById<EditText>(R.id.edtCode) == null && screen.shows("全场满 500 减 50") }
        assertEquals(listOf("CP1"), screen.couponRows(0))

        pause()
        screen.findViewById<View>(R.id.tvExchange).performClick()
        until { screen.findViewById<EditText>(R.id.edtCode)?.isShown == true }
        // A second redeem of the same code is refused.
        redeem("LEHU500OFF50", "该兑换码已被使用")
    }

    @Test
    fun allowanceTabShowsTheBalanceGrantsAndUses() {
        val screen = myCoupons("13800000038")
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        until { screen.shows("2024 年度员工福利") && screen.shows("+200.00") }
        // The available balance shown for this account is 700.00.
        assertEquals("700.00", screen.findViewById<AmountTextView>(R.id.tvTotalAvailable).text.toString())

        screen.findViewById<View>(R.id.tvAllowanceUsageRecord).performClick()
        // The usage record lists the 300.00 deduction against an order.
        until { screen.shows("订单 LH0000000007 抵扣") && screen.shows("-300.00") }
    }
}
