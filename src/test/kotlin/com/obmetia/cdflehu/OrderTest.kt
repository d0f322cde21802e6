package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.deal.module.order.GiftCardCheckActivity
import com.obmetia.cdflehu.deal.module.order.OrderConfirmActivity
import com.obmetia.cdflehu.deal.module.pay.OrderPayActivity
import com.obmetia.cdflehu.module.main.vm.MainViewModel
import com.obmetia.cdflehu.user.module.address.AddressEditActivity
import com.obmetia.cdflehu.user.module.address.AddressMangerActivity
import com.obmetia.cdflehu.user.module.customs.CustomsActivity
import com.obmetia.cdflehu.user.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J26 order confirmation, J28 address book, J29 customs identity, J30 cashier and J31 gift-card check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class OrderTest {

    /** Logged out, with the server UUID and time key the main screen fetches; ARouter starts screens from this Application. */
    @Before
    fun start() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        Account.loggedOut()
        val vm = MainViewModel()
        vm.getServerUUID()
        StandIn.await { !KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").isNullOrEmpty() }
        vm.getTimeConfigList()
        StandIn.await { TimeConfigUtils.timeKey.isNotEmpty() }
        KVUtils.saveData("is_created_order", false)
    }

    private fun until(done: () -> Boolean) = StandIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    private val screens = mutableListOf<ActivityController<*>>()

    /** The screens this test opened end with it, so they hear no later test's events. */
    @After
    fun end() = screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** The screen the app started last, once it has (built with the intent the app made). */
    private fun <A : Activity> started(cls: Class<A>): A {
        var intent: Intent? = null
        until { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }.get()
    }

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun login(mobile: String) = Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().also { screens.add(it) }.get(), mobile)

    /** The address list's add button, the edit form and the region picker, as a user adds an address. */
    private fun addAddress(name: String, phone: String): AddressMangerActivity {
        ARouter.getInstance().build("/user/addressList").navigation()
        val list = started(AddressMangerActivity::class.java)
        list.findViewById<View>(R.id.btnAddAddress).performClick()
        val edit = started(AddressEditActivity::class.java)
        edit.findViewById<EditText>(R.id.edReceiverName).setText(name)
        edit.findViewById<EditText>(R.id.edReceiverPhone).setText(phone)
        edit.findViewById<EditText>(R.id.edReceiverDetail).setText("迎宾路 1 号")
        until { edit.mViewModel.provinceAreaList.value != null }
        edit.findViewById<View>(R.id.edReceiverArea).performClick()
        for (region in listOf("海南省", "三亚市", "吉阳区")) {
            until { ShadowDialog.getLatestDialog()?.window?.decorView?.withText(region) != null }
            ShadowDialog.getLatestDialog().window!!.decorView.withText(region)!!.performClick()
        }
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定")!!.performClick()
        assertEquals("海南省 三亚市 吉阳区", edit.findViewById<EditText>(R.id.edReceiverArea).text.toString())
        edit.findViewById<View>(R.id.btnSaveAddress).performClick()
        until { edit.isFinishing }
        return list
    }

    /** Buy-now of goods 1 (680.00) from its detail screen: the confirmation screen the app opens, once it shows its total. */
    private fun buyNow(): OrderConfirmActivity {
        ARouter.getInstance().build("/deal/detail").withString("goodsID", "1").navigation()
        val detail = started(GoodsDetailActivity::class.java)
        until { detail.findViewById<TextView>(R.id.tvGoodsName).text.isNotBlank() }
        detail.findViewById<View>(R.id.tvBuyNow).performClick()
        until { detail.window.decorView.withText("确定") != null }
        detail.window.decorView.withText("确定")!!.performClick()
        val confirm = started(OrderConfirmActivity::class.java)
        until { confirm.findViewById<TextView>(R.id.tvPrice).text.isNotEmpty() && confirm.mViewModel.mCurrAddress.value != null }
        return confirm
    }

    /** Ticks the purchase notice and submits. */
    private fun OrderConfirmActivity.submit() {
        mFooterView.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        findViewById<View>(R.id.tvBuyNow).performClick()
    }

    @Test
    fun buyNowShowsTheDefaultAddressAndTotalAndSubmitOpensTheCashier() {
        login("13900002601")
        addAddress("张三", "13900002601")
        val confirm = buyNow()
        assertEquals("680.00", confirm.findViewById<TextView>(R.id.tvPrice).text.toString())
        until { confirm.findViewById<View>(R.id.merchantList).withText("张三") != null }

        confirm.submit()
        val pay = started(OrderPayActivity::class.java)
        val order = StandIn.server.store().orders(UserManager.userId.toString()).single()
        assertEquals(order.get("orderID").asString, pay.mOrderID)
        assertEquals("680.00", order.get("amount").asString)
        assertEquals("张三", order.getAsJsonObject("recipient").get("linkName").asString)
    }

    @Test
    fun cashierShowsTheAmountAndABestPayCancelLeavesTheOrderUnpaid() {
        login("13900002602")
        addAddress("李四", "13900002602")
        buyNow().submit()
        val pay = started(OrderPayActivity::class.java)
        until { pay.findViewById<TextView>(R.id.payAmount).text.contains("680.00") }
        assertTrue(pay.findViewById<TextView>(R.id.expireTime).text.startsWith("支付剩余时间"))
        val list = pay.findViewById<RecyclerView>(R.id.payRecyclerview)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.withText("翼支付") != null }.performClick()
        pay.findViewById<View>(R.id.btnGoPay).performClick()
        until { shadowOf(pay).peekNextStartedActivityForResult() != null }
        val bestPay = shadowOf(pay).nextStartedActivityForResult
        assertEquals("com.bestpay.app.PaymentActivity", bestPay.intent.component?.className)
        shadowOf(pay).receiveResult(bestPay.intent, Activity.RESULT_CANCELED, null)
        pay.mViewModel.checkOrder(pay.mOrderID!!)
        until { pay.mViewModel.mCheckOrder.value != null }
        assertFalse(pay.mViewModel.mCheckOrder.value!!.isSuccessPay == true)
        assertFalse(pay.isFinishing)
        assertEquals("prepay", StandIn.server.store().orders(UserManager.userId.toString()).single().get("status").asString)
    }

    @Test
    fun giftCardCoveringTheOrderIsPaidAfterTheSmsCheckAndAWrongCodeIsRefused() {
        val mobile = "13900003101"
        login(mobile)
        addAddress("王五", mobile)
        buyNow().submit()
        val check = started(GiftCardCheckActivity::class.java)
        assertEquals("680.00", check.mGiftCardAmount)
        until { StandIn.server.lastSmsCode(mobile) != null && StandIn.server.requests().any { it.path == "/restapi/order/getGiftCardPrePay" } }
        val code = StandIn.server.lastSmsCode(mobile)!!
        check.findViewById<EditText>(R.id.edCode).setText(if (code == "000000") "111111" else "000000")
        check.findViewById<View>(R.id.btnNext).performClick()
        until { check.findViewById<TextView>(R.id.tvErrorHint).text == "验证码错误" }

        Thread.sleep(900) // the button ignores taps within 800 ms of the last
        check.findViewById<EditText>(R.id.edCode).setText(code)
        check.findViewById<View>(R.id.btnNext).performClick()
        until { check.isFinishing }
        assertEquals("com.obmetia.cdflehu.deal.module.pay.PaySuccessActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        val order = StandIn.server.store().orders(UserManager.userId.toString()).single()
        assertEquals("delivery", order.get("status").asString)
    }

    @Test
    fun customsIdentityOfTheWrongLengthIsRefusedByTheScreen() {
        login("13900002901")
        ARouter.getInstance().build("/user/customs").navigation()
        val customs = started(CustomsActivity::class.java)
        customs.findViewById<EditText>(R.id.edName).setText("张三")
        customs.findViewById<EditText>(R.id.edPhone).setText("13900002901")
        customs.findViewById<EditText>(R.id.edIdCard).setText("11010119900101123")
        assertFalse(customs.findViewById<View>(R.id.btnConfirm).isEnabled)
        customs.findViewById<EditText>(R.id.edIdCard).setText("11010119900101123X")
        assertTrue(customs.findViewById<View>(R.id.btnConfirm).isEnabled)
        customs.findViewById<View>(R.id.btnConfirm).performClick()
        until { customs.isFinishing }
        assertEquals("11010119900101123X", UserManager.customsInfo?.idCode)
    }

    @Test
    fun addressAddedThroughTheEditScreenComesBackToTheList() {
        login("13900002801")
        val list = addAddress("赵六", "13900002801")
        until { list.findViewById<View>(R.id.addressRecyclerview).withText("赵六") != null }
    }
}
