/*
 * Tests the cart screen over the StandIn server's cart. Each test logs in through LoginRepository,
 * adds goods with GoodsRepository.addCart, then opens CartActivity via ARouter and reads its rows
 * and totals. startLikeAFreshProcess must run before each test, because ARouter and UserManager
 * keep JVM-wide state between tests. awaitUi is the common wait: it runs the main looper's clock
 * in 100 ms steps, so the screen's throttled clicks and delayed first load fire. Expected totals
 * follow the seeded prices and promotions; for example, the perfume is 520 a piece with a
 * 1000-minus-100 offer.
 */
package com.obmetia.cdflehu

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.CartActivity
import com.obmetia.cdflehu.deal.module.cart.CartFragment
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartItem
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType
import com.obmetia.cdflehu.deal.module.goods.repository.GoodsRepository
import com.obmetia.cdflehu.deal.module.order.OrderConfirmActivity
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.LoginActivity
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
import java.time.Duration

/** The cart screen (/deal/cart) over the stand-in's cart: rows by merchant, totals, quantity, selection, delete, checkout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w400dp-h3000dp")
class CartTest {

    /**
     * ARouter and UserManager live once per JVM: ARouter keeps the first test's Application as the context it
     * starts screens from, and UserManager the last test's user. Start as a fresh process would: ARouter on this
     * Application, nobody logged in (the app's own logout).
     */
    @Before
    fun startLikeAFreshProcess() {
        // mContext is a private static field of _ARouter, so set takes a null receiver. Later
        // navigation starts screens from this Application, where the test can see them.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // Clears only when someone is logged in; an already logged-out state is left as it is.
        if (UserManager.isLogin) {
            UserManager.clearTime = 0
            UserManager.clear()
        }
    }

    /**
     * Runs the suspend repository calls on Dispatchers.IO and blocks the test thread until they
     * finish, so the next line sees their result.
     */
    private fun io(block: suspend () -> Unit) = runBlocking { withContext(Dispatchers.IO) { block() } }

    /** Like StandIn.await, but lets the clock run too (the screen's throttles and its delayed first load). */
    private fun awaitUi(done: () -> Boolean) {
        // A 10 s wall-clock deadline; on timeout it throws an AssertionError, failing the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // Each round runs 100 ms of looper time for posted and delayed work, then sleeps 20 ms
            // of real time so network threads can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Logs in by SMS through the app's own repository, as the login screen does. */
    private fun login(mobile: String) {
        // The login calls go out only once UserManager holds a client token.
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        val repo = LoginRepository(MutableLiveData())
        io {
            repo.sendMobileCode(UserReq(mobileCodeType = "mobileLogin", mobileNo = mobile))
            // The SMS code is read back from what the server last sent to this mobile. upData
            // stores the login result in UserManager.
            UserManager.upData(repo.mobileLogin(UserReq(mobileNo = mobile, verificationCode = StandIn.server.lastSmsCode(mobile), userAgent = UserManager.getUserAgentEntity()), 1))
        }
        assertTrue(UserManager.isLogin)
    }

    /** The goods detail screen's add-to-cart call (GoodsRepository.addCart). */
    private fun addToCart(goodsID: String, merchantID: String) = io {
        // Adds one piece of the goods for that merchant. A failed response fails the test here
        // rather than later in the cart.
        val resp = GoodsRepository(MutableLiveData()).addCart(AddCartReq(AddCartItem(goodsID, null, merchantID, null, PurchaseType("国内购", "1"), 1, null)))
        assertEquals(true, resp.responseHead?.isSuccess)
    }

    /** Opens the cart the way the goods detail's cart entry does: ARouter "/deal/cart". */
    private fun openCart(): CartActivity {
        // ARouter starts the screen from the Application. The intent is caught from the shadow and
        // the activity built with it, because Robolectric does not launch started activities
        // itself.
        ARouter.getInstance().build("/deal/cart").navigation()
        var intent: Intent? = null
        awaitUi { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(CartActivity::class.java, intent).setup().get()
    }

    /**
     * Requires cartFragment to be attached; every lookup below goes through its view.
     */
    private fun CartActivity.cart() = cartFragment!!.requireView()
    /**
     * The price text sits inside the tvTotalPrice container, so two lookups are needed.
     */
    private fun CartActivity.total() = cart().findViewById<View>(R.id.tvTotalPrice).findViewById<TextView>(R.id.tvPrice).text.toString()

    /** The goods row whose name holds [name]. */
    private fun CartActivity.row(name: String): View {
        // Only attached children are searched, so a row must be laid out; the 3000dp-high window
        // in @Config gives room.
        val list = cart().findViewById<RecyclerView>(R.id.rcyCart)
        // first throws if no laid-out row's name holds the text.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvGoodsName)?.text?.contains(name) == true }
    }

    private fun CartActivity.shows(text: String): Boolean {
        val list = cart().findViewById<RecyclerView>(R.id.rcyCart)
        // Matches any text in any row, so merchant headers and coupon labels count as well as
        // goods names.
        return (0 until list.childCount).any { i -> texts(list.getChildAt(i)).any { it.contains(text) } }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The body of the most recent request to that path; it throws if none was made.
     */
    private fun lastBody(path: String) = StandIn.server.requests().last { it.path == path }.body

    @Test
    fun cartShowsItemsByMerchantAndTheTotalsFollowQuantityAndSelection() {
        login("13900000501")
        addToCart("4", "M1")
        addToCart("6", "M2")

        val cart = openCart()
        awaitUi { cart.shows("香颂 花漾淡香水") && cart.shows("时度 经典机械腕表") }
        assertTrue(cart.shows("海南免税旗舰店") && cart.shows("跨境直邮店"))

        cart.cart().findViewById<View>(R.id.checkBox).performClick() // select all
        // Both goods selected: 520 for the perfume plus 12800 for the watch gives 13320.00.
        awaitUi { cart.total() == "13320.00" }
        assertEquals("已选2件", cart.cart().findViewById<TextView>(R.id.tvSelectTips).text.toString())

        cart.row("香颂").findViewById<View>(R.id.imgPlus).performClick() // 2 x 520 reaches "满 1000 减 100"
        // Two perfumes cost 1040 and reach the offer: 1040 + 12800 - 100 = 13740.00.
        awaitUi { cart.total() == "13740.00" }
        assertTrue(lastBody("/restapi/cart/updateCart").contains("\"quantity\":2"))
        assertEquals("100.00", cart.cart().findViewById<TextView>(R.id.tvMinPrice).text.toString())

        cart.row("时度").findViewById<View>(R.id.checkBox).performClick() // deselect the watch
        // Without the watch: 1040 - 100 = 940.00. The tip still counts 2, the perfume's quantity.
        awaitUi { cart.total() == "940.00" }
        assertEquals("已选2件", cart.cart().findViewById<TextView>(R.id.tvSelectTips).text.toString())
    }

    @Test
    fun deletingTheLastItemEmptiesTheStandInsCartAndShowsTheEmptyState() {
        login("13900000502")
        addToCart("1", "M1")
        val cart = openCart()
        awaitUi { cart.shows("修护精华露") }

        cart.row("修护精华露").findViewById<View>(R.id.deleteFrm).performClick()
        // Removing the only row leaves the empty state and hides the bottom bar.
        awaitUi { cart.cart().findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertTrue(lastBody("/restapi/cart/deleteCart").contains("\"cartID\""))
        assertEquals(View.GONE, cart.cart().findViewById<View>(R.id.bottomView).visibility)
    }

    @Test
    fun claimingTheCartsCouponsInItsDialogLowersTheTotal() {
        login("13900000504")
        addToCart("1", "M1")
        val cart = openCart()
        // The coupon hint in the merchant row only appears once the first load is done.
        awaitUi { cart.shows("2张优惠券可领取") }
        cart.cart().findViewById<View>(R.id.checkBox).performClick()
        // Goods 1 alone comes to 680.00 before coupons.
        awaitUi { cart.total() == "680.00" }

        // Clicking the item at adapter position 0 opens couponDialog, which is read straight from
        // the fragment.
        cart.cart().findViewById<RecyclerView>(R.id.rcyCart).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = cart.cartFragment!!.couponDialog!!
        awaitUi { dialog.findViewById<View>(R.id.getAllCoupon)?.visibility == View.VISIBLE }
        dialog.findViewById<View>(R.id.getAllCoupon).performClick() // claim all: CP1 (500 - 50) and CP2 (M1, 300 - 30)
        // 680 - 50 - 30 = 600.00. Both coupons' thresholds are met, and tvMinPrice shows the
        // combined 80.00.
        awaitUi { cart.total() == "600.00" }
        assertTrue(lastBody("/restapi/promotion/getCouponBatch").contains("CP1"))
        assertEquals("80.00", cart.cart().findViewById<TextView>(R.id.tvMinPrice).text.toString())
    }

    @Test
    fun checkoutGoesToOrderConfirmationWithTheSelectedGoods() {
        login("13900000503")
        addToCart("5", "M1")
        val cart = openCart()
        awaitUi { cart.shows("香颂 花漾淡香水") }
        cart.cart().findViewById<View>(R.id.checkBox).performClick()
        // Goods 5 alone comes to 960.00.
        awaitUi { cart.total() == "960.00" }

        cart.cart().findViewById<View>(R.id.tvBalance).performClick()
        var next: Intent? = null
        awaitUi { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        assertEquals(OrderConfirmActivity::class.java.name, next!!.component!!.className)
        // The selection reaches the next screen as JSON in orderConfirmStr.
        assertTrue(next!!.getStringExtra("orderConfirmStr")!!.contains("\"goodsID\":\"5\""))
    }

    @Test
    fun checkoutFromTheMainScreensCartTabGoesToLoginWhenLoggedOutAndTheLoginKeepsTheCart() {
        // No login here: only the client token is awaited, so the goods go into the device's cart.
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        addToCart("5", "M1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.findViewById<ViewGroup>(R.id.bottom_nav_view).getChildAt(0) as ViewGroup)
            .findViewById<View>(R.id.main_nav_bar_cart).performClick()
        var tab: CartFragment? = null
        // The cart tab fragment is tagged "2". The await lasts until it exists and has a view.
        awaitUi { (main.supportFragmentManager.findFragmentByTag("2") as CartFragment?)?.also { tab = it }?.view != null }
        val view = tab!!.requireView()
        // More than one child means goods rows have loaded past the first row.
        awaitUi { view.findViewById<RecyclerView>(R.id.rcyCart).childCount > 1 }
        view.findViewById<View>(R.id.checkBox).performClick()
        awaitUi { view.findViewById<View>(R.id.tvTotalPrice).findViewById<TextView>(R.id.tvPrice).text.toString() == "960.00" }

        view.findViewById<View>(R.id.tvBalance).performClick()
        var next: Intent? = null
        awaitUi { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        // Logged out, checkout goes to LoginActivity with "from" set to the home route.
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals("/app/home", next!!.getStringExtra("from"))

        // Logging in there hands the device's cart over to the user's (/restapi/cart/updateUser).
        Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java, next).setup().get(), "13900000505")
        // After the SMS login the cart still holds the perfume added while logged out.
        val cart = openCart()
        awaitUi { cart.shows("花漾淡香水") }
    }
}
