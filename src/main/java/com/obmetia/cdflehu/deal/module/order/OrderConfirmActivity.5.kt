package com.obmetia.cdflehu.deal.module.order

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.deal.module.goods.view.CouponGiftSelectDialog
import com.obmetia.cdflehu.deal.module.goods.view.OnCallbackListener
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.IntegralItem
import com.obmetia.cdflehu.deal.module.order.bean.MerchantIntegralEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLimitGoodsInfo
import com.obmetia.cdflehu.deal.module.order.view.OrderDiscountDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderIntegralDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderLimitDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderSubsidyDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.lxj.xpopup.util.XPopupUtils

class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {

    private var mGiftSelectDialog: CouponGiftSelectDialog? = null

    private var mOrderLimitDialog: OrderLimitDialog? = null
    private var mOrderSubsidyDialog: OrderSubsidyDialog? = null

    // 优惠券弹窗
    private var mOrderDiscountDialog: OrderDiscountDialog? = null

    // 积分弹窗
    private var mOrderIntegralDialog: OrderIntegralDialog? = null

    /**
     * This must be set before changeGiftCard runs, or the lateinit access throws.
     */
    private lateinit var mFooterView: View



    private fun goGiftCardCheck(orderConfirmResp: CreateOrderResp?) {
        val giftCardAmount = mViewModel?.mGiftCardInfo?.value?.giftCardAmount
        ARouter.getInstance().build("/deal/giftCardCheck")
            .withString("orderID", orderConfirmResp?.orderID)
            .withString("giftCardAmount", giftCardAmount.toString())
            .withInt("isMultiAllCreated", getMultiAllCreated())
            .withStringArrayList("subOrderID", orderConfirmResp?.subOrderID as java.util.ArrayList<String>?)
            .navigation()
    }

    // 1: all purchase types have created orders, 0: not all, -1: single purchase type
    private fun getMultiAllCreated(): Int {
        val allSize = mViewModel?.mPurchaseTypeList?.value?.size
        // Counts only the purchase types whose map value is true, so entries marked false are not
        // counted as created.
        val createdSize = mViewModel?.mPurchaseOrderStatusMap?.value?.filter { it.value }?.size
        return if ((allSize
                ?: 0) > 1
        ) {
            // The !! cannot fail here because the branch is only entered when allSize is above 1.
            // For example, 3 types with 3 created gives 1, and 3 types with 2 created gives 0.
            if ((createdSize ?: 0) >= allSize!!) {
                1
            } else 0
        } else -1
    }

    private fun goOrderPay(orderConfirmResp: CreateOrderResp?) {
        ARouter.getInstance().build("/deal/orderPay")
            .withBoolean("isJustFinish", false)
            .withInt("isMultiAllCreated", getMultiAllCreated())
            .withString("orderID", orderConfirmResp?.orderID)
            .withStringArrayList("subOrderID", orderConfirmResp?.subOrderID as ArrayList<String>?)
            .navigation()
    }


    private fun changeGiftCard(giftCardAmount: String?) {
        // A null amount leaves the footer as it was.
        if (giftCardAmount != null) {
            // The opt-out text is shown as it stands in the neutral colour. Any other value is an
            // amount shown as a deduction, so "50" becomes "-50" in the highlight colour.
            if (giftCardAmount == "不使用礼品卡") {
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)?.setText(
                    giftCardAmount
                )
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)
                    ?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))

                mFooterView.findViewById<AppCompatImageView>(R.id.giftCardArrow)
                    ?.let { setSvgImageResource(it, R.drawable.svg_arrow_right_new, R.color.text_03_333333) }

            } else {
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)?.setText("-$giftCardAmount")
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)
                    ?.setTextColor(ResourceUtils.getResColor(R.color.color_c89922))
                mFooterView.findViewById<AppCompatImageView>(R.id.giftCardArrow)
                    ?.let { setSvgImageResource(it, R.drawable.svg_arrow_right_new, R.color.color_c89922) }


            }
        }
    }

    /**
     * 优惠券 弹窗
     */
    private fun showCouponDiscountDialog(list: List<Coupon>?, merchantID: String?, from: String?) {
        mOrderDiscountDialog =
            OrderDiscountDialog(
                this,  list, merchantID, from.toString()
            )

        mOrderDiscountDialog?.show(supportFragmentManager)
        // 优惠券选中/取消 点击回调
        mOrderDiscountDialog?.setConfirmClickListener { selectedId, couponList ->
            val selectedCoupon = couponList?.find { coupon -> selectedId == coupon.discountID }
            // A selected id that matches no coupon in the returned list is treated as clearing the
            // selection.
            if (selectedCoupon != null) {
                mViewModel.updateCouponList(from, couponList)
                // This reads the map after updateCouponList, so the footer shows the newly applied
                // coupon.
                updateSelectedCoupon(from, mViewModel.mCouponSelectedMap.value)
            } else {
                //清除
                mViewModel.deleteCouponList(from, couponList)
            }
        }


    }

    private fun showCouponGiftSelectDialog(list: List<GiftFirstItem>?, merchantID: String?) {
        mGiftSelectDialog = CouponGiftSelectDialog(this, true,  merchantID)
        mGiftSelectDialog?.setGifts(list)

        mGiftSelectDialog?.setListener(object : OnCallbackListener {
            override fun onSure(merchantID: String?, list: List<OrderCartItem>) {
                // Store the gifts first, then rebuild the request, then re-confirm, so the new
                // totals include the chosen gifts.
                mViewModel.updateGiftMap(merchantID, list.toMutableList())
                updateMerchantGiftReq()
                requestConfirm()
            }

            override fun onBack() {

            }

        })
        val screenHeight = XPopupUtils.getScreenHeight(this).toDouble()
        // The ratio reduces to screenHeight - 120, so the sheet always leaves 120 px of the screen
        // uncovered. For example, a 2000 px screen gives a maxHeight of 1880.
        mGiftSelectDialog?.let { DialogHelper.showBottomDialog(it, maxHeight = (screenHeight * ((screenHeight - 120.0) / screenHeight)).toInt()) }

    }



    private fun showMerchantIntegralDialog(list: List<IntegralItem>?, merchantID: String?, item: PromotionItem?) {
        mOrderIntegralDialog =
            OrderIntegralDialog(this,  list, item)
        mOrderIntegralDialog?.show(supportFragmentManager)
        mOrderIntegralDialog?.setConfirmClickListener { integral: IntegralItem? ->
            integral?.let {
                mViewModel.updateIntegralMap(MerchantIntegralEditInfo(it, merchantID))
                updateMerchantIntegral(merchantID);
            }
        }
        mOrderIntegralDialog?.setRuleClickListener { rule: String ->
            val webDialog = WebDialog(rule, "使用细则")
            webDialog.show(supportFragmentManager)
        }
    }

    private fun showLimitGoodsDialog(list: List<OrderLimitGoodsInfo>?) {
        mOrderLimitDialog = OrderLimitDialog( this,  list)
        mOrderLimitDialog?.show(supportFragmentManager)
            // The listener runs on every dismissal, whatever way the dialog was closed.
            mOrderLimitDialog?.setOnDismissListener {
                val quantity = mViewModel.mConfirmOrderInfo?.value?.quantity
                // A remaining quantity above zero re-requests the confirmation with the goods that
                // are left. Zero or less closes the confirm page.
                if (quantity!! > 0) {
                    requestConfirm()
                } else {
                    finish()
                }
            }
    }



    private fun showPlatformSubsidyDialog(list: List<SubsidyItem>?, promotionItem: PromotionItem?) {
        mOrderSubsidyDialog =
            OrderSubsidyDialog(this, list, promotionItem)
        mOrderSubsidyDialog?.show(supportFragmentManager)
        mOrderSubsidyDialog?.setConfirmClickListener { item: SubsidyItem? ->
            item?.let {
                updatePlatformSubsidy(item)
            }
        }
    }




}
