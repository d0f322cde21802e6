/*
 * Drives one user's orders through the app's screens on a 400 by 3000 dp screen. Each test resets
 * ARouter's context and the Navigation click guard and logs out. It then logs in by SMS from the
 * Me tab and reaches screens by tapping or through Navigation; next builds every started screen
 * from the intent the app made. pause sleeps and advances the main looper past the 800 ms guard
 * between taps and jumps. Checks read on-screen text recursively through texts and shows, and
 * compare it with the orders StandIn.server holds for the user, found by goods ID through
 * orderWith.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.module.order.OrderDetailActivity
import com.obmetia.cdflehu.deal.module.order.OrderListActivity
import com.obmetia.cdflehu.deal.module.order.OrderLogisticsActivity
import com.obmetia.cdflehu.deal.module.order.adapter.OrderListAdapter
import com.obmetia.cdflehu.deal.module.refund.RefundDetailActivity
import com.obmetia.cdflehu.deal.module.refund.RefundGoodsAmountActivity
import com.obmetia.cdflehu.deal.module.refund.RefundOutOfStockAmountActivity
import com.obmetia.cdflehu.deal.module.refund.RefundSelectGoodsActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A test user's orders (seed "seedOrders", one copy per test mobile): the list under its status tabs, an
 * order's detail and receipt, its parcel's track, a refund of one goods and the refund's progress.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w400dp-h3000dp")
class OrderListTest {

    @Before
    fun startLikeAFreshProcess() {
        // Points the static mContext field of _ARouter at this test's Application through
        // reflection. set takes null as the receiver because the field is static.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // Navigation's guard compares against lastClickTime; zero makes the first jump of this
        // test count as far from any earlier one.
        Navigation.lastClickTime = 0 // its 800 ms guard counts on the clock of an earlier test
        Account.loggedOut()
    }

    /** Logs in by SMS from the Me tab; answers the tab. */
    private fun meTabLoggedIn(mobile: String): View {
        // Account.meTab returns both the controller and the tab's view. The controller is needed
        // to pause and resume the screen after login.
        val (main, tab) = Account.meTab()
        tab.findViewById<View>(R.id.viewLogin).performClick()
        Account.smsLogin(Account.started() as LoginActivity, mobile)
        // Pausing and resuming the main screen after login lets the tab reload for the new user
        // before its texts are checked.
        main.pause().resume()
        return tab
    }

    /** Logs in from the Me tab and opens its order list: the list under the "all" tab. */
    private fun allOrders(mobile: String): RecyclerView {
        val me = meTabLoggedIn(mobile)
        // Lets the 800 ms guard lapse after the login tap, so the order-list tap is not dropped.
        pause()
        me.findViewById<View>(R.id.tvOrderList).performClick()
        val screen = next<OrderListActivity>()
        // list holds one fragment per status tab, with index 0 for all orders. Its view exists
        // only once the fragment has been created.
        StandIn.await { screen.list[0].view != null }
        return screen.list[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
    }

    /** The screen the app started last, built with the intent it made. */
    private fun <T : Activity> next(): T {
        var intent: android.content.Intent? = null
        // nextStartedActivity takes the intent off the queue, so each screen is built once.
        StandIn.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()
    }

    /** The logged-in user's order (on the stand-in) that holds this goods. */
    private fun orderWith(goodsID: String): JsonObject = StandIn.server.store().let { s ->
        synchronized(s) { s.orders(UserManager.userId).first { o -> o["goods"].asJsonArray.any { it.asJsonObject["goodsID"].asString == goodsID } } }
    }

    /** A user's pause between taps: the app drops a tap or jump within 800 ms of the one before. */
    private fun pause() {
        // Both a real sleep and a looper advance are needed. The wall clock covers guards timed by
        // the system clock, and idleFor runs main-thread work posted with delays of up to 801 ms.
        Thread.sleep(801)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(801))
    }

    private fun openDetail(order: JsonObject): OrderDetailActivity {
        pause()
        // Opens the detail by order and pay-order IDs rather than by tapping a row, with a pause
        // first so the jump is not dropped.
        Navigation.toOrderDetail(order["orderId"].asString, order["payOrderId"].asString)
        return next()
    }

    /**
     * Collects every TextView's text under a view, depth first; views that are neither a TextView
     * nor a group add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.shows(text: String) = texts(this).any { it.contains(text) }

    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogPositive).performClick()

    @Test
    fun ordersShowUnderTheirTabsAndCancellingAnUnpaidOneClosesIt() {
        val me = meTabLoggedIn("13900001401")
        StandIn.await { me.findViewById<TextView>(R.id.tvPrepayNumber).text == "1" } // the Me tab counts the same orders
        pause() // the Me tab ignores a tap within 800 ms of the last one (the login tap)
        me.findViewById<View>(R.id.tvOrderList).performClick()
        val screen = next<OrderListActivity>()
        // Selecting a tab creates its page fragment on demand; list[i] is the fragment for tab i.
        fun page(i: Int): RecyclerView {
            screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
            StandIn.await { screen.list[i].view != null }
            return screen.list[i].requireView().findViewById(R.id.recyclerView)
        }
        val all = page(0)
        // This mobile's copy of the seeded orders holds four orders.
        StandIn.await { (all.adapter as OrderListAdapter).data.size == 4 }
        // newest first: the unpaid perfume, 960.00 + 10.00 fare
        StandIn.await { all.getChildAt(0)?.shows("970.00") == true }
        assertTrue(all.getChildAt(0).shows("待付款"))

        // Tab 4 holds refunds; this user has none yet, so the empty image shows.
        val refunds = page(4)
        StandIn.await { refunds.findViewById<View>(R.id.imgEmpty) != null }

        val unpaid = page(1)
        StandIn.await { unpaid.getChildAt(0)?.shows("970.00") == true }
        // Cancelling needs the confirm dialog. Afterwards the unpaid tab is empty, and the order
        // holding goods 5 is closed on the server.
        unpaid.getChildAt(0).findViewById<View>(R.id.tvCancel).performClick()
        confirmDialog()
        StandIn.await { unpaid.findViewById<View>(R.id.imgEmpty) != null }
        assertEquals("close", orderWith("5")["status"].asString)
        // Back on tab 0, the same all-orders list now shows that order first with its closed
        // label.
        page(0)
        StandIn.await { all.getChildAt(0)?.shows("已关闭") == true }
    }

    @Test
    fun moreMenuDeletesAFinishedOrderOnlyOnceConfirmedAndTheListDropsIt() {
        val all = allOrders("13900001405")
        StandIn.await { (all.adapter as OrderListAdapter).data.size == 4 }
        val finished = orderWith("1")
        pause()
        (0 until all.childCount).map { all.getChildAt(it) }.first { it.shows("已完成") }.performClick()
        val detail = next<OrderDetailActivity>()
        StandIn.await { detail.findViewById<View>(R.id.tvMore).visibility == View.VISIBLE }
        fun delete(answer: Int) {
            pause()
            detail.findViewById<View>(R.id.tvMore).performClick()
            detail.findViewById<View>(R.id.tvDelete).performClick()
            // answer is the dialog button to press: negative keeps the order, positive deletes it.
            ShadowDialog.getLatestDialog().findViewById<View>(answer).performClick()
            StandIn.await { true }
        }
        // The negative answer keeps both the screen and the order on the server.
        delete(R.id.tvDialogNegative)
        assertFalse(detail.isFinishing)
        assertTrue(finished in StandIn.server.store().orders(UserManager.userId))

        delete(R.id.tvDialogPositive)
        StandIn.await { detail.isFinishing }
        assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(finished in StandIn.server.store().orders(UserManager.userId))
        // The list behind drops the deleted order, going from 4 rows to 3 without being reopened.
        StandIn.await { (all.adapter as OrderListAdapter).data.size == 3 }
    }

    @Test
    fun shippedOrderDetailConfirmsReceipt() {
        meTabLoggedIn("13900001402")
        val detail = openDetail(orderWith("2"))
        StandIn.await { detail.findViewById<TextView>(R.id.tvTitle).text == "商家已发货" }
        assertEquals("1180.00", detail.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvConfirm).visibility)

        // Confirming receipt moves the shipped order to finish on the server and hides the confirm
        // button.
        detail.findViewById<View>(R.id.tvConfirm).performClick()
        confirmDialog()
        StandIn.await { detail.findViewById<TextView>(R.id.tvTitle).text == "交易完成" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvConfirm).visibility)
        assertEquals("finish", orderWith("2")["status"].asString)
    }

    @Test
    fun parcelShowsItsTrack() {
        meTabLoggedIn("13900001404")
        val detail = openDetail(orderWith("2"))
        // Waits for both the express button and the loaded detail data before tapping.
        StandIn.await { detail.findViewById<View>(R.id.tvExpress).visibility == View.VISIBLE && detail.mData != null }
        detail.findViewById<View>(R.id.tvExpress).performClick()
        val logistics = next<OrderLogisticsActivity>()
        val track = logistics.findViewById<RecyclerView>(R.id.recyclerView)
        // The track lists the courier's latest step, and the parcel's header names the carrier and
        // waybill.
        StandIn.await { track.shows("【北京】派送中，快递员 张三") }
        assertTrue(track.shows("顺丰速运 SF1400000001"))
        // newest first, under the parcel's header
        assertTrue(track.getChildAt(1).shows("派送中"))
    }

    @Test
    fun refundOfOneGoodsShowsTheAmountIsSubmittedAndShowsItsProgress() {
        meTabLoggedIn("13900001403")
        val detail = openDetail(orderWith("1"))
        StandIn.await { detail.findViewById<TextView>(R.id.tvTitle).text == "交易完成" }
        detail.findViewById<View>(R.id.tvRefund).performClick()

        val select = next<RefundSelectGoodsActivity>()
        val shops = select.findViewById<RecyclerView>(R.id.recyclerViewGoods)
        StandIn.await { shops.shows("香颂") }
        // Shops and their goods are nested RecyclerViews; the goods row is picked by name inside
        // the first shop.
        val goods = shops.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerViewGoods)
        (0 until goods.childCount).map { goods.getChildAt(it) }.first { it.shows("香颂") }.performClick()
        // Selecting one goods enables Next.
        assertTrue(select.findViewById<View>(R.id.btnNext).isEnabled)
        select.findViewById<View>(R.id.btnNext).performClick()

        val amount = next<RefundGoodsAmountActivity>()
        StandIn.await { amount.findViewById<AmountTextView>(R.id.tvAmount).text?.contains("1040.00") == true } // 2 x 520.00
        amount.findViewById<View>(R.id.btnRefund).performClick()

        val refund = next<RefundDetailActivity>()
        StandIn.await { refund.findViewById<RecyclerView>(R.id.recyclerViewProgress).shows("商家审核中") }
        // The refund screen shows the same amount, and the server marks the order holding goods 1
        // as refunding.
        assertTrue(refund.findViewById<AmountTextView>(R.id.tvAmount).text!!.contains("1040.00"))
        assertEquals("refunding", orderWith("1")["refundStatus"].asString)
        // the detail behind hears of it and shows the goods' refund under way
        StandIn.await { detail.findViewById<View>(R.id.shopList).shows("退款处理中") }
    }

    @Test
    fun outOfStockGoodsAreRefundedFromTheOrderList() {
        val all = allOrders("13900001406")
        // Picks the first row whose out-of-stock layout is visible. findViewById gives null for
        // rows without one, and the safe call skips them.
        fun outOfStockRow() = (0 until all.childCount).map { all.getChildAt(it).findViewById<View>(R.id.outStockLayout) }
            .firstOrNull { it?.visibility == View.VISIBLE }
        StandIn.await { outOfStockRow() != null }
        outOfStockRow()!!.performClick()

        val refund = next<RefundOutOfStockAmountActivity>()
        // The refund button shows once the amount has loaded.
        StandIn.await { refund.findViewById<View>(R.id.btnRefund).visibility == View.VISIBLE }
        refund.findViewById<View>(R.id.btnRefund).performClick()
        StandIn.await { refund.isFinishing }
        // The refund is recorded on the server against the order holding goods 6.
        assertEquals("refunding", orderWith("6")["refundStatus"].asString)
    }
}
