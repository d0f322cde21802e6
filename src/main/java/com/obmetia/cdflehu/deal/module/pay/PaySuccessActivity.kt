/*
 * Shows a payment-success screen that waits three seconds and then opens the order list or an
 * order detail page, or simply closes, depending on mIsMultiAllCreated and how many sub-order IDs
 * arrived. initView first has ARouter fill the fields below from the intent extras. The same
 * fields then set the status text, pick the destination in goPage and supply the payment data sent
 * to paySuccessForUserRisk.
 */
package com.obmetia.cdflehu.deal.module.pay

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.pay.vm.PayOrderViewModel
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/paySuccess")
class PaySuccessActivity : BaseVMActivity<PayOrderViewModel>() {

    override fun getLayoutId(): Int = R.layout.pay_success_activity

    @JvmField
    var mIsMultiAllCreated: Int = -1

    @JvmField
    var mOrderID: String? = null

    @JvmField
    var mSubOrderID: ArrayList<String>? = null

    @JvmField
    var mPaymentCode: String? = null

    @JvmField
    var mPayType: String? = null

    private var countDownTimer: CountDownTimer? = null
    override fun initView() {
        // This must run before any read of the injected fields, because it copies the intent
        // extras into them.
        ARouter.getInstance().inject(this)
        super.initView()
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgBack)?.setOnClickListener {
            finish()
        }
        // Without a first sub-order ID the layout's own text stays. With -1 and two IDs the text
        // announces the order list, and with one ID it announces the order detail.
        if (mSubOrderID?.firstOrNull() != null) {
            when (mIsMultiAllCreated ) {
                1 -> {
                    findViewById<TextView>(R.id.tvContent)?.text="即将跳转至订单列表"
                }
                0 -> {
                    findViewById<TextView>(R.id.tvContent)?.text="即将跳转至下一订单确认"
                }
                -1 -> {
                    if(mSubOrderID?.size!! > 1) findViewById<TextView>(R.id.tvContent)?.text="即将跳转至订单列表"
                    else findViewById<TextView>(R.id.tvContent)?.text="即将跳转至订单详情"
                }
            }
        }
        // Jump to the next page after 3 seconds
        countDownTimer= object : CountDownTimer(3000,1000){
            // Nothing changes per tick; only the 3000 ms total matters, because onFinish calls
            // goPage.
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                goPage()
            }
        }
        countDownTimer?.start()
    }

    override fun initData() {
        super.initData()
         // "2" and "4" both map to WeChat, and an unlisted code such as "7" passes through
         // unchanged.
         var nPayType=when(mPayType){
             "1"->"Alipay"
             "2"->"WeChat"
             "3"->"Union"
             "4"->"WeChat"
             "5"->"Yi"
             else ->mPayType
         }
        // WeChat payments stop here, so no risk report is sent for them.
        if(nPayType == "WeChat"){
            return;
        }
        mViewModel.paySuccessForUserRisk(mSubOrderID?.getOrNull(0) ?: "", mPaymentCode,nPayType)
    }

    override fun initDataObserver() {
        super.initDataObserver()
    }

    fun goPage() {
        // This follows the text chosen in initView. With -1, several sub-orders open the order
        // list, while one opens its detail with the parent order ID, and none just closes. Mode 0
        // only finishes.
        when (mIsMultiAllCreated ) {
           -1 -> {
               if (mSubOrderID?.firstOrNull() == null) {
               }else if(mSubOrderID?.size!! > 1) {
                   ARouter.getInstance()
                       .build("/deal/orderList")
                       .withBoolean("isFromPaySuccess", true)
                       .navigation()
               } else
                   ARouter.getInstance()
                       .build("/deal/orderDetail")
                       .withBoolean("isFromPaySuccess", true)
                       .withString("ancestorOrderId", mOrderID)
                       .withString("orderId", mSubOrderID?.get(0))
                       .navigation()
               finish()
           }
            0 -> {
                finish()
            }
            1 -> {
                ARouter.getInstance()
                    .build("/deal/orderList")
                    .withBoolean("isFromPaySuccess", true)
                    .navigation()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from calling goPage after the activity is destroyed.
        countDownTimer?.cancel()
    }
}
