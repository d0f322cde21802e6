/*
 * Builds analytics events for the order, coupon, gift card, cart, checkout, goods detail and push
 * permission screens, and passes each one to SensorsManager.track under a fixed or caller-given
 * event name. Each method starts from the host's common track properties, taken from a
 * BaseActivity or BaseFragment, and adds event-specific keys to that JSONObject before sending it.
 * Most optional values pass through emptyToNA before they are put. Methods that take a plain
 * Context choose the property source by type and send nothing when the Context is neither host.
 * getGoodsPurchase, getGoodsActivityIds and orderDetailProperties derive shared fields, and
 * trackSubmitOrder sends one SubmitOrderDetail per item before its own SubmitOrder event.
 */
package com.obmetia.cdflehu.deal.common.track

import android.content.Context

import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderItem
import com.obmetia.cdflehu.xlog.CLog

import org.json.JSONObject

/**
 * Holds no fields. Each method reads everything it sends from its arguments and from the host's
 * common properties, so the methods do not depend on each other's call order.
 */
object DealTrack {
    /**
     * 我的订单
     */
    fun myOrderClick(baseActivity: BaseActivity, tab_name: String) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        // tab_name is put exactly as the caller passes it, without emptyToNA.
        jsonObject.put("tab_name", tab_name)
        SensorsManager.track("MyOrderClick", jsonObject)
    }


    /**
     * 取消订单（订单详情）
     */
    fun cancelOrder(baseActivity: BaseActivity, orderItem: OrderDetailResp?, buy_type: String?) {
        // Nothing is sent when orderItem is null. order_id carries ancestorOrderId and
        // order_second_id carries orderId, the same parent/child mapping that
        // orderDetailProperties uses, while buy_type comes from the caller rather than from the
        // order.
        orderItem?.let {
            val jsonObject = baseActivity.getCommonTrackProperties()
            jsonObject.put("order_id", orderItem.ancestorOrderId.emptyToNA())
                .put("buy_type", buy_type.emptyToNA())
                .put("order_second_id", orderItem.orderId?.emptyToNA())
            SensorsManager.track("CancelOrder", jsonObject)
        }
    }

    /**
     * Sends the same event with the same keys as the overload above, but for an order list item.
     * buy_type again comes from the argument.
     */
    fun cancelOrder(baseActivity: BaseActivity, orderItem: OrderItem?, buy_type: String?) {
        orderItem?.let {
            val jsonObject = baseActivity.getCommonTrackProperties()
            jsonObject.put("order_id", orderItem.ancestorOrderId.emptyToNA())
                .put("buy_type", buy_type.emptyToNA())
                .put("order_second_id", orderItem.orderId.emptyToNA())
            SensorsManager.track("CancelOrder", jsonObject)
        }
    }

    fun cancelOrderDetail(baseActivity: BaseActivity, orderItem: OrderItem) {

    }

    fun cancelOrderDetail(baseActivity: BaseActivity, orderItem: OrderDetailResp?) {

    }

    /**
     * 订单中心至彩票直播
     */
    fun orderToLiveLottery(
        baseActivity: BaseActivity,
        orderId: String?,
        orderSecondId: String?
    ) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        // Both ids pass through emptyToNA, so a null id from the order center still produces a
        // key.
        jsonObject.put("order_id", orderId.emptyToNA())
            .put("order_second_id", orderSecondId.emptyToNA())
        SensorsManager.track("OrderToLiveLottery", jsonObject)
    }

    /**
     * 申请退换货
     */
    fun applyRefund(
        baseActivity: BaseActivity,
        buy_type: String?, refund_type: String?, order_id: String?, ancestorOrderId: String?
    ) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        // order_id is filled from ancestorOrderId and order_second_id from the order_id argument,
        // which keeps the same parent/child mapping as the other order events.
        jsonObject.put("buy_type", buy_type.emptyToNA())
            .put("order_id", ancestorOrderId.emptyToNA())
            .put("order_second_id", order_id.emptyToNA())
            .put("refund_type", refund_type.emptyToNA())

        SensorsManager.track("ApplyRefund", jsonObject)
    }

    /**
     * 优惠券页面点击
     */
    fun couponPageClick(baseActivity: BaseActivity, tab_name: String) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        jsonObject.put("tab_name", tab_name)
        SensorsManager.track("CouponPageClick", jsonObject)
    }


    /**
     * 优惠券兑换
     */
    fun discountConvert(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        // Sends only the common properties with no extra keys. The other argument-less events down
        // to presentCardUseHistory follow the same pattern.
        SensorsManager.track("DiscountConvert", jsonObject)
    }


    /**
     * 使用历史
     */
    fun discountHistory(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("DiscountHistory", jsonObject)
    }


    /**
     * 使用历史 跳转到具体使用了历史页面
     */
    fun discountClick(
        baseActivity: BaseActivity,
        activity_id: List<String>?,
        activity_type: String?
    ) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        // The whole list, or null, is handed to emptyToNA, so activity_id is built from the list
        // as a whole.
        jsonObject.put("activity_id", activity_id.emptyToNA())
        jsonObject.put("activity_type", activity_type.emptyToNA())
        SensorsManager.track("DiscountClick", jsonObject)
    }

    /**
     * 日优-历史优惠
     */
    fun benefitHistory(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("BenefitHistory", jsonObject)
    }

    /**
     * 赠送记录按钮点击
     */
    fun givePresentCardHistory(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("GivePresentCardHistory", jsonObject)
    }

    /**
     * 绑定礼品卡按钮点击
     */
    fun BindPresentCard(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("BindPresentCard", jsonObject)
    }

    /**
     * 赠送礼品卡按钮点击
     */
    fun givePresentCard(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("GivePresentCard", jsonObject)
    }

    /**
     * 询问通知按钮点击
     */
    fun presentCardNotice(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("PresentCardNotice", jsonObject)
    }

    /**
     * 使用记录按钮点击
     */
    fun presentCardUseHistory(baseActivity: BaseActivity) {
        val jsonObject = baseActivity.getCommonTrackProperties()
        SensorsManager.track("PresentCardUseHistory", jsonObject)
    }

    fun trackGoodsDetailEntry(activity: BaseActivity, buttonName: String) {
        val jsonObject = activity.getCommonTrackProperties()
        jsonObject.put("button_name", buttonName)

        // The same JSON is also written to CLog.e under a tag that names the event, here and in
        // the other methods that log.
        SensorsManager.track("CommodityDetailClick", jsonObject)
        CLog.e("trackGoodsDetailEntry CommodityDetailClick", jsonObject.toString())
    }

    fun trackGoodsDetailCommon(
        activity: Context, evenName: String?,
        goodsInfo: GoodsItemInfo?, termtermId: String?, buyPlace: String?, brandId: String?
    ) {

        // Properties come from whichever host type the Context is. For any other Context,
        // jsonObject is null and the whole apply block is skipped, including the track call.
        val jsonObject: JSONObject? = if (activity is BaseFragment) {
            activity.getCommonTrackProperties()
        } else if (activity is BaseActivity) {
            activity.getCommonTrackProperties()
        } else {
            null
        }
        jsonObject?.apply {
            // buy_type comes from getGoodsPurchase, so it holds either a purchase-mode name or a
            // mode type code, depending on whether the goods has a selected purchase type.
            put("buy_type", getGoodsPurchase(goodsInfo).emptyToNA())
            put("brand_id", brandId.emptyToNA())
            put("sku_id", goodsInfo?.leFoxID.emptyToNA())
            // activity_id is a list of coupon activity ids. It is ["N/A"] when there are no
            // coupons, and it is not passed through emptyToNA.
            put("activity_id", getGoodsActivityIds(goodsInfo?.merchantCouponList))
            put("commodity_number", goodsInfo?.quantity.emptyToNA())
            put("termterm_id", termtermId.emptyToNA())
            put("buy_place", buyPlace.emptyToNA())
            // The event name is supplied by the caller and may be null.
            SensorsManager.track(evenName, this)
            CLog.e("trackGoodsDetailCommon $evenName", jsonObject.toString())
        }
    }

    fun trackCartEntryClick(activity: BaseActivity) {
        val jsonObject = activity.getCommonTrackProperties()
        SensorsManager.track("ShoppingCartClick", jsonObject)
        CLog.e("trackCartEntryClick ShoppingCartClick", jsonObject.toString())
    }

    fun trackSubmitOrder(
        activity: BaseActivity,
        createResp: CreateOrderResp?,
        confirmReq: OrderConfirmReq?,
        merchantListResp: List<MerchantInfo>?
    ) {
        // is_success is 1 only when the response head reports success. A null response or a null
        // head counts as failure and gives 0.
        val resultCode = if (createResp?.responseHead?.isSuccess == true) {
            1
        } else 0
        // fail_reason is empty on success. Otherwise it is the result message converted with
        // toString.
        val failReason =
            if (createResp?.responseHead?.isSuccess == true) "" else createResp?.responseHead?.resultMessage.toString()
        val orderId = createResp?.orderID.toString()
        //是否开发票
        var isIssueInvoice = 0
        // Any merchant whose invoice company is non-empty marks the order as invoiced. Once the
        // flag is set, it is never reset.
        confirmReq?.merchantList?.forEach {
            if (it?.orderInfo?.invoice?.company.isNullOrEmpty().not()) {
                isIssueInvoice = 1
            }
        }
        //是否使用平台津贴
        var isUsePlatformAllowance = 0
        var count = 0
        // Walks every item of every merchant. Quantities are summed into count, and each item
        // triggers one SubmitOrderDetail event, all of them sent before SubmitOrder below. For
        // example, two merchants with items of quantity 2 and 3 give a count of 5 and send two
        // detail events.
        merchantListResp?.forEach { merchant ->
            merchant.itemList?.forEach {
                count += it.quantity
                var goodsInfoResp: GoodsItemInfo? = null
                // For each item the full merchant list is searched again, and the first goods with
                // the same goodsID wins. If one goodsID appears under two merchants, both detail
                // events describe that first match.
                merchantListResp?.forEach { resp ->
                    if (goodsInfoResp == null) {
                        goodsInfoResp = resp?.itemList?.firstOrNull { goods -> goods?.goodsID == it.goodsID }
                    }
                }
                trackSubmitOrderDetail(activity, orderId, goodsInfoResp)
            }
        }

        confirmReq?.platFormSubsidy?.forEach {
            // A null entry, or an entry that is not selected, leaves the flag at 0. One selected
            // entry with a name other than "-1" sets it to 1.
            if (it?.subsidyName != "-1" && it?.isSelected == true) {
                isUsePlatformAllowance = 1
            }
        }
        val jsonObject = activity.getCommonTrackProperties()
        jsonObject.put("order_id", orderId)
        // The order-level buy_type is derived only from the first item of the first merchant.
        jsonObject.put(
            "buy_type",
            getGoodsPurchase(merchantListResp?.first()?.itemList?.first()).emptyToNA()
        )
        jsonObject.put("is_success", resultCode)
        jsonObject.put("fail_reason", failReason.emptyToNA())
        // The flags and count are Int values that pass through emptyToNA like the string fields
        // do.
        jsonObject.put("is_issue_invoice", isIssueInvoice.emptyToNA())
        jsonObject.put("is_use_platform_allowance", isUsePlatformAllowance.emptyToNA())
        jsonObject.put("commodity_number", count.emptyToNA())
        SensorsManager.track("SubmitOrder", jsonObject)
        CLog.e("trackOrderConfirmSubmit SubmitOrder", jsonObject.toString())
    }

    fun trackSubmitOrderDetail(
        activity: BaseActivity, orderId: String?,
        goodsInfoResp: GoodsItemInfo?
    ) {
        val jsonObject = activity.getCommonTrackProperties()
        // order_id is put as given, without emptyToNA. brand_id, termterm_id and activity_id are
        // read from the goods itself instead of being passed in, as they are in
        // trackGoodsDetailCommon.
        jsonObject.put("order_id", orderId)
        jsonObject.put("buy_type", getGoodsPurchase(goodsInfoResp).emptyToNA())
        jsonObject.put("brand_id", goodsInfoResp?.brandCode.emptyToNA())
        jsonObject.put("sku_id", goodsInfoResp?.leFoxID.emptyToNA())
        jsonObject.put("termterm_id", goodsInfoResp?.termTermID.emptyToNA())
        // The goods' own activityIdList is used here, not the coupon-derived list from
        // getGoodsActivityIds.
        jsonObject.put("activity_id", goodsInfoResp?.activityIdList.emptyToNA())
        jsonObject.put("commodity_number", goodsInfoResp?.quantity.emptyToNA())
        SensorsManager.track("SubmitOrderDetail", jsonObject)
        CLog.e("trackSubmitOrderDetail SubmitOrderDetail", jsonObject.toString())
    }

    fun trackPayOrder(
        activity: BaseActivity,
        orderId: String,
        orderType: String
    ) {
        val jsonObject = activity.getCommonTrackProperties()
        // Both values are non-null parameters and are sent unchanged.
        jsonObject.put("order_id", orderId)
        jsonObject.put("order_type", orderType)
        SensorsManager.track("PayOrder", jsonObject)
        CLog.e("trackPayOrder PayOrder", jsonObject.toString())
    }

    fun trackSettleClick(activity: Context?, totalCount: Int) {
        // A null Context fails both type checks, so nothing is tracked in that case.
        val jsonObject: JSONObject? = if (activity is BaseFragment) {
            activity.getCommonTrackProperties()
        } else if (activity is BaseActivity) {
            activity.getCommonTrackProperties()
        } else {
            null
        }
        jsonObject?.apply {
            put("commodity_number", totalCount.emptyToNA())
            SensorsManager.track("SettleClick", this)
        }
    }

    fun trackSettleDetail(activity: Context, goodsInfo: CartGoodsItem) {
        val jsonObject: JSONObject? = if (activity is BaseFragment) {
            activity.getCommonTrackProperties()
        } else if (activity is BaseActivity) {
            activity.getCommonTrackProperties()
        } else {
            null
        }
        jsonObject?.apply {
            put("termterm_id", goodsInfo.termTermID.emptyToNA())
            // buy_type is put twice on this object. JSONObject.put replaces an existing key, so
            // the event carries the purchaseModeName from the later put.
            put("buy_type", goodsInfo.purchaseType?.purchaseModeType ?: "N/A")
            put("brand_id", goodsInfo.brandCode.emptyToNA())
            put("sku_id", goodsInfo.leFoxID.emptyToNA())
            put("activity_id", goodsInfo.activityID.emptyToNA())
            put("commodity_number", goodsInfo.quantity.emptyToNA())
            // The elvis operator binds more loosely than the call, so "".emptyToNA() is used only
            // when purchaseType or its purchaseModeName is null.
            put("buy_type", goodsInfo.purchaseType?.purchaseModeName ?: "".emptyToNA())
            SensorsManager.track("SettleDetail", this)
        }
    }

    /**
     * Returns ["N/A"] for a null or empty coupon list. Otherwise it returns the activity ids of
     * the coupons whose id is non-empty, in list order. For example, coupons with ids "A", "" and
     * "B" give ["A", "B"], and coupons that all lack an id give an empty list rather than ["N/A"].
     */
    fun getGoodsActivityIds(merchantCouponList: List<Coupon>?): List<String> {
        val activityIds = arrayListOf<String>()
        if (merchantCouponList.isNullOrEmpty()) {
            activityIds.add("N/A")
        } else {
            merchantCouponList.forEach {
                if (it?.activityID.isNullOrEmpty().not()) {
                    activityIds.add(it?.activityID.toString())
                }
            }
        }
        return activityIds
    }

    fun trackOnlineCustomerServiceProductDetailClick(activity: BaseActivity, leFoxID: Long?) {
        val jsonObject = activity.getCommonTrackProperties()
        // The nullable Long sku is handed directly to emptyToNA.
        jsonObject.put("sku_id", leFoxID.emptyToNA())
        SensorsManager.track("OnlineCustomerServiceProductDetailClick", jsonObject)
    }

    fun trackCommoditySizeClick(activity: BaseActivity, para_type: String, leFoxID: Long?) {
        val jsonObject = activity.getTrackProperties()
        jsonObject.put("para_type", para_type.emptyToNA())
        jsonObject.put("sku_id", leFoxID.emptyToNA())
        SensorsManager.track("CommoditySizeClick", jsonObject)
    }

    /**
     * Returns an empty string for null goods. If the selected purchaseType has a blank mode type,
     * it falls back to the mode type, not the name, of the first purchaseTypeList entry. Otherwise
     * it returns the name of the list entry whose mode type matches the selected one, or an empty
     * string if none matches. For example, selected type "A" with list entries (B, x) and (A, y)
     * returns "y".
     */
    fun getGoodsPurchase(goodsInfo: GoodsItemInfo?): String {
        if (goodsInfo == null) return ""
        return if (goodsInfo.purchaseType?.purchaseModeType.isNullOrBlank()) {
            goodsInfo.purchaseTypeList?.first()?.purchaseModeType ?: ""
        } else {
            // The match compares mode types only, so when several entries share a type, the first
            // one in the list supplies the name.
            goodsInfo.purchaseTypeList?.find { it?.purchaseModeType == goodsInfo.purchaseType?.purchaseModeType }?.purchaseModeName ?: ""
        }
    }

    fun trackGoodsGift(activity: BaseActivity, evenName: String, skuId: String) {
        val jsonObject = activity.getCommonTrackProperties()
        // The event name comes from the caller, so one helper serves several gift events that
        // share the sku_id payload.
        jsonObject.put("sku_id", skuId.emptyToNA())
        SensorsManager.track(evenName, jsonObject)
        CLog.e("trackGoodsGift $evenName", jsonObject.toString())
    }

    fun trackBankProfitClick(activity: BaseActivity, orderId: String, orderType: String, resourceName: String) {
        val jsonObject = activity.getCommonTrackProperties()
        // All three string values pass through emptyToNA, even though the parameters are non-null.
        jsonObject.put("order_id", orderId.emptyToNA())
        jsonObject.put("order_type", orderType.emptyToNA())
        jsonObject.put("resource_name", resourceName.emptyToNA())
        SensorsManager.track("BankProfitClick", jsonObject)
        CLog.e("trackBankProfitClick", jsonObject.toString())
    }

    /**
     *商品点击：购物车
     */
    fun trackCartCommodityClick(activity: BaseFragment, sku_id:Long?,brand_id:String?){
        // The host is a fragment here, and sku_id arrives as a nullable Long.
        val jsonObject = activity.getCommonTrackProperties()
        jsonObject.put("sku_id", sku_id.emptyToNA())
        jsonObject.put("brand_id", brand_id.emptyToNA())


        SensorsManager.track("CartCommodityClick", jsonObject)
    }
    /**
     *商品点击：订单提交
     */
    fun orderCommodityClick(activity: BaseActivity,brandId:String?,skuId:String?){
        // The host is an activity here, and the sku arrives as a String rather than the Long used
        // by the cart variant.
        val jsonObject = activity.getCommonTrackProperties()
        jsonObject.put("brand_id", brandId.emptyToNA())
        jsonObject.put("sku_id", skuId.emptyToNA())


        SensorsManager.track("OrderCommodityClick", jsonObject)
    }
    /**
     * 增值券入口曝光
     */
    fun trackCartEventCouponEntranceExposure(activity: BaseFragment) {
        // The coupon entrance exposure and click events both send only the fragment's common
        // properties.
        val jsonObject = activity.getCommonTrackProperties()
        SensorsManager.track("CartEventCouponEntranceExposure", jsonObject)
    }

    fun trackCartEventCouponEntranceClick(activity: BaseFragment) {
        val jsonObject = activity.getCommonTrackProperties()
        SensorsManager.track("CartEventCouponEntranceClick", jsonObject)
    }

    fun trackDiscountExposure(activity: Context?,activityId:List<String>) {
        // Chooses the property source by host type as in trackSettleClick. Nothing is sent for a
        // null Context or any other Context.
        val jsonObject: JSONObject? = if (activity is BaseFragment) {
            activity.getCommonTrackProperties()
        } else if (activity is BaseActivity) {
            activity.getCommonTrackProperties()
        } else {
            null
        }
        jsonObject?.apply {
            put("activity_id", activityId.emptyToNA())
            SensorsManager.track("DiscountExposure", this)
        }
    }
    fun trackActivityCommodityExposure(activity: BaseActivity,activityId:String?,position_number:Int,brand_id:String?,sku_id:String?) {
        val jsonObject: JSONObject? = activity.getCommonTrackProperties()
        jsonObject?.apply {
            // activity_id is sent as a one-element list holding the emptyToNA form of the id.
            // sku_id and brand_id are put without emptyToNA, and org.json removes a key whose
            // value is null, so a null sku or brand leaves that key out.
            put("activity_id", arrayListOf(activityId.emptyToNA()))
            put("position_number", position_number)
            put("sku_id", sku_id)
            put("brand_id", brand_id)

            SensorsManager.track("ActivityCommodityExposure", this)
        }
    }

    fun trackActivityCommodityClick(activity: BaseActivity,activityId:String?,position_number:Int,brand_id:String?,sku_id:String?) {
        // Builds the same payload as the exposure event above and sends it under the click event
        // name.
        val jsonObject: JSONObject? = activity.getCommonTrackProperties()
        jsonObject?.apply {
            put("activity_id", arrayListOf(activityId.emptyToNA()))
            put("position_number", position_number)
            put("sku_id", sku_id)
            put("brand_id", brand_id)
            SensorsManager.track("ActivityCommodityClick", this)
        }
    }

    fun trackPushSetExposure(activity: BaseActivity, panelName: String) {
        val jsonObject = activity.getCommonTrackProperties()
        // panel_name is put without emptyToNA, whereas button_name in the next method goes through
        // it.
        jsonObject.put("panel_name", panelName)
        SensorsManager.track("PushSetExposure", jsonObject)
        CLog.e("trackPushSetExposure PushSetExposure", jsonObject.toString())
    }

    fun trackPushSetAllowClick(activity: BaseActivity, buttonName: String?) {
        val jsonObject = activity.getCommonTrackProperties()
        jsonObject.put("button_name", buttonName.emptyToNA())
        SensorsManager.track("PushSetAllowClick", jsonObject)
        CLog.e("trackPushSetAllowClick PushSetAllowClick", jsonObject.toString())
    }

    /**
     * Order fields shared by the order-detail events: ancestorOrderId as order_id, orderId as
     * order_second_id, and the order's buy type.
     */
    private fun orderDetailProperties(baseActivity: BaseActivity, orderItem: OrderDetailResp?): JSONObject {
        val jsonObject = baseActivity.getCommonTrackProperties()
        jsonObject.put("order_id", orderItem?.ancestorOrderId.emptyToNA())
            .put("order_second_id", orderItem?.orderId.emptyToNA())
            .put("buy_type", orderItem?.buyType.emptyToNA())
        return jsonObject
    }

    /**
     * 复制订单号（订单详情）
     */
    fun copyOrderNumber(baseActivity: BaseActivity, orderItem: OrderDetailResp?, buttonName: String?) {
        // Adds button_name on top of the shared order-detail fields.
        val jsonObject = orderDetailProperties(baseActivity, orderItem)
        jsonObject.put("button_name", buttonName.emptyToNA())
        SensorsManager.track("CopyOrderNumber", jsonObject)
    }

    /**
     * 订单详情积分（百花）入口点击
     */
    fun clickOrderCultivate(baseActivity: BaseActivity, orderItem: OrderDetailResp?, buttonName: String?) {
        val jsonObject = orderDetailProperties(baseActivity, orderItem)
        jsonObject.put("button_name", buttonName.emptyToNA())
        SensorsManager.track("ClickOrderCultivate", jsonObject)
    }

    /**
     * 订单详情商家客服（商家微信号）点击
     */
    fun clickShopServer(baseActivity: BaseActivity, orderItem: OrderDetailResp?) {
        val jsonObject = orderDetailProperties(baseActivity, orderItem)
        // merchant_id comes from the same order object that supplies the shared fields.
        jsonObject.put("merchant_id", orderItem?.merchantId.emptyToNA())
        SensorsManager.track("ClickShopServer", jsonObject)
    }

    /**
     * 确认收货（订单详情）
     */
    fun receiveGoods(baseActivity: BaseActivity, orderItem: OrderDetailResp?) {
        // Sends the shared order-detail fields alone, with no extra keys.
        SensorsManager.track("ReceiveGoods", orderDetailProperties(baseActivity, orderItem))
    }

    /**
     * 申请售后按钮点击（订单详情）
     */
    fun trackRefundClick(baseActivity: BaseActivity, orderItem: OrderDetailResp?) {
        // Carries the same shared fields as ReceiveGoods, only under a different event name.
        SensorsManager.track("RefundClick", orderDetailProperties(baseActivity, orderItem))
    }

    /**
     * 去抽奖（订单详情）
     */
    fun drawLottery(baseActivity: BaseActivity, orderItem: OrderDetailResp?, pageName: String?) {
        val jsonObject = orderDetailProperties(baseActivity, orderItem)
        // page_name is taken from the caller, not from the order.
        jsonObject.put("page_name", pageName.emptyToNA())
        SensorsManager.track("DrawLottery", jsonObject)
    }

    /**
     * 进店（订单详情）
     */
    fun clickShop(baseActivity: BaseActivity, orderItem: OrderDetailResp?, buy_type: String?) {
        val jsonObject = orderDetailProperties(baseActivity, orderItem)
        // The buy_type argument replaces the order's own buyType that orderDetailProperties put,
        // because JSONObject.put overwrites an existing key.
        jsonObject.put("buy_type", buy_type.emptyToNA())
            .put("merchant_id", orderItem?.merchantId.emptyToNA())
        SensorsManager.track("ClickShop", jsonObject)
    }

}
