package com.obmetia.cdflehu.deal.module.order

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartListItem
import com.obmetia.cdflehu.deal.module.order.view.OrderGiftCardDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel

// Part of OrderConfirmActivity: gift card dialog handling, error dialog,
// bottom bar state and the confirm button's enabled/countdown state.
class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {
    private var mGiftCardDialog: OrderGiftCardDialog? = null
    private var countDownTimer: CountDownTimer? = null

    private fun showGiftCardDialog() {
        mGiftCardDialog = OrderGiftCardDialog(
            this,
            mViewModel?.mGiftCardInfo?.value,
            mViewModel?.mGiftCardDialogList?.value as MutableList<GiftCartListItem>?
        )
        mGiftCardDialog?.show(supportFragmentManager)
        mGiftCardDialog?.apply {
            setConfirmClickListener {
                it?.let { item ->
                    val selected = item.giftCardAmount != "不使用礼品卡"
                    // Only the entries whose amount text matches the chosen one are marked
                    // selected. Entries with equal text are all selected together.
                    mViewModel?.mGiftCardDialogList?.value?.forEach { it1 ->
                        it1.selected = it1.giftCardAmount == item.giftCardAmount
                    }
                    // Both flags are set before requestConfirm so that the re-request carries the
                    // new choice.
                    mViewModel.mGiftCardBalance?.value?.useBalance = selected
                    mViewModel?.mOrderConfirmReq?.value?.useGiftCardPay = selected
                    changeGiftCard(item.giftCardAmount)
                    requestConfirm()
                }
            }
        }
    }

    fun showErrorDialog(message: String, isNeedBack: Boolean = false) {
        // If errorDialog is null, nothing is shown. Dismissing closes the screen only when
        // isNeedBack is true.
        errorDialog?.setTitle_2(message)
            ?.setNegativeClick {
                if (isNeedBack) {
                    finish()
                }
            }
            ?.show()
    }

    private fun setBottomView() {
        val tvOrderMinPrice = findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvOrderMinPrice)
        val bottomLineView = findViewById<View>(R.id.bottomBar)?.findViewById<View>(R.id.bottomLine)

        // Only an explicit false disables ordering. A null value takes the else branch and enables
        // the button.
        if (mViewModel?.mConfirmOrderInfo?.value?.isMinimumCharge == false) {
            tvOrderMinPrice?.visibility = View.VISIBLE
            bottomLineView?.visibility = View.GONE
            tvOrderMinPrice?.text = mViewModel?.mConfirmOrderInfo?.value?.minimumChargeText
            changeConfirmStatus(false)
        } else {
            tvOrderMinPrice?.visibility = View.GONE
            bottomLineView?.visibility = View.VISIBLE
            changeConfirmStatus(true)
        }
        // A null quantity becomes null after toString, so the label is left unchanged.
        if (! mViewModel?.mConfirmOrderInfo?.value?.quantity?.toString().isNullOrEmpty()) {
            findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvQuantity)?.text =
                String.format(
                    ResourceUtils.getString(R.string.order_total),
                    mViewModel?.mConfirmOrderInfo?.value?.quantity
                )
        }
        if (! mViewModel?.mConfirmOrderInfo?.value?.toTalAmount.isNullOrEmpty()) {
            val tvPrice = findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvPrice)
            tvPrice?.text =
                mViewModel?.mConfirmOrderInfo?.value?.toTalAmount.toString()
            // A missing trace id is reported as an empty string, along with the price text now
            // shown.
            reportTtiCheckLog(mViewModel.mConfirmOrderInfo.value?.responseHead?.traceId
                    ?: "", tvPrice?.text.toString())
        }

        // The notice is only ever shown here and never hidden.
        if (! mViewModel?.mConfirmOrderInfo?.value?.platFormInfoUrl.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.noticeLayout)?.visibility = View.VISIBLE
        }
    }

    /**
     * With no arguments the button is disabled, because isClickable defaults to false.
     */
    fun changeConfirmStatus(isClickable: Boolean? = false, isNeedCountDown: Boolean = false) {
        if (isClickable == true) {
            // The pending countdown is cancelled here so that its onFinish cannot overwrite the
            // text after the button has been re-enabled.
            countDownTimer?.cancel()
            countDownTimer = null

            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setBackgroundColor(
                    ResourceUtils.getResColor(
                        R.color.color_db322e
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setTextColor(
                    ResourceUtils.getResColor(
                        R.color.bg_01_ffffff
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setClickable(true)
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("提交订单")
        } else {
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setBackgroundColor(
                    ResourceUtils.getResColor(
                        R.color.bg_02_f5f5f5
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setTextColor(
                    ResourceUtils.getResColor(
                        R.color.color_777777
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setClickable(false)
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("提交订单")
            // The countdown text runs only for the customs purchase type. Otherwise the disabled
            // button keeps its normal label.
            if (isNeedCountDown && isCustomsType()) {
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("正在提交...")
                // One-shot timer: the text stays on the submitting label for 1000 ms, then
                // switches to the stock-check label in onFinish. onTick does nothing.
                countDownTimer = object : CountDownTimer(1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                            ?.setText("正在校验库存...")
                    }
                }.start()
            }
        }
    }

    fun isCustomsType(): Boolean {
        // A null purchase type gives false.
        return (mViewModel.mCurrPurchaseType.value)?.purchaseTypeID == "4"
    }
}
