package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.LogisticsControl
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.OrderMerchantAdapter
import com.obmetia.cdflehu.deal.module.order.adapter.OrderPurchaseTypeAdapter
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartInfo
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.bean.PurchaseTypeItem
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel

class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {


    private lateinit var mHeaderView: View
    private lateinit var mFooterView: View

    private var mIsAddressControl = false


    /**
     * 商品信息 adapter
     */
    private var mMerchantAdapter: OrderMerchantAdapter? = null


    /**
     * 切换 types 的 adapter
     */
    var mOrderPurchaseTypeAdapter: OrderPurchaseTypeAdapter? = null


    /**
     * 订单创建结果处理
     * 使用了礼品卡且礼品卡金额不为空时去礼品卡结算，否则直接 goOrderPay
     * 所有购买方式的订单都创建完成后关闭页面，否则切换到下一个未选中的购买方式
     */
    private fun onOrderCreated(activity: OrderConfirmActivity, resp: CreateOrderResp?) {
        activity.hideDefaultLoading()
        if (resp?.responseHead?.isSuccess() == true) {
            //订单创建成功
            val isCreatedOrder = KVUtils.getData("is_created_order", false) as Boolean
            if (!isCreatedOrder){
                KVUtils.saveData("is_created_order", true)
            }
           // Must run before the count below, so the purchase type just created is included when
           // deciding whether to finish.
           activity.mViewModel?.updatePurchaseOrderStatusMap(true)
            val isUseGiftCharge =
                activity.mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay == true
            // True when the gift card amount is non-empty, so the gift card check runs only with
            // an actual amount.
            val giftCardAmountIsEmpty = !activity.mViewModel?.mGiftCardInfo?.value?.giftCardAmount.isNullOrEmpty()
            if (isUseGiftCharge && giftCardAmountIsEmpty) {
                //使用了礼品卡，并且礼品卡金额不为空
                activity.goGiftCardCheck(resp)
            } else {
                activity.goOrderPay(resp)
            }
            //订单创建成功后发送通知
            EventBusUtils.notifyEvent(EventType.CREATE_ORDER_SUCCESS, "", "")
            // Holds the entries already marked as created (value true); the page closes once their
            // count equals the number of purchase types.
            val mPurchaseOrderStatusMapNotCreatedOrder =
                activity.mViewModel?.mPurchaseOrderStatusMap?.value?.filter {
                    it.value == true
                }
            // The unselected purchase types; the first of them is confirmed next and the merchant
            // list is scrolled back to the top.
            val mPurchaseTypeListNotCreatedOrder =
                activity.mViewModel?.mPurchaseTypeList?.value?.filter {
                    it?.isSelected == false
                }
            if (mPurchaseOrderStatusMapNotCreatedOrder?.size == activity.mViewModel?.mPurchaseTypeList?.value?.size){
                //所有都创建完成 则关闭当前页面
                activity.finish()
            }else{
                if (!mPurchaseTypeListNotCreatedOrder.isNullOrEmpty()){
                    val first = mPurchaseTypeListNotCreatedOrder.first()
                    activity.requestPurchaseConfirm(first?.purchaseTypeID)
                    val merchantList = activity.findViewById<RecyclerView>(R.id.merchantList)
                    merchantList?.scrollToPosition(0)
                }
            }
        }
    }

    private fun onFootViewChanged(
        activity: OrderConfirmActivity,
        list: MutableList<PurchaseTypeItem?>?
    ) {
        activity.setFootViewInfo()
    }


    private fun onGiftCardInfoChanged(activity: OrderConfirmActivity, info: GiftCartInfo?) {
        val isConfirmUseGiftCard = activity.mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay == true
        // An empty amount becomes null, so an empty string hides the gift card layout the same as
        // a missing one.
        val giftCardAmount = info?.giftCardAmount?.takeIf { it.isNotEmpty() }
        // With an amount present but gift card pay not chosen, neither branch runs and the layout
        // keeps its current visibility.
        if (isConfirmUseGiftCard && giftCardAmount != null) {
            //使用礼品卡且有礼品卡金额时 显示礼品卡布局
            activity.mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.visibility =
                View.VISIBLE
            activity.changeGiftCard(giftCardAmount)
        } else if (giftCardAmount == null) {
            //没有礼品卡金额时 隐藏礼品卡布局
            activity.mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.visibility =
                View.GONE
        }
    }


    private fun onPurchaseListChangedForHeader(
        activity: OrderConfirmActivity,
        list: MutableList<PurchaseTypeItem?>?
    ) {
        val customOrderNoticeView = activity.mHeaderView.findViewById<TextView>(R.id.tvCustomsOrderNotice)
        val purchaseListView = activity.mHeaderView.findViewById<RecyclerView>(R.id.purchaseList)
        // A null list leaves both views as they are.
        if (list != null) {
            if (list.size > 1) {
                //有多个购买方式时 显示切换列表
                purchaseListView?.visibility = View.VISIBLE
                customOrderNoticeView?.visibility = View.VISIBLE
                val apolloConfigBeanResp =
                    ApolloConfigUtils.getApolloConfig(activity)?.order
                customOrderNoticeView?.text = apolloConfigBeanResp
                list.forEach {
                    // A null id turns into the string "null" here, so it is looked up under that
                    // key.
                    val isCreatedOrder=  activity.mViewModel?.getPurchaseIdOrderStatus(it?.purchaseTypeID.toString())
                    it?.created = isCreatedOrder == true
                }
                activity.mOrderPurchaseTypeAdapter?.setNewData(list)
            } else {
                purchaseListView?.visibility = View.GONE
                customOrderNoticeView?.visibility = View.GONE
            }
        }
    }

    private fun onPurchaseTypeSelected(
        activity: OrderConfirmActivity,
        item: PurchaseTypeItem?
    ) {
        // An address already stored for this purchase type is reused; otherwise the address list
        // is requested again.
        if (activity.mViewModel?.getCurrAddress(item?.purchaseTypeID.toString()) == null) {
            activity.requestAddressList()
        } else {
            activity.mViewModel?.mCurrAddress?.value = activity.mViewModel?.getCurrAddress(item?.purchaseTypeID.toString())
            activity.updateAddressView()
        }
        if (item != null){
            val customsContainerView = activity.mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)
            // Only purchase type "4" shows the customs container.
            if (item.purchaseTypeID == "4"){
                customsContainerView?.visibility = View.VISIBLE
            }else{
                customsContainerView?.visibility = View.GONE
            }
        }
    }

    var mAddressControlInfo: String = ""

    /**
     *
     * 1，根据logisticsControl 列表，依次检查每个商家，是否需要限制
     * 2,如果logisticsControl为空，则不需要限制
     * 3,如果logisticsControl中，商家ID没有在merchantList中，也不需要限制
     */
    fun updateMerchantList(
        merchantList: MutableList<MerchantInfo?>,
        logisticsControl: MutableList<LogisticsControl?>?
    ) {
        // Cleared first so a restriction from an earlier call does not remain once no merchant is
        // restricted.
        mAddressControlInfo = ""
        val addressControlMerchantList = arrayListOf<String>()
        merchantList.forEach { info ->
            val findFirst = logisticsControl?.firstOrNull { control ->
                control?.merchantId == info?.merchantID && control?.detail?.isNotEmpty() == true
            }
            if (findFirst != null) {
                val addressDetail = findFirst.detail.toString()
                // Keeps the detail of the first restricted merchant in list order.
                if (mAddressControlInfo.isEmpty()){
                    mAddressControlInfo = addressDetail
                }
                info?.addressControl = true
                info?.addressControlInfo = addressDetail
                addressControlMerchantList.add(findFirst.merchantId.toString())
            } else {
                info?.addressControl = false
                info?.addressControlInfo = ""
            }
        }
        if (addressControlMerchantList.size > 0) {
            mIsAddressControl = true
            // The buy button is greyed only when the current address also has isLimitOrderConfirm;
            // otherwise its colors are left unchanged.
            val isLimitOrderConfirm = mViewModel?.mCurrAddress?.value?.isLimitOrderConfirm == true
            if (isLimitOrderConfirm){
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setBackgroundColor(ResourceUtils.getResColor(R.color.bg_02_f5f5f5))
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setTextColor(ResourceUtils.getResColor(R.color.color_777777))
            }
        
        } else {
            mIsAddressControl = false
            val minimumCharge = mViewModel?.mConfirmOrderInfo?.value?.isMinimumCharge == true
            // The red button colors are set only when isMinimumCharge is true; otherwise the
            // existing colors stay.
            if (minimumCharge){
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_db322e))
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setTextColor(ResourceUtils.getResColor(R.color.bg_01_ffffff))
            }
            
            
        }
        //同时更新 商品列表
        mMerchantAdapter?.setNewData(merchantList)
    }

    private fun requestGiftCardConfirm(isUse: Boolean?, giftCardAmount: String?) {
        // Changes the current request in place; if it is null nothing is set, but the confirm
        // request is still sent.
        mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay=isUse
        mViewModel?.mOrderConfirmReq?.value?.userBalance=giftCardAmount
        requestConfirm(isNeedLoading =false, isFirstRequest = true)
    }


}
