package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderInfo
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel

// Order confirmation screen: customs declaration header, merchant lists and
// coupon selections.
class OrderConfirmActivity :
    BaseVMActivity<OrderViewModel>() {

    private lateinit var mHeaderView: View

    private var mCurrCustomsInfo: CustomsInfo? = null

    /**
     * Safe calls cover header views that the layout may not contain.
     */
    private fun updateCustomsView() {
        val customsImg = mHeaderView.findViewById<AppCompatImageView>(R.id.customsImg)
        val customsContainer = mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)
        val customsInfo = mHeaderView.findViewById<TextView>(R.id.customsInfo)
        val customs = mHeaderView.findViewById<Group>(R.id.customsGroup)
        val customsTotalInfo = mHeaderView.findViewById<TextView>(R.id.customs)
        val tvCustomsName = mHeaderView.findViewById<TextView>(R.id.tvCustomsName)
        val tvCustomsPhone = mHeaderView.findViewById<TextView>(R.id.tvCustomsPhone)
        val tvCardId = mHeaderView.findViewById<TextView>(R.id.tvCardId)
        val ivCustomsSelect = mHeaderView.findViewById<AppCompatImageView>(R.id.ivCustomsSelect)

        // No customs info chosen: the header switches to the red prompt style and hides the name,
        // phone and ID group.
        if (mCurrCustomsInfo == null) {
            customsTotalInfo?.visibility = View.VISIBLE
            customs?.visibility = View.GONE
            customsInfo?.setTextColor(ResourceUtils.getResColor(R.color.color_db322e))
            customsImg?.setSvgImageResource(
                R.drawable.svg_order_customs,
                R.color.color_db322e
            )
            ivCustomsSelect?.setImageDrawable(
                ResourceUtils.getDrawable(R.mipmap.icon_arrow_right_red_new)
            )
            customsContainer?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_fff6f6))
        } else {
            customsImg?.setSvgImageResource(R.drawable.svg_order_customs, R.color.text_03_333333)
            ivCustomsSelect?.setImageDrawable(
                ResourceUtils.getDrawable(R.mipmap.icon_arrow_right_black_new)
            )
            customsContainer?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_f9f9f9))
            customsInfo?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            customsTotalInfo?.visibility = View.GONE
            customs?.visibility = View.VISIBLE
            tvCustomsName?.text = mCurrCustomsInfo?.realName
            tvCustomsPhone?.text = mCurrCustomsInfo?.mobileNo
            tvCardId?.text = mCurrCustomsInfo?.idCode
        }
    }

    /**
     * Rebuilds the order request merchants with gift items added for the current purchase type.
     */
    private fun updateMerchantGiftReq() {
        val orderCartMerchantList =
            ArrayList<OrderCartMerchantItem>()
        val giftListList = mViewModel?.mMerchantList?.value
        giftListList?.forEachIndexed { _, orderCartMerchant ->
            val merchantID = orderCartMerchant.merchantID
            // Gift-map key is "merchantID_purchaseTypeID", e.g. merchant "M1" with purchase type 2
            // gives "M1_2"; a null purchase type yields "M1_null".
            val token = "${merchantID}_${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
            val giftMap = mViewModel?.mMerchantGiftMap?.value
            // Merchants with no gift entry for the current purchase type are left out of the
            // rebuilt list entirely.
            if (giftMap?.containsKey(token) == true) {
                val giftList: List<OrderCartItem>? = giftMap[token]
                // Integral and coupon lists come from the request entry with the same merchantID,
                // falling back to empty.
                val integralList =
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.firstOrNull { it?.merchantID == merchantID }?.merchantIntegralList
                        ?: emptyList()
                val couponList =
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.firstOrNull { it?.merchantID == merchantID }?.merchantCouponList
                        ?: emptyList()
                //子商家购物车列表
                val reduceItemList = mViewModel?.reduceItemList(orderCartMerchant.itemList)
                val orderInfo: OrderInfo?
                val orderCartMerchantItem: OrderCartMerchantItem
                if (orderCartMerchant.merchantID == merchantID) {
                    val orderCartItemList = ArrayList<OrderCartItem>()
                    reduceItemList?.forEach { orderCartItem ->
                        orderCartItemList.add(orderCartItem)
                    }
                    // first() throws if the merchant's itemList is empty; every gift item then
                    // takes the first cart item's purchase type.
                    val purchaseType = orderCartMerchant.itemList?.first()?.purchaseType
                    // This mutates the gift items held in mMerchantGiftMap, and they are appended
                    // after the reduced cart items.
                    giftList?.forEach { orderCartItem ->
                        orderCartItem?.purchaseType = purchaseType
                        orderCartItemList.add(orderCartItem)
                    }
                    orderInfo = orderCartMerchant.orderInfo
                    orderCartMerchantItem = OrderCartMerchantItem(
                        orderCartItemList, couponList, emptyList(),
                        orderCartMerchant.merchantID, orderInfo, integralList
                    )


                } else {
                    orderInfo = orderCartMerchant.orderInfo
                    orderCartMerchantItem =
                        OrderCartMerchantItem(
                            reduceItemList as MutableList<OrderCartItem>?,
                            couponList, emptyList(),
                            orderCartMerchant.merchantID, orderInfo, integralList
                        )
                }
                orderCartMerchantList.add(orderCartMerchantItem)
            }
        }

        //将商家列表过滤成  组合赠品列表需下单的字段
        mViewModel?.mPurchaseTypeList?.value?.let {
            // Runs only when a purchase type list exists; otherwise mReduceMerchantList keeps its
            // old value.
            val sortMerchantList = mViewModel?.reduceMerchantList(
                it,
                orderCartMerchantList
            )
            mViewModel?.mReduceMerchantList?.value = sortMerchantList
        }
    }


    //监听商家,更换优惠券
    fun updateMerchantCoupon(merchantID: String?, isUnused: Boolean?) {
        val token =
            "$merchantID${"_"}${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
        if (mViewModel?.mMerchantCouponMap?.value?.containsKey(token) == true) {
            val coupon: Coupon? = mViewModel?.mMerchantCouponMap?.value?.get(token)
            mViewModel?.mMerchantList?.value?.forEachIndexed { index, orderCartMerchant ->
                if (orderCartMerchant.merchantID == merchantID) {
                    val coupons: List<Coupon>? =
                        orderCartMerchant.merchantCouponList
                    // Matched by couponID, and the flag is set on the instance inside the
                    // merchant's own coupon list.
                    val selectCoupon = coupons?.firstOrNull { coupon?.couponID == it.couponID }
                    selectCoupon?.isSelected = true
                    // Indexes the request's merchantList by position in mMerchantList, so both
                    // lists must keep the same merchant order. The list is replaced by just the
                    // matched coupon, or emptied if none matched.
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.get(index)?.merchantCouponList =
                        listOfNotNull(selectCoupon)
                }
            }
        }

        // A platform coupon with ID "-1" never counts as a selection.
        val isPlatformCouponSelected =
            mViewModel?.mConfirmOrderInfo?.value?.platformCouponList?.firstOrNull { it.isSelected && it.couponID != "-1" } != null
        resetPlatformCoupon(
            isNeedShowTips = isPlatformCouponSelected,
            isUnused = isUnused
        )
        // Runs only after the request's coupon lists have been updated above.
        requestConfirm()
    }

}
