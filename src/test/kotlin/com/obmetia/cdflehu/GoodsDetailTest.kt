package com.obmetia.cdflehu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.chip.ChipGroup
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsActivity
import com.obmetia.cdflehu.module.main.vm.MainViewModel
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.repository.LoginRepository
import com.obmetia.report.db.ReportDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.qiyukf.unicorn.api.Unicorn
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Goods detail and promotion goods, against the stand-in's seed goods "1" (50ml, 680.00, promotion P1). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class GoodsDetailTest {

    /**
     * What the main screen fetches at start: the server UUID and the time key the detail request is signed with.
     * ARouter is set up once per JVM and keeps the first test's Application to start screens from; it is
     * pointed at this test's one, as a fresh process would have it; likewise no user is logged in.
     */
    @Before
    fun timeKey() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // a user a test before logged in (and whose tokens it expired) is logged out, as a fresh process has none
        if (UserManager.isLogin) {
            UserManager.clearTime = 0
            UserManager.clear()
        }
        StandIn.await { !UserManager.clientToken.isNullOrEmpty() }
        val vm = MainViewModel()
        vm.getServerUUID()
        StandIn.await { !KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").isNullOrEmpty() }
        vm.getTimeConfigList()
        StandIn.await { TimeConfigUtils.timeKey.isNotEmpty() }
    }

    /** The report queue's database is a static singleton the screen writes to; the next test gets its own, as a fresh process would. */
    @After
    fun freshReportQueue() {
        ReportDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** StandIn.await, letting the layout frames (posted on the paused main looper) run too. */
    private fun until(done: () -> Boolean) = StandIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** Starts the screen the router starts for this path (the intent ARouter built). */
    private inline fun <reified A : android.app.Activity> started(): A {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(A::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun open(goodsId: String): GoodsDetailActivity {
        ARouter.getInstance().build("/deal/detail").withString("goodsID", goodsId).navigation()
        val screen = started<GoodsDetailActivity>()
        until { screen.findViewById<TextView>(R.id.tvGoodsName).text.isNotBlank() }
        return screen
    }

    /** The first view under root (the popups sit in the content view) showing this text. */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun GoodsDetailActivity.submitSpecs(button: Int) {
        findViewById<View>(button).performClick()
        until { window.decorView.withText("确定") != null }
        window.decorView.withText("确定")!!.performClick()
        until { true }
    }

    @Test
    fun detailShowsTheGoodsPriceAndPromotions() {
        val screen = open("1")
        assertTrue(screen.findViewById<TextView>(R.id.tvGoodsName).text.contains("修护精华露"))
        assertEquals("680.00", screen.findViewById<TextView>(R.id.normalPrice).text.toString())
        // platform coupon CP1, the M1 coupon CP2 and promotion P1
        assertEquals(3, screen.findViewById<ChipGroup>(R.id.discountChip).childCount)
        val call = StandIn.server.requests().last { it.path == "/restapi/search/item/v2" }
        assertEquals(200, call.status)
    }

    @Test
    fun firstDetailAfterAFreshInstallShowsItsGoods() {
        // a fresh install has no server uuid and no time key: the main screen asks for both at once
        KVUtils.saveData("app_server_uuid", "", "lehu_sharedpreferences_home")
        TimeConfigUtils.timeKey = ""
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        Robolectric.buildActivity(MainActivity::class.java, next()).setup()
        until { TimeConfigUtils.timeKey.isNotEmpty() && !KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").isNullOrEmpty() }
        assertTrue(open("1").findViewById<TextView>(R.id.tvGoodsName).text.contains("修护精华露"))
    }

    @Test
    fun addToCartSendsTheChosenSkuAndStockRefusalSendsNothing() {
        open("2").submitSpecs(R.id.tvAddCart)
        StandIn.await { StandIn.server.requests().any { it.path == "/restapi/cart/addCart" } }
        val body = StandIn.server.requests().last { it.path == "/restapi/cart/addCart" }.body
        assertTrue(body, body.contains("\"goodsID\":\"2\"") && body.contains("\"quantity\":1"))

        val soldOut = open("3")
        assertEquals(soldOut.getString(R.string.no_stock_now), soldOut.findViewById<TextView>(R.id.tvNoStock).text.toString())
        val before = StandIn.server.requests().count { it.path == "/restapi/cart/addCart" }
        soldOut.submitSpecs(R.id.tvAddCart)
        assertEquals(before, StandIn.server.requests().count { it.path == "/restapi/cart/addCart" })
    }

    @Test
    fun loggedOutBuyNowGoesToLogin() {
        open("1").submitSpecs(R.id.tvBuyNow)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("/deal/detail", next.getStringExtra("from"))
        assertTrue(next.component!!.className, next.component!!.className.contains("Login"))
    }

    @Test
    fun customerServiceGetsTheGoodsDetails() {
        val screen = open("4")
        val before = Unicorn.opened().size
        screen.findViewById<View>(R.id.tvGoIm).performClick()
        until { Unicorn.opened().size > before }
        assertTrue(Unicorn.opened().last().source.productDetail.title.startsWith("香颂 花漾淡香水"))
    }

    @Test
    fun claimingACouponGivesItToTheUser() {
        val mobile = "13800000002"
        runBlocking {
            withContext(Dispatchers.IO) {
                val repo = LoginRepository(MutableLiveData())
                repo.sendMobileCode(UserReq(mobileCodeType = "mobileLogin", mobileNo = mobile))
                UserManager.upData(repo.mobileLogin(UserReq(mobileNo = mobile, verificationCode = StandIn.server.lastSmsCode(mobile), userAgent = UserManager.getUserAgentEntity()), 1))
            }
        }
        val screen = open("1")
        screen.findViewById<View>(R.id.getCoupon).performClick()
        until { screen.window.decorView.withText(screen.getString(R.string.coupon_use)) != null }
        screen.window.decorView.withText(screen.getString(R.string.coupon_use))!!.performClick()
        // the coupon's button turns to "claimed", and the next coupon list has it held
        until { screen.window.decorView.withText(screen.getString(R.string.coupon_has_use)) != null }
        assertTrue(StandIn.server.requests().last { it.path == "/restapi/promotion/getCoupon" }.body.contains("\"couponID\":\"CP1\""))
        screen.mViewModel.getCouponList()
        until { screen.mViewModel.mCouponListResp.value?.couponList?.count { it.couponStatus == true } == 1 }
    }

    @Test
    fun promotionPageListsTheGoodsOfThePromotion() {
        ARouter.getInstance().build("/deal/promotion").withString("goodsID", "1").withString("activityId", "P1")
            .withString("title", "满 1000 减 100").navigation()
        val screen = started<PromotionGoodsActivity>()
        until { screen.adapter.data.size == 4 }
        assertTrue(StandIn.server.requests().last { it.path == "/restapi/search/list" }.body.contains("\"goodsActivityId\":\"P1\""))
    }
}
