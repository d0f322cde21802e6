/*
 * This screen confirms a gift card payment with an SMS code sent to the signed-in user's mobile.
 * initView fills the fields from the launch extras and wires the buttons, and initData then
 * requests the first code without a tap. The view model's loadState observer handles both requests
 * by their urlKey. A code request starts or restarts a 60-second countdown. A confirmation routes
 * to the pay-success or order-pay screen and then closes. Back and the title-bar arrow both go
 * through goPage, which picks an exit by mIsMultiAllCreated.
 */
package com.obmetia.cdflehu.deal.module.order

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import kotlinx.android.synthetic.main.order_gift_card_mobile_verify_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/giftCardCheck")
class GiftCardCheckActivity : BaseVMActivity<OrderViewModel>() {
    var type = 0

    /**
     * The default -1 stays when the extra is absent. goPage only handles -1, 0 and 1, so any other
     * value, such as 2, leaves the screen open on back.
     */
    @JvmField
    var mIsMultiAllCreated = -1

    @JvmField
    var mOrderID: String? = null

    @JvmField
    var mSubOrderID: ArrayList<String>? = null

    @JvmField
    var mGiftCardAmount: String? = null

    /**
     * This is assigned in initView, and requestCode reads it. Reading it before initView has run
     * throws.
     */
    lateinit var mobile: String
    override fun getLayoutId(): Int = R.layout.order_gift_card_mobile_verify_activity

    override fun initView() {
        // Injection runs first so the extras are already in the fields before any request reads
        // them.
        ARouter.getInstance().inject(this)
        super.initView()
        // With no stored mobile, requests are sent with an empty number.
        mobile = UserManager.mobile ?: ""
        titleBar.findViewById<TextView>(R.id.tvCenter).apply {
            text = "礼品卡验证"
            visibility = View.VISIBLE
        }
        tvIphone.text = InputCheckUtils.hidePhone(mobile)
        titleBar.findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            goPage()
        }
        edCode.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only from 6 characters up: 5 typed digits keep it disabled. A
                // null Editable becomes the 4-character text "null", which also keeps it disabled.
                btnNext.isEnabled = s.toString().length > 5
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // 防止重复点击
        tvGetVerificationCode?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // A tap counts only if 1500 ms have passed since the last accepted tap. A second
                // tap 1000 ms after the first is ignored and does not reset the clock.
                if (currentTimeMillis - view.lastClickTime > 1500L || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    requestCode()
                }
            }
        }
        btnNext.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Same throttle as the code button, with an 800 ms window.
            if (currentTimeMillis - btnNext.lastClickTime > 800L || btnNext is Checkable) {
                btnNext.lastClickTime = currentTimeMillis
                requestConfirmPay()
            }
        }
    }

    var countDownTimer: CountDownTimerUtils? = null

    override fun initData() {
        super.initData()
        // The first code is sent as soon as the screen loads.
        requestCode()
    }

    override fun showError(msg: String, key: String) {
        // Only errors under the prepay key reach the hint. Errors reported under any other key are
        // not shown by this override.
        if (key == "getGiftCardPrePay"){
            tvErrorHint?.text = msg
        }
    }

    fun requestCode(){
        showDefaultLoading()
        // Calling toString on a null amount or order ID sends the literal text "null".
        mViewModel?.getGiftCardPrePay(
            mobile, mGiftCardAmount.toString(), mOrderID.toString()
        )
    }

    fun requestConfirmPay(){
        showDefaultLoading()
        mViewModel?.getGiftCardConfirmPay(
            mobile, mGiftCardAmount.toString(), mOrderID.toString(),
            edCode.text.toString()
        )
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel?.let {
            it.loadState.observe(this) {
                // The loading view is hidden for every state, whatever its key.
                hideDefaultLoading()
                when (it?.urlKey) {
                    "getGiftCardPrePay" -> {
                        // The first successful code request builds the timer: 60000 ms in 1000 ms
                        // steps. Later requests restart that same timer, so the delegates set here
                        // stay in use.
                        if (countDownTimer == null) {
                            countDownTimer =
                                CountDownTimerUtils.getCountDownTimer(this)
                                    .setMillisInFuture(
                                        60000L
                                    )
                                    .setCountDownInterval(1000L)
                                    .setOnCreateDelegate {
                                        tvGetVerificationCode?.isEnabled = false
                                        tvGetVerificationCode?.setTextColor(
                                            ContextCompat.getColor(
                                                this,
                                                R.color.text_01_999999
                                            )
                                        )
                                    }
                                    .setTickDelegate {
                                        // The tick value is divided by 1000 before formatting, so
                                        // 59000 shows as 59.
                                        tvGetVerificationCode?.text =
                                            resources?.getString(R.string.login_get_verification_code_repeat2)
                                                ?.let { it1 ->
                                                    String.format(
                                                        it1,
                                                        it / 1000
                                                    )
                                                }
                                    }.setFinishDelegate {
                                    // When the countdown ends, the retry text and colour come back
                                    // and the button is re-enabled.
                                    tvGetVerificationCode?.text =
                                        resources?.getString(R.string.verification_code_repeat)
                                    tvGetVerificationCode?.setTextColor(
                                        ContextCompat.getColor(
                                            this,
                                            R.color.color_db322e
                                        )
                                    )
                                    tvGetVerificationCode?.isEnabled = true
                                }
                            countDownTimer?.start()
                        } else {
                            countDownTimer?.reStart(
                                60000L
                            )
                        }
                    }
                    "getGiftCardConfirmPay" -> {
                        // A missing response or head counts as failure, because only a true value
                        // passes.
                        val isSuccess = mViewModel.mGiftCardConfirmPayResp.value?.responseHead?.isSuccess == true
                        val resultMessage = mViewModel.mGiftCardConfirmPayResp.value?.responseHead?.resultMessage
                        if (isSuccess){
                            if (mViewModel.mGiftCardConfirmPayResp.value?.isAllPaid == true){ //全部支付完成
                                goPaySuccess()
                            }else {
                                goOrderPay() //部分支付完成
                            }
                            // The screen closes after either navigation, so it does not stay under
                            // the next page.
                            finish()
                        }else {
                            tvErrorHint?.text = resultMessage
                            // When the message contains 关闭, the code button is disabled. A
                            // countdown that is still running re-enables it when it finishes.
                            if (resultMessage?.contains("关闭") == true){
                                tvGetVerificationCode?.isEnabled = false
                            }

                        }
                    }

                }
            }
        }
    }

    private fun goPaySuccess() {
        // The payment is marked as "Gift". The PAY_SUCCESS event is sent after navigation is
        // started, with empty extra arguments.
        ARouter.getInstance().build("/deal/paySuccess")
            .withInt("isMultiAllCreated", mIsMultiAllCreated)
            .withString("orderID", mOrderID)
            .withString("payType", "Gift")
            .withStringArrayList("subOrderID", mSubOrderID)
            .navigation()
        EventBusUtils.notifyEvent(EventType.PAY_SUCCESS,"","")
    }

    private fun goOrderPay() {
        // This returns to order payment for the remaining amount, with isJustFinish false.
        ARouter.getInstance().build("/deal/orderPay")
            .withString("orderID", mOrderID)
            .withInt("isMultiAllCreated", mIsMultiAllCreated)
            .withBoolean("isJustFinish", false)
            .withStringArrayList("subOrderID", mSubOrderID)
            .navigation()
    }

    private fun goPage() {
        when (mIsMultiAllCreated) {
            -1 -> {
                // With no first sub-order, the screen just closes. More than one sub-order opens
                // the order list. Exactly one sub-order opens its detail under the parent order.
                if (mSubOrderID?.firstOrNull() != null) {
                    if (mSubOrderID?.size!! > 1) {
                        ARouter.getInstance().build("/deal/orderList")
                            .navigation()
                    } else {
                        ARouter.getInstance().build("/deal/orderDetail")
                            .withString("ancestorOrderId", mOrderID)
                            .withString("orderId", mSubOrderID?.get(0))
                            .navigation()
                    }
                }
                finish()
            }
            1 -> {
                ARouter.getInstance().build("/deal/orderList")
                    .navigation()
                finish()
            }
            // 0 only closes the screen, with no navigation.
            0 -> finish()
        }
    }

    /**
     * This replaces the default back handling without calling super, so back follows goPage's
     * routing.
     */
    override fun onBackPressed() {
        goPage()
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        val type = event.eventType
        // A successful mobile binding elsewhere closes this screen.
        if (type == EventType.MOBILE_BIND_SUCCESS) {
            finish()
        }
    }
}
