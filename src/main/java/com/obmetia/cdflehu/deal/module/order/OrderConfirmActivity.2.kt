package com.obmetia.cdflehu.deal.module.order

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {
    private var isShowGiftCard = false
    private lateinit var mFooterView: View

    private fun onAgreeBoxClick(activity: OrderConfirmActivity,view:View) {
        // Flips the agreement box's current state on each tap.
        val check = mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked ?: true
        mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked = !check
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onGiftCardClick(activity: OrderConfirmActivity,view:View) {
        showGiftCardDialog()

        //记录
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onPlatformInfoClick(activity: OrderConfirmActivity,view:View) {
        Navigation.to(this,mViewModel?.mConfirmOrderInfo?.value?.platFormInfoUrl.toString())
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onReceiptItemClick(activity: OrderConfirmActivity,adapter: BaseQuickAdapter<*,*>?,view: View, position: Int) {
        // Each row must hold a MerchantInfo; a null adapter or item makes this cast throw.
        val item = adapter?.getItem(position) as MerchantInfo
        val merchantID = item.merchantID
        if (view.id == R.id.receiptLayout) {
            // Cached invoice data is keyed by the merchant ID as text, so a null ID looks up the
            // key "null".
            val invoiceEditInfo = mViewModel?.mMerchantInvoiceMap?.value?.get(merchantID.toString())
            // Without cached invoice data for this merchant, start from the order's own invoice
            currInvoiceInfo = invoiceEditInfo ?: InvoiceEditInfo(
                item.orderInfo?.invoice,
                item.orderInfo?.merchantActualPayment,
                merchantID
            )

            ARouter.getInstance().build("/deal/invoice")
                .withObject("invoiceEditInfo", currInvoiceInfo)
                .navigation()
        }
    }

    private fun setFootViewInfo() {
        val promotionList = mViewModel.mPlatformPromotionList.value
        val confirmOrderInfo = mViewModel.mConfirmOrderInfo.value
        val expressPrice = confirmOrderInfo?.expressFee
        val visible = !promotionList.isNullOrEmpty()
        // The divider stays visible if either the promotion list or the gift card entry is shown;
        // it goes only when both are absent.
        if (visible || isShowGiftCard) {
            mFooterView.findViewById<View>(R.id.viewDiv).visibility = View.VISIBLE
        } else {
            mFooterView.findViewById<View>(R.id.viewDiv).visibility = View.GONE
        }

        if (visible) {
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout).visibility = View.VISIBLE
        } else {
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout).visibility = View.GONE
        }
        // Rows are cleared before being rebuilt, so calling this again after new data never stacks
        // duplicate promotion rows.
        mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout)?.removeAllViews()
        promotionList?.forEach {
            var view: View? = null
            if (it?.isCoupon == true) {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_info, null)
                val couponRemark = view?.findViewById<TextView>(R.id.couponRemark)
                val couponName = view?.findViewById<TextView>(R.id.couponName)
                val couponAmount = view?.findViewById<TextView>(R.id.couponAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                couponRemark?.text = it?.remark
                couponName?.text = it?.name
                couponAmount?.text = it?.amount
                // A null or empty colour keeps the layout's default text colour and arrow tint.
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    couponAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
                // The coupon list is read at click time, so the dialog shows the latest
                // confirm-order data, not the data present when the row was built.
                view?.setOnClickListener { v ->
                    val platformCouponList = mViewModel?.mConfirmOrderInfo?.value?.platformCouponList
                    showCouponDiscountDialog(platformCouponList, "", "platformCoupon")
                    //记录
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else if (it?.isSubsidy == true) {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_info, null)
                val couponRemark = view?.findViewById<TextView>(R.id.couponRemark)
                val couponName = view?.findViewById<TextView>(R.id.couponName)
                val couponAmount = view?.findViewById<TextView>(R.id.couponAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                couponRemark?.text = it?.remark
                couponName?.text = it?.name
                couponAmount?.text = it?.amount
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    couponAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
                view?.setOnClickListener { v ->
                    val platFormSubsidy = mViewModel?.mConfirmOrderInfo?.value?.platFormSubsidy
                    // Unlike the coupon row, the subsidy dialog also gets this promotion item.
                    showPlatformSubsidyDialog(platFormSubsidy, it)
                    //记录
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else {
                // Plain promotion rows get no click listener.
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_normal, null)
                val normalName = view?.findViewById<TextView>(R.id.normalName)
                val normalAmount = view?.findViewById<TextView>(R.id.normalAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                normalName?.text = it?.name
                normalAmount?.text = it?.amount
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    normalAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
            }
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout)?.addView(view)
        }
    }

    override fun initData() {
        super.initData()
        closeErrorToast()
        // The request arrives as a JSON string in mOrderConfirmStr; a null field is parsed from
        // the text "null".
        val orderConfirmReq = JsonParseUtils.parseObject(mOrderConfirmStr.toString(), OrderConfirmReq::class.java)
        mViewModel?.mOrderConfirmReq?.setValue(orderConfirmReq)

        // Loading is shown before both lookups start.
        showDefaultLoading()

        mViewModel.getPrepaidCardMobileNo()
        mViewModel?.getExternalCredentials("北京跨境用户", "Member")
    }

    fun requestAddressList() {
        val reqMerchantIds = getReqMerchantIds()
        // Only a config value of exactly 1 selects the new address list; missing config counts as
        // false.
        val isNewAddressList = ApolloConfigUtils.getApolloConfig(this)?.isNewAddressList == 1
        mViewModel.getDefaultAddress(reqMerchantIds, isNewAddressList)
    }

    fun getReqMerchantIds(): List<String> {
        val resultList: ArrayList<String> = ArrayList()
        // IDs keep the merchant list's order; a null ID is sent as "null".
        mViewModel?.mMerchantList?.value?.forEach { item ->
            resultList.add(item?.merchantID.toString())
        }
        return resultList
    }

    /**
     * The first request sends the merchant list parsed from the incoming request; every later one
     * replaces it with mReduceMerchantList. Either way remarks are written into that list before
     * sending. With no parsed request nothing is sent and no loading is shown.
     */
    private fun requestConfirm(isNeedLoading: Boolean = true,isFirstRequest:Boolean=false) {
        val orderConfirmReq = mViewModel?.mOrderConfirmReq?.value
        orderConfirmReq?.let { req ->
            if (!isFirstRequest){
                updateMerchantRemark(mViewModel?.mReduceMerchantList?.value)
                req.merchantList=mViewModel?.mReduceMerchantList?.value
            }else{
                updateMerchantRemark(req.merchantList)
            }
            if (isNeedLoading) {
                showDefaultLoading()
            }
            mViewModel.confirmOrder(req)
        }
    }

    /**
     * Exposed as a plain Java field with no getter or setter.
     */
    @JvmField
    var mOrderConfirmStr: String? = null
}
