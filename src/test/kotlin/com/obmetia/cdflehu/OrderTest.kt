package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.base.ui.unionpay.UnionPayActivity
import com.obmetia.cdflehu.deal.module.order.GiftCardCheckActivity
import com.obmetia.cdflehu.deal.module.order.OrderInvoiceActivity
import com.obmetia.cdflehu.deal.module.order.OrderConfirmActivity
import com.obmetia.cdflehu.deal.module.order.OrderListActivity
import com.obmetia.cdflehu.deal.module.pay.OrderPayActivity
import com.obmetia.cdflehu.deal.module.pay.bean.Payment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowLog
import java.net.URLDecoder
import java.util.Base64
import java.time.Duration

/** Order confirmation, invoice, address book, customs identity, cashier and gift-card check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class OrderTest {

    /** Logged out, with the server UUID and time key the main screen fetches; ARouter starts screens from this Application. */
    @Before
    fun start() {
        // Sets ARouter's static context to this test's Application, so navigation() called without
        // a context starts screens there, where started() reads their intents.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // Each test then logs in with its own mobile number, so the server's order list for that
        // user holds only that test's orders, which single() relies on.
        Account.loggedOut()
        // The UUID must be stored before getTimeConfigList runs, because the time request sends it
        // as its ClientID header.
        val vm = MainViewModel()
        vm.getServerUUID()
        StandIn.await { !KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").isNullOrEmpty() }
        vm.getTimeConfigList()
        StandIn.await { TimeConfigUtils.timeKey.isNotEmpty() }
        // Resets this stored flag before every test, so a value saved by an earlier test in the
        // same process does not carry over.
        KVUtils.saveData("is_created_order", false)
    }

    /**
     * Each poll first idles the main looper for 20 ms of virtual time, so LiveData posts, delayed
     * runnables and router jumps run before done() is checked; without that idling, main-thread
     * results would never arrive.
     */
    private fun until(done: () -> Boolean) = StandIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * Controllers of every screen built by started() or login(), kept so end() can tear them down
     * newest first.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** The screens this test opened end with it, so they hear no later test's events. */
    @After
    fun end() = screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** The screen the app started last, once it has (built with the intent the app made). */
    private fun <A : Activity> started(cls: Class<A>): A {
        // nextStartedActivity removes one intent from the Application's queue on each call, so
        // screens must be consumed in the order the app started them, and an unexpected intent
        // fails the class assertion.
        var intent: Intent? = null
        until { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }.get()
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly and which isShown,
     * meaning it and all its ancestors are visible; returns null when nothing matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * The login screen is built directly rather than from an app intent, and it is registered so
     * end() destroys it.
     */
    private fun login(mobile: String) = Account.smsLogin(Robolectric.buildActivity(LoginActivity::class.java).setup().also { screens.add(it) }.get(), mobile)

    /** The address list's add button, the edit form and the region picker, as a user adds an address. */
    private fun addAddress(name: String, phone: String, list: AddressMangerActivity = ARouter.getInstance()
            .build("/user/addressList").navigation().let { started(AddressMangerActivity::class.java) }): AddressMangerActivity {
        // By default the list is opened through the router; a caller already on the list that the
        // confirmation opened passes it in instead.
        list.findViewById<View>(R.id.btnAddAddress).performClick()
        val edit = started(AddressEditActivity::class.java)
        edit.findViewById<EditText>(R.id.edReceiverName).setText(name)
        edit.findViewById<EditText>(R.id.edReceiverPhone).setText(phone)
        edit.findViewById<EditText>(R.id.edReceiverDetail).setText("迎宾路 1 号")
        // Waits for the province data so the region picker opens with something to choose.
        until { edit.mViewModel.provinceAreaList.value != null }
        edit.findViewById<View>(R.id.edReceiverArea).performClick()
        for (region in listOf("海南省", "三亚市", "吉阳区")) {
            // Each tap loads the next level of the picker, so every name is awaited in the latest
            // dialog before it is tapped; 海南省, then 三亚市, then 吉阳区, then 确定 leaves the field
            // reading "海南省 三亚市 吉阳区".
            until { ShadowDialog.getLatestDialog()?.window?.decorView?.withText(region) != null }
            ShadowDialog.getLatestDialog().window!!.decorView.withText(region)!!.performClick()
        }
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定")!!.performClick()
        assertEquals("海南省 三亚市 吉阳区", edit.findViewById<EditText>(R.id.edReceiverArea).text.toString())
        edit.findViewById<View>(R.id.btnSaveAddress).performClick()
        // The edit screen finishes only after the save has gone through, so the list can show the
        // new address after this.
        until { edit.isFinishing }
        return list
    }

    /** Buy-now of goods 1 (680.00) from its detail screen: the confirmation screen the app opens, once it shows its total. */
    private fun buyNow(beforeConfirm: () -> Unit = {}, shown: OrderConfirmActivity.() -> Boolean = {
        findViewById<TextView>(R.id.tvPrice).text.isNotEmpty() && mViewModel.mCurrAddress.value != null }): OrderConfirmActivity {
        // The flow is: wait for the goods name, tap buy-now, wait for the spec popup's 确定, run
        // beforeConfirm, then confirm. The sold-out test uses beforeConfirm to empty stock after
        // the popup and passes shown = { true }, because its confirmation never reaches a total.
        ARouter.getInstance().build("/deal/detail").withString("goodsID", "1").navigation()
        val detail = started(GoodsDetailActivity::class.java)
        until { detail.findViewById<TextView>(R.id.tvGoodsName).text.isNotBlank() }
        detail.findViewById<View>(R.id.tvBuyNow).performClick()
        until { detail.window.decorView.withText("确定") != null }
        beforeConfirm()
        detail.window.decorView.withText("确定")!!.performClick()
        val confirm = started(OrderConfirmActivity::class.java)
        until { confirm.shown() }
        return confirm
    }

    /** Row [at] of a list, scrolled to as a user would. */
    private fun RecyclerView.row(at: Int): View {
        // A RecyclerView binds only rows inside its laid-out window, so the scroll must take
        // effect before the row's holder exists.
        scrollToPosition(at)
        until { findViewHolderForAdapterPosition(at) != null }
        return findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** The row of the first item that [matches]. */
    private fun <T> RecyclerView.rowOf(matches: (T) -> Boolean): View =
        @Suppress("UNCHECKED_CAST") row((adapter as BaseQuickAdapter<T, *>).data.indexOfFirst(matches))

    /**
     * Taps the cashier row whose Payment.paymentName equals name exactly.
     */
    private fun OrderPayActivity.choose(name: String) =
        findViewById<RecyclerView>(R.id.payRecyclerview).rowOf<Payment> { it.paymentName == name }.performClick()

    /** The invoice objects anywhere in a request body. */
    private fun invoices(json: JsonElement): List<JsonObject> = when {
        // Collects the object under every "invoice" key and recurses into every value, that object
        // included; arrays are flattened. For {"a":[{"invoice":{"type":"2"}}]} this returns one
        // object.
        json.isJsonObject -> json.asJsonObject.entrySet().flatMap { (k, v) ->
            (if (k == "invoice" && v.isJsonObject) listOf(v.asJsonObject) else emptyList()) + invoices(v) }
        json.isJsonArray -> json.asJsonArray.flatMap { invoices(it) }
        else -> emptyList()
    }

    /** Ticks the purchase notice and submits. */
    private fun OrderConfirmActivity.submit() {
        // The agree box sits in the list's footer view rather than the activity layout, so it is
        // found through mFooterView.
        mFooterView.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        findViewById<View>(R.id.tvBuyNow).performClick()
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp") // the order list shows the whole row
    fun buyNowShowsTheDefaultAddressAndTotalAndSubmitOpensTheCashier() {
        // One login, one address and one buy-now leave exactly one order for this user, which
        // single() below requires.
        login("13900002601")
        addAddress("张三", "13900002601")
        val confirm = buyNow()
        assertEquals("680.00", confirm.findViewById<TextView>(R.id.tvPrice).text.toString())
        until { confirm.findViewById<View>(R.id.merchantList).withText("张三") != null }

        confirm.submit()
        val pay = started(OrderPayActivity::class.java)
        // The cashier opened straight after submit is keyed by payOrderId, while the one reopened
        // from the order list is keyed by orderId.
        val order = StandIn.server.store().orders(UserManager.userId.toString()).single()
        assertEquals(order.get("payOrderId").asString, pay.mOrderID)
        assertEquals("680.00", order.get("amount").asString)
        assertEquals("张三", order.getAsJsonObject("recipient").get("linkName").asString)

        // listed under 待付款 with its goods' name and price, and paid from the list: the cashier asks for this order
        ARouter.getInstance().build("/deal/orderList").withString("orderType", "prepay").navigation()
        // Fragment 1 of the order list is the tab checked here; its view exists only once the
        // pager has created it.
        val list = started(OrderListActivity::class.java).also { until { it.list[1].view != null } }
        val unpaid = list.list[1].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        until { unpaid.withText("雅诗 修护精华露") != null && unpaid.withText("680.00") != null }
        Thread.sleep(801) // the router drops a jump within 800 ms of the last
        unpaid.row(0).findViewById<View>(R.id.tvPay).performClick()
        val again = started(OrderPayActivity::class.java)
        assertEquals(order.get("orderId").asString, again.mOrderID)
        // The amount arrives asynchronously after the cashier is built.
        until { again.findViewById<TextView>(R.id.payAmount).text.contains("680.00") }
    }

    @Test
    fun cashierShowsTheAmountAndABestPayCancelLeavesTheOrderUnpaid() {
        login("13900002602")
        addAddress("李四", "13900002602")
        buyNow().submit()
        val pay = started(OrderPayActivity::class.java)
        until { pay.findViewById<TextView>(R.id.payAmount).text.contains("680.00") }
        assertTrue(pay.findViewById<TextView>(R.id.expireTime).text.startsWith("支付剩余时间"))
        pay.choose("翼支付")
        pay.findViewById<View>(R.id.btnGoPay).performClick()
        // Tapping pay starts the payment app for a result; peeking first and then taking the entry
        // lets the test feed RESULT_CANCELED back to the cashier.
        until { shadowOf(pay).peekNextStartedActivityForResult() != null }
        val bestPay = shadowOf(pay).nextStartedActivityForResult
        assertEquals("com.bestpay.app.PaymentActivity", bestPay.intent.component?.className)
        shadowOf(pay).receiveResult(bestPay.intent, Activity.RESULT_CANCELED, null)
        // The order's state is checked explicitly after the cancel, and the assertion below passes
        // whether isSuccessPay is false or null.
        pay.mViewModel.checkOrder(pay.mOrderID!!)
        until { pay.mViewModel.mCheckOrder.value != null }
        assertFalse(pay.mViewModel.mCheckOrder.value!!.isSuccessPay == true)
        assertFalse(pay.isFinishing)
        // The cancel left the stored order in "prepay".
        assertEquals("prepay", StandIn.server.store().orders(UserManager.userId.toString()).single().get("status").asString)
    }

    @Test
    fun giftCardCoveringTheOrderIsPaidAfterTheSmsCheckAndAWrongCodeIsRefused() {
        val mobile = "13900003101"
        login(mobile)
        addAddress("王五", mobile)
        buyNow().submit()
        // For this account, submit opens the gift-card check instead of the cashier, with the
        // whole 680.00 to be paid by card.
        val check = started(GiftCardCheckActivity::class.java)
        assertEquals("680.00", check.mGiftCardAmount)
        // the code's SMS has come once the screen has the pre-pay answer (its resend countdown runs)
        until { !check.findViewById<View>(R.id.tvGetVerificationCode).isEnabled }
        val code = StandIn.server.lastSmsCode(mobile)!!
        // The wrong code always differs from the real one: "111111" when the real code is
        // "000000", and otherwise "000000".
        check.findViewById<EditText>(R.id.edCode).setText(if (code == "000000") "111111" else "000000")
        check.findViewById<View>(R.id.btnNext).performClick()
        // The error hint appears only after the server refuses the code.
        until { check.findViewById<TextView>(R.id.tvErrorHint).text == "验证码错误" }

        Thread.sleep(900) // the button ignores taps within 800 ms of the last
        check.findViewById<EditText>(R.id.edCode).setText(code)
        check.findViewById<View>(R.id.btnNext).performClick()
        // A successful check finishes this screen, starts the payment-success screen, and moves
        // the stored order to "delivery".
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
        // 17 characters: the confirm button stays disabled; adding X in the next step makes 18,
        // which enables it.
        customs.findViewById<EditText>(R.id.edIdCard).setText("11010119900101123")
        assertFalse(customs.findViewById<View>(R.id.btnConfirm).isEnabled)
        customs.findViewById<EditText>(R.id.edIdCard).setText("11010119900101123X")
        assertTrue(customs.findViewById<View>(R.id.btnConfirm).isEnabled)
        customs.findViewById<View>(R.id.btnConfirm).performClick()
        until { customs.isFinishing }
        // The accepted identity is kept in UserManager.customsInfo.
        assertEquals("11010119900101123X", UserManager.customsInfo?.idCode)
    }

    @Test
    fun addressAddedThroughTheEditScreenComesBackToTheList() {
        login("13900002801")
        val list = addAddress("赵六", "13900002801")
        // The list reloads after the edit screen closes and then shows the new name.
        until { list.findViewById<View>(R.id.addressRecyclerview).withText("赵六") != null }
    }

    @Test
    fun anInvoiceTitleAndAnAddressAddedFromTheConfirmationComeBackToItAndGoIntoTheOrder() {
        login("13912000001")
        addAddress("张三", "13912000001")
        val confirm = buyNow()
        val merchants = confirm.findViewById<RecyclerView>(R.id.merchantList)
        // On the confirmation, merchant row 1 holds the invoice entry and row 0 holds the customs
        // and address entries.
        merchants.row(1).findViewById<View>(R.id.receiptLayout).performClick()
        val invoice = started(OrderInvoiceActivity::class.java)
        assertTrue(invoice.findViewById<RadioButton>(R.id.checkPerson).isChecked) // a personal invoice first, its tax row hidden
        assertFalse(invoice.findViewById<View>(R.id.edTaxNumber).isShown)
        invoice.findViewById<RadioButton>(R.id.checkCompany).performClick()
        assertFalse(invoice.findViewById<RadioButton>(R.id.checkPerson).isChecked)
        assertTrue(invoice.findViewById<View>(R.id.edTaxNumber).isShown)
        invoice.findViewById<EditText>(R.id.edCompany).setText("韩梅梅贸易有限公司")
        invoice.findViewById<EditText>(R.id.edTaxNumber).setText("91460000MA5T00001X")
        invoice.findViewById<EditText>(R.id.edEmail).setText("hmm@example.com")
        invoice.findViewById<View>(R.id.btnConfirm).performClick()
        // Closing the invoice screen writes the company title back into row 1.
        until { invoice.isFinishing && merchants.row(1).findViewById<TextView>(R.id.tvReceipt).text == "韩梅梅贸易有限公司" }

        merchants.row(0).findViewById<View>(R.id.customsContainer).performClick() // the address is chosen after the customs identity
        val customs = started(CustomsActivity::class.java)
        customs.findViewById<EditText>(R.id.edName).setText("李雷")
        customs.findViewById<EditText>(R.id.edPhone).setText("13912000001")
        customs.findViewById<EditText>(R.id.edIdCard).setText("46020019900101123X")
        customs.findViewById<View>(R.id.btnConfirm).performClick()
        until { customs.isFinishing }
        // Tapping the address opens the address list from the confirmation; that list is handed to
        // addAddress so no second list is opened.
        merchants.row(0).findViewById<View>(R.id.addressInfoLayout).performClick()
        val list = addAddress("王五", "13912000001", started(AddressMangerActivity::class.java))
        until { list.mViewModel.addressList.value?.any { it.linkName == "王五" } == true }
        // the confirmation reloads its addresses on the new one and then takes the default: a pick before that is lost
        until { confirm.mViewModel.addressList.value?.any { it.linkName == "王五" } == true }
        // Picking the row closes the list and puts 王五 into row 0 of the confirmation.
        list.findViewById<RecyclerView>(R.id.addressRecyclerview).rowOf<AddressItem> { it.linkName == "王五" }.performClick()
        until { list.isFinishing && merchants.row(0).withText("王五") != null }

        confirm.submit()
        started(OrderPayActivity::class.java)
        assertEquals("王五", StandIn.server.store().orders(UserManager.userId.toString()).single().getAsJsonObject("recipient").get("linkName").asString)
        // Reads the last createOrder request body, in which exactly one invoice object must appear
        // at any depth.
        val invoiceSent = invoices(JsonParser.parseString(StandIn.server.requests().last { it.path == "/restapi/order/createOrder" }.body)).single()
        assertEquals("2", invoiceSent.get("type").asString) // a company invoice, with its tax number
        assertEquals("韩梅梅贸易有限公司", invoiceSent.get("company").asString)
        assertEquals("91460000MA5T00001X", invoiceSent.get("idNumber").asString)
    }

    @Test
    fun goodsSoldOutMeanwhileShowAsAnOrderChangeAndTheConfirmationCloses() {
        login("13912000002")
        addAddress("赵六", "13912000002")
        // The first goods' first SKU in the server store is edited in place, so the change is
        // visible to the next stock check.
        val sku = StandIn.server.store().array("goods")[0].asJsonObject.getAsJsonArray("skus")[0].asJsonObject
        try {
            val confirm = buyNow(beforeConfirm = { sku.addProperty("stock", 0) }, shown = { true })
            until { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("商品库存不足") != null }
            // Tapping the notice's confirm button closes the confirmation.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
            until { confirm.isFinishing }
        } finally {
            // Stock is restored even if the test fails, because the store is read again by later
            // buy-now flows.
            sku.addProperty("stock", 20)
        }
    }

    @Test
    fun alipayUnionPayAndWeChatLeadToTheirStandInsAndTheOrderStaysUnpaid() {
        login("13912000003")
        addAddress("孙七", "13912000003")
        buyNow().submit()
        val pay = started(OrderPayActivity::class.java)
        // The controller that started() has just added is the cashier's; it is used below to pause
        // and resume it.
        val cashier = screens.last()
        until { pay.findViewById<TextView>(R.id.payAmount).text.contains("680.00") }
        fun payBy(name: String) {
            // The sleep lets each attempt pass the router's 800 ms jump guard.
            Thread.sleep(801)
            pay.choose(name)
            pay.findViewById<View>(R.id.btnGoPay).performClick()
        }
        fun calls(path: String) = StandIn.server.requests().count { it.path == path }
        fun checks() = calls("/restapi/order/checkOrder")
        // The getPay count before the three attempts; the last assertion expects exactly two more.
        val getPays = calls("/restapi/order/getPay")
        fun backOnTheCashier() { // as the user comes back, the cashier asks for the order's state and stays
            val before = checks()
            // Pausing and resuming stands in for the user coming back from the payment app; on
            // resume the cashier sends a checkOrder request.
            cashier.pause().resume()
            until { checks() > before && pay.mViewModel.mCheckOrder.value?.isSuccessPay == false }
            assertFalse(pay.isFinishing)
        }

        payBy("支付宝")
        // The Alipay attempt shows up only as a log under this tag.
        until { ShadowLog.getLogsForTag("UnifyPayPlugin").isNotEmpty() }
        backOnTheCashier()

        payBy("云闪付")
        val union = started(UnionPayActivity::class.java)
        val url = shadowOf(union.findViewById<WebView>(R.id.bridgeWebView)).lastLoadedUrl
        assertTrue(url.startsWith("file:///android_asset/pay/unionpay.html?payParam="))
        // payParam is URL-encoded Base64 of a JSON form; txnAmt is in cents, so 680.00 becomes
        // "68000".
        val form = String(Base64.getDecoder().decode(URLDecoder.decode(url.substringAfter("payParam="), "UTF-8")))
        assertTrue(form, form.contains("\"txnAmt\":\"68000\""))
        union.findViewById<View>(R.id.imgBack).performClick()
        // The back button finishes the UnionPay screen at once.
        assertTrue(union.isFinishing)
        backOnTheCashier()

        payBy("微信支付") // no WeChat app here: the SDK refuses, nothing opens and the cashier stays
        val wx = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg }
        assertTrue(wx.toString(), wx.any { it.contains("fail") })
        // The WeChat attempt started no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(getPays + 2, calls("/restapi/order/getPay"))
        assertEquals("prepay", StandIn.server.store().orders(UserManager.userId.toString()).single().get("status").asString)
    }
}
