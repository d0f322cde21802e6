/*
 * Holds the order flow's state for checkout, gift-card payment, order list and detail, logistics
 * and after-sale actions as MutableLiveData fields for screens to observe. Most request methods
 * pass a block to initiateRequest with loadState, call OrderRepository through mRepository and
 * publish the result by setting a LiveData value; several others return a fresh LiveData on each
 * call instead. Checkout data flows from a ConfirmOrderResp through updateMerchantList and
 * updateOrderConfirmReq, which update the shared mOrderConfirmReq in place and build the merchant
 * lists the screen shows and submits. Per-merchant choices and per-purchase-type address and
 * created status live in maps, several keyed by mCurrPurchaseType, so that type must be set before
 * those maps are written or read.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.base.bean.ExternalCredentialsResp
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardBalanceResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayResp
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.order.bean.ConfirmOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderReq
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartInfo
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartListItem
import com.obmetia.cdflehu.deal.module.order.bean.IntegralItem
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceInfo
import com.obmetia.cdflehu.deal.module.order.bean.MerchantCouponEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.bean.MerchantIntegralEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderAmountResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsSectionEntity
import com.obmetia.cdflehu.deal.module.order.bean.OrderInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderListReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderListResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsTrackItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderMergePayReq
import com.obmetia.cdflehu.deal.module.order.bean.PurchaseTypeItem
import com.obmetia.cdflehu.deal.module.order.repository.OrderRepository
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel

/**
 * Each map field is updated by changing its current map and setting it back on the LiveData, so
 * observers fire while the same map instance is kept; no map is cleared here, so entries written
 * under earlier purchase types remain.
 */
class OrderViewModel : BaseViewModel<OrderRepository>() {

    //是否注册北京互通
    var mIsRegisterBeijing: MutableLiveData<ExternalCredentialsResp> =
        MutableLiveData<ExternalCredentialsResp>()

    //礼品卡号码
    var mGiftCardMobileNo: MutableLiveData<String> = MutableLiveData<String>()

    //礼品卡返回的余额
    var mGiftCardBalance: MutableLiveData<GiftCardBalanceResp> =
        MutableLiveData<GiftCardBalanceResp>()

    //默认地址信息
    var mCurrAddress: MutableLiveData<AddressItem> =
        MutableLiveData<AddressItem>()

    //地址列表
    var addressList: MutableLiveData<List<AddressItem>> =
        MutableLiveData<List<AddressItem>>()

    //创建订单或者立即购买请求
    var mOrderConfirmReq: MutableLiveData<OrderConfirmReq> =
        MutableLiveData<OrderConfirmReq>()

    //确认下单返回的信息
    var mConfirmOrderInfo: MutableLiveData<ConfirmOrderResp> =
        MutableLiveData<ConfirmOrderResp>()

    //平台促销活动信息
    var mPlatformPromotionList: MutableLiveData<List<PromotionItem>> =
        MutableLiveData<List<PromotionItem>>()

    //礼品卡信息
    var mGiftCardInfo: MutableLiveData<GiftCartInfo> =
        MutableLiveData<GiftCartInfo>()

    //礼品卡信息列表
    var mGiftCardDialogList: MutableLiveData<List<GiftCartListItem>> =
        MutableLiveData<List<GiftCartListItem>>()

    //当前订单聚水信息
    var mPurchaseTypeList: MutableLiveData<List<PurchaseTypeItem>> =
        MutableLiveData<List<PurchaseTypeItem>>()

    //当前选中的聚水类型
    var mCurrPurchaseType: MutableLiveData<PurchaseTypeItem> =
        MutableLiveData<PurchaseTypeItem>()

    //最外层原始商户集合，不做重组（包括仅显示列表）
    var mMerchantList: MutableLiveData<List<MerchantInfo>> =
        MutableLiveData<List<MerchantInfo>>()

    //重组后的最外层商户集合（用于界面展示）
    var mReduceMerchantList: MutableLiveData<List<OrderCartMerchantItem>> =
        MutableLiveData<List<OrderCartMerchantItem>>()

    //创建订单集合List<OrderCartMerchantItem>，不需要重组
    var mCreateMerchantList: MutableLiveData<List<OrderCartMerchantItem>> =
        MutableLiveData<List<OrderCartMerchantItem>>()

    //重组后的多个订单集合数据
    var mMultiMerchantList: MutableLiveData<List<OrderCartMerchantItem>> =
        MutableLiveData<List<OrderCartMerchantItem>>()

    //根据订单请求集合拿到订单集合数据
    var mCreateOrderInfo: MutableLiveData<CreateOrderResp> =
        MutableLiveData<CreateOrderResp>()

    //礼品卡预支付信息
    var mGiftCardPrePayResp: MutableLiveData<GiftCardPrePayResp> =
        MutableLiveData<GiftCardPrePayResp>()

    //礼品卡预支付确认后的数据
    var mGiftCardConfirmPayResp: MutableLiveData<GiftCardPayResp> =
        MutableLiveData<GiftCardPayResp>()

    //全部、待支付、待发货、待收货、带评价、售后等订单列表
    var mOrderListResp: MutableLiveData<OrderListResp> =
        MutableLiveData<OrderListResp>()

    //订单详情
    var mOrderDetailResp: MutableLiveData<OrderDetailResp> =
        MutableLiveData<OrderDetailResp>()

    //物流详情
    var mOrderLogisticsTrackList: MutableLiveData<List<OrderLogisticsTrackItem>> =
        MutableLiveData<List<OrderLogisticsTrackItem>>()

    //每个商户的发票信息
    var mMerchantInvoiceMap: MutableLiveData<MutableMap<String, InvoiceEditInfo>> =
        MutableLiveData<MutableMap<String, InvoiceEditInfo>>()

    //每个商户的优惠券信息
    var mMerchantCouponMap: MutableLiveData<MutableMap<String, Coupon?>> =
        MutableLiveData<MutableMap<String, Coupon?>>()

    //每个商户的积分信息
    var mMerchantIntegralMap: MutableLiveData<MutableMap<String, IntegralItem?>> =
        MutableLiveData<MutableMap<String, IntegralItem?>>()

    //每个商户的赠品信息
    var mMerchantGiftMap: MutableLiveData<MutableMap<String, List<OrderCartItem>?>> =
        MutableLiveData<MutableMap<String, List<OrderCartItem>?>>()

    //每个商户的备注信息
    var mMerchantRemarkMap: MutableLiveData<MutableMap<String, String?>> =
        MutableLiveData<MutableMap<String, String?>>()

    //每个聚水类型的收货地址
    var mPurchaseAddressMap: MutableLiveData<MutableMap<String, AddressItem?>> =
        MutableLiveData<MutableMap<String, AddressItem?>>()

    //每个聚水类型的订单是否已创建
    var mPurchaseOrderStatusMap: MutableLiveData<MutableMap<String?, Boolean?>> =
        MutableLiveData<MutableMap<String?, Boolean?>>()

    //注册北京互通
    fun getExternalCredentials(target: String, type: String) {
        // Publishes the repository response directly; target and type are forwarded unchanged, and
        // the string argument is the request tag handed to initiateRequest.
        initiateRequest({
            mIsRegisterBeijing.value = mRepository.getExternalCredentials(
                ExternalCredentialsReq(
                    target, type
                )
            )
        }, loadState, "getExternalCredentials")
    }

    /**
     * 获取礼品卡号
     */
    fun getPrepaidCardMobileNo() {
        initiateRequest({
            // Only the mobileNo field is kept; a null response publishes null through the safe
            // call.
            mGiftCardMobileNo.value = mRepository.getPrepaidCardAccount()?.mobileNo
        }, loadState, "getPrepaidCardAccount")
    }

    /**
     * 发送请求，查询礼品卡余额
     */
    fun getGiftBalanceInfo(mobileNo: String) {
        initiateRequest({
            val data = mRepository.getUserCardBalance(GiftCardListReq(mobileNo))
            // Publishes only for a non-null response whose remainAmount is not empty; a null
            // remainAmount also passes, because isEmpty() then yields null, which is not true.
            // When the check fails nothing is published, so observers keep the earlier balance.
            if (data != null && data.remainAmount?.isEmpty() != true) {
                // The second argument is true here; updateOrderConfirmReq later reads isUseBalance
                // from this value to preselect the gift-card option.
                mGiftCardBalance.value =
                    GiftCardBalanceResp(data.remainAmount.toString(), true)
            }
        }, loadState, "getUserCardBalance")
    }

    /**
     * 拿到默认地址
     */
    fun getDefaultAddress(merchantIds: List<String>, isUseNewRequest: Boolean = true) {
        initiateRequest({
            // getDefaultAddressRequest receives the flag first and the merchant ids second, the
            // reverse of this method's parameter order.
            getDefaultAddressRequest(isUseNewRequest, merchantIds)
        }, loadState)
    }

    /**
     * 结算页面展示信息
     */
    fun confirmOrder(orderConfirmReq: OrderConfirmReq) {
        initiateRequest({
            // Delegates to confirmOrderLive with the same request; nothing is published directly
            // in this method.
            confirmOrderLive(orderConfirmReq)
        }, loadState)
    }

    /**
     * 更新之前展示的的数据
     */
    fun updateMerchantList(confirmOrderResp: ConfirmOrderResp) {
        val merchantList = confirmOrderResp.merchantList
        val activityIDList = confirmOrderResp.activityID
        // Goods are rewritten only when the response carries a non-empty activityID map, keyed by
        // goodsID, and a merchant list; otherwise the list is published unchanged.
        if ((activityIDList?.size ?: 0) > 0 && merchantList != null) {
            merchantList.forEach { merchantItem ->
                merchantItem?.itemList?.forEach { goods ->
                    // 将goods.activityIdList替换为activityID中该商品对应的值
                    if (activityIDList?.containsKey(goods?.goodsID) == true) {
                        // return@forEach leaves only the innermost loop's current goods, so a key
                        // mapped to null leaves that goods' activityIdList untouched and moves on
                        // to the next goods.
                        val list = activityIDList[goods?.goodsID] ?: return@forEach
                        goods?.activityIdList = list
                    }
                }
            }
        }
        // Runs in every case, so a response without a merchant list publishes null. Goods are
        // changed in place, so the published list holds the same objects as confirmOrderResp.
        mMerchantList.value = merchantList
    }

    /**
     * 更新创建订单请求参数：聚水类型、礼品卡、平台补贴、优惠券、积分、赠品、备注
     */
    fun updateOrderConfirmReq(confirmOrderResp: ConfirmOrderResp) {
        // Purchase type is handled first because the gift map keys and the final
        // reduceMerchantList call both read mCurrPurchaseType.
        val purchaseTypeList = confirmOrderResp.purchaseTypeList
        if (purchaseTypeList != null) {
            mPurchaseTypeList.value = purchaseTypeList
            if (purchaseTypeList.size > 0) {
                //选中已勾选的聚水
                purchaseTypeList.find { it?.isSelected == true }?.let {
                    // The first type flagged isSelected becomes current and its id is written into
                    // the pending request; with no flagged type, the previous current type and
                    // request id stay.
                    mCurrPurchaseType.value = it
                    mOrderConfirmReq.value?.purchaseTypeID = it.purchaseTypeID
                }
            }
            // Passing null merges every purchase type's goods per merchant, giving the combined
            // view published as mMultiMerchantList.
            val list = reduceMerchantList(purchaseTypeList, null)
            mMultiMerchantList.value = list
        }
        //礼品卡选项列表
        val tempGiftCardList = mutableListOf<GiftCartListItem>()
        // Defaults to using the gift card when no balance has been published; the two options
        // built below always carry opposite selected flags, so exactly one is selected.
        val isSelected = mGiftCardBalance.value?.isUseBalance ?: true
        tempGiftCardList.add(
            GiftCartListItem(
                mGiftCardInfo.value?.giftCardAmount, isSelected
            )
        )
        tempGiftCardList.add(
            GiftCartListItem("不使用礼品卡", !isSelected)
        )
        mGiftCardDialogList.value = tempGiftCardList

        // When orderModify is null or empty, the request's platform subsidy and coupon lists are
        // replaced by the entries the response marks selected; otherwise the request keeps its
        // current lists.
        if (confirmOrderResp.orderModify.isNullOrEmpty()){
            mOrderConfirmReq.value?.platFormSubsidy = confirmOrderResp.platFormSubsidy?.filter { it?.isSelected == true }
            mOrderConfirmReq.value?.platformCouponList = confirmOrderResp.platformCouponList?.filter { it?.isSelected == true }
        }

        // Both lists collect the same request merchant objects, so changes made to an entry
        // through one list show up in the other.
        val tempMerchantList = mutableListOf<OrderCartMerchantItem>()
        val tempCreateMerchantList = mutableListOf<OrderCartMerchantItem>()
        // Only response merchants whose merchantID matches a merchant in the pending request are
        // carried over; unmatched ones are dropped, and the matching request entries are updated
        // in place.
        confirmOrderResp.merchantList?.forEach { merchantItem ->
            mOrderConfirmReq.value?.merchantList?.find {
                it?.merchantID == merchantItem?.merchantID
            }?.let {
                // The goods list is rebuilt from the response even when orderModify is set, while
                // coupons, points, order info, remark and gifts below are copied only when it is
                // empty.
                val goodsItemList = reduceItemList(merchantItem?.itemList)
                it.itemList = goodsItemList
                if (confirmOrderResp.orderModify.isNullOrEmpty()) {
                    it.merchantCouponList = merchantItem?.merchantCouponList?.filter { it?.isSelected == true }
                    it.merchantIntegralList = merchantItem?.merchantIntegralList?.filter { it?.isSelected == true }
                    it.orderInfo = merchantItem?.orderInfo
                    //备注
                    if (!TextUtils.isEmpty(merchantItem?.orderInfo?.remark)) {
                        // A non-empty remark from the response is also stored in the remark map,
                        // so getPurchaseIdRemark returns it later.
                        updateRemarkMap(
                            merchantItem?.merchantID,
                            merchantItem?.orderInfo?.remark
                        )
                    }
                    val reduceItemList = mutableListOf<OrderCartItem>()
                    //赠品
                    val selectedGiftList = mutableListOf<GiftItem>()
                    // Selected gifts are gathered across all gift groups of this merchant.
                    merchantItem?.merchantGiftList?.forEach { giftFirstItem ->
                        giftFirstItem?.giftList?.forEach { giftItem ->
                            if (giftItem?.isSelected == true) {
                                selectedGiftList.add(giftItem)
                            }
                        }
                    }
                    if (selectedGiftList.isNotEmpty()) {
                        // Every gift line takes the purchase type of the merchant's first goods.
                        val purchaseType = merchantItem?.itemList?.first()?.purchaseType
                        selectedGiftList.forEach { giftItem ->
                            var quantity = giftItem.giftCount
                            // A gift count of zero is sent as quantity 1.
                            if (quantity == 0) quantity =
                                1

                            // The flag that reduceItemList sets to false is true for gift lines,
                            // and the gift key id is passed as an extra argument.
                            reduceItemList.add(
                                OrderCartItem(
                                    giftItem.giftID, giftItem.leFoxID,
                                    purchaseType, quantity,
                                    giftItem.giftPrice, true,
                                    giftItem.giftKeyID
                                )
                            )
                            // Called once per gift with a copy of the list built so far, so after
                            // the loop the map holds every gift of this merchant under
                            // merchantID_purchaseTypeID; for example, two gifts end as one entry
                            // holding both.
                            updateGiftMap(it.merchantID, reduceItemList.toMutableList())
                        }
                        //添加除赠品外的其它商品
                        reduceItemList.addAll(goodsItemList)
                        // The submitted list puts gifts first and goods after, e.g. [gift1,
                        // goodsA, goodsB]; with no selected gifts, itemList stays the goods-only
                        // list.
                        it.itemList = reduceItemList
                    }
                }
                tempMerchantList.add(it)
                tempCreateMerchantList.add(it)
            }
        }
        // Published before the merge below; its elements are shared with tempMerchantList, so
        // goods that reduceMerchantList appends to an existing merchant's itemList also appear
        // here.
        mCreateMerchantList.value = tempCreateMerchantList
        purchaseTypeList?.also {
            // Merges goods of the other purchase types into the current type's merchants;
            // tempMerchantList itself is extended and returned.
            val reduceMerchantList = reduceMerchantList(it, tempMerchantList)
            mReduceMerchantList.value = reduceMerchantList
        }
    }

    /**
     * 将原始数加工处理
     * @param purchaseTypeList List<PurchaseTypeItem>   原始集合
     * @param rawMerchantList List<OrderCartMerchantItem> 已经创建过订单的集合
     * @return List<OrderCartMerchantItem>
     */
    fun reduceMerchantList(
        purchaseTypeList: List<PurchaseTypeItem?>,
        rawMerchantList: MutableList<OrderCartMerchantItem>?
    ): List<OrderCartMerchantItem> {
        // With rawMerchantList null, the result starts empty and every purchase type is merged;
        // with a list given, that list becomes the result and is changed in place.
        var resultMerchantList = mutableListOf<OrderCartMerchantItem>()
        var tempPurchaseTypeList: List<PurchaseTypeItem?> = purchaseTypeList
        rawMerchantList?.also {
            //排除已创建订单的类型列表
            tempPurchaseTypeList =
                purchaseTypeList.filter { it?.purchaseTypeID != mCurrPurchaseType.value?.purchaseTypeID }
            // The current purchase type is excluded because its merchants are already in
            // rawMerchantList.
            resultMerchantList = it
        }
        // Goods are grouped by merchantID across purchase types. Example: type A has m1 [g1], type
        // B has m1 [g2] and m2 [g3]; with no raw list the result is m1 [g1, g2] and m2 [g3]. With
        // raw list [m1] and A current, only B is merged, so m1 gains g2 and m2 is added.
        tempPurchaseTypeList.forEach { purchaseTypeItem ->
            purchaseTypeItem?.merchantGoods?.forEach { merchantItem ->
                val tempGoodsItemList = merchantItem?.merchantGoods as MutableList<OrderCartItem>?
                if (tempGoodsItemList != null && tempGoodsItemList.isNotEmpty()) {
                    // Merchants with a null or empty goods list are skipped; the first result
                    // entry with the same merchantID receives the goods.
                    val resultMerchant =
                        resultMerchantList.find { it.merchantID == merchantItem?.merchantID }
                    if (resultMerchant != null) {
                        // addAll changes the existing entry's list in place; if that entry's
                        // itemList is null, the goods are dropped.
                        resultMerchant.itemList?.addAll(tempGoodsItemList)
                    } else {
                        // A new entry reuses this purchase type's goods list as its itemList, so
                        // goods merged later for the same merchant are appended to that list too;
                        // the other list arguments start empty and orderInfo is a fresh OrderInfo.
                        resultMerchantList.add(
                            OrderCartMerchantItem(
                                tempGoodsItemList,
                                emptyList(),
                                emptyList(),
                                merchantItem?.merchantID,
                                OrderInfo(),
                                emptyList()
                            )
                        )
                    }
                }
            }
        }
        return resultMerchantList
    }

    /**
     * 精简创建订单
     */
    fun reduceItemList(list: List<GoodsItemInfo>?): MutableList<OrderCartItem> {
        // Maps each goods to an OrderCartItem with id, leFoxID, purchase type, quantity, price and
        // the flag false; a null input yields an empty mutable list, which callers extend.
        val tempList = mutableListOf<OrderCartItem>()
        list?.forEach {
            tempList.add(
                OrderCartItem(
                    it.goodsID,
                    it.leFoxID,
                    it.purchaseType, it.quantity,
                    it.price, false
                )
            )
        }
        return tempList
    }

    /**
     * 创建订单
     */
    fun createOrder(createReq: CreateOrderReq, activity: BaseActivity) {
        initiateRequest({
            // The tracking call after the branch runs for every response, successful or not, with
            // the response, the current request and the raw merchant list.
            val data = mRepository.createOrder(createReq)
            // mCreateOrderInfo is set only when responseHead reports success; a failed or null
            // response leaves the previous value, so observers get no update.
            val isSuccess = data?.responseHead?.isSuccess == true
            if (isSuccess && data != null) {
                mCreateOrderInfo.value = data
            }
            //埋点:提交订单
            DealTrack.trackSubmitOrder(activity, data, mOrderConfirmReq.value, mMerchantList.value)
        }, loadState, "createOrder")
    }

    /**
     * 获取礼品卡预支付信息
     */

    fun getGiftCardPrePay(
        credential: String,
        giftCardAmount: String,
        orderID: String
    ) {
        initiateRequest({
            // Credential, amount and order id are sent as given, and the whole response is
            // published.
            mGiftCardPrePayResp.value = mRepository.getGiftCardPrePay(
                GiftCardPrePayReq(
                    credential, giftCardAmount, orderID
                )
            )
        }, loadState)
    }

    /**
     * 获取礼品卡预支付确认后的数据
     */
    fun getGiftCardConfirmPay(
        credential: String,
        giftCardAmount: String,
        orderID: String,
        verificationCode: String
    ) {
        initiateRequest({
            // Sends the same three values as getGiftCardPrePay plus the verification code,
            // publishing the response to mGiftCardConfirmPayResp.
            mGiftCardConfirmPayResp.value = mRepository.getGiftCardConfirmPay(
                GiftCardPayReq(
                    credential, giftCardAmount, orderID, verificationCode
                )
            )
        }, loadState)
    }

    /**
     * 获取全部、待支付、待发货、待收货、带评价、售后等列表
     */
    fun getOrderList(status: String, page: Int, pageSize: Int) {
        initiateRequest({
            // OrderListReq takes page, pageSize and status in that order, unlike this method's
            // parameters.
            val resp = mRepository.getOrderList(OrderListReq(page, pageSize, status))
            // Each order's goodsList is flattened into goodsList2 before publishing, so observers
            // never receive an order without it.
            resp?.list?.forEach { res ->
                val params = mutableListOf<OrderGoodsSectionEntity>()
                res.goodsList.forEach { entity ->
                    if (entity.subGoodsList?.isNotEmpty() == true) {
                        // Goods with sub-goods become a header entry followed by one entry per
                        // sub-goods; other goods become a single entry. Example: [A with a1, a2;
                        // B] gives [header A, a1, a2, B].
                        params.add(OrderGoodsSectionEntity(true, entity.titleDesc, entity))
                        entity.subGoodsList.forEach { item ->
                            params.add(OrderGoodsSectionEntity(item))
                        }
                    } else {
                        params.add(OrderGoodsSectionEntity(entity))
                    }

                }
                res.goodsList2 = params
            }
            // Published even when resp is null.
            mOrderListResp.value = resp
        }, loadState)
    }

    /**
     * 获取订单详情数据
     */
    fun getOrderDetail(orderId: String) {
        initiateRequest({
            // Applies the same flattening as getOrderList to each entry of detailList.
            val resp = mRepository.getOrderDetail(OrderDetailReq(orderId))
            resp?.detailList?.forEach { res ->
                val params = mutableListOf<OrderGoodsSectionEntity>()
                res.goodsList.forEach { entity ->
                    if (entity.subGoodsList?.isNotEmpty() == true) {
                        // The parent's key is overwritten before it is wrapped as a header, which
                        // changes the entity itself.
                        entity.key = ""//重置key
                        params.add(OrderGoodsSectionEntity(true, entity.titleDesc, entity))
                        entity.subGoodsList.forEach { item ->
                            params.add(OrderGoodsSectionEntity(item))
                        }
                    } else {
                        params.add(OrderGoodsSectionEntity(entity))
                    }

                }
                res.goodsList2 = params
            }
            mOrderDetailResp.value = resp
        }, loadState)
    }

    /**
     * 获取物流轨迹
     */
    fun getOrderLogisticsTrack(orderLogisticsReq: OrderLogisticsReq) {
        initiateRequest({
            // Publishes the repository's track list to the shared field.
            mOrderLogisticsTrackList.value = mRepository.logisticsTrack(orderLogisticsReq)
        }, loadState)
    }

    fun getOrderLogisticsList(orderLogisticsReq: OrderLogisticsReq): MutableLiveData<List<OrderLogisticsListItem>> {
        // A new LiveData is made on each call and not kept by the view model; callers must observe
        // the returned instance, and each call sends its own request.
        val mOrderLogisticsList: MutableLiveData<List<OrderLogisticsListItem>> =
            MutableLiveData<List<OrderLogisticsListItem>>()
        initiateRequest({
            mOrderLogisticsList.value = mRepository.logisticsList(orderLogisticsReq)
        }, loadState)
        return mOrderLogisticsList
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderDetailReq: OrderDetailReq): MutableLiveData<String> {
        // Same per-call LiveData pattern as getOrderLogisticsList, publishing the cancel result
        // string.
        val mOrderCancel: MutableLiveData<String> = MutableLiveData<String>()
        initiateRequest({
            mOrderCancel.value = mRepository.cancelOrder(orderDetailReq)
        }, loadState)
        return mOrderCancel
    }

    /**
     * 删除订单
     */
    fun deleteOrder(orderDetailReq: OrderDetailReq): MutableLiveData<String> {
        // Same per-call pattern, publishing the delete result string.
        val mOrderDelete: MutableLiveData<String> = MutableLiveData<String>()
        initiateRequest({
            mOrderDelete.value = mRepository.deleteOrder(orderDetailReq)
        }, loadState)
        return mOrderDelete
    }

    /**
     * 延迟收货
     */
    fun delayReceive(orderDetailReq: OrderDetailReq): MutableLiveData<OrderDetailResp> {
        val mOrderResp: MutableLiveData<OrderDetailResp> = MutableLiveData<OrderDetailResp>()
        initiateRequest({
            // Unlike the other actions, the result comes from delayReceiveDetail rather than a
            // direct mRepository call.
            mOrderResp.value = delayReceiveDetail(orderDetailReq)
        }, loadState)
        return mOrderResp
    }

    /**
     * 确认收货
     */
    fun confirmReceive(orderDetailReq: OrderDetailReq): MutableLiveData<String> {
        val mOrderReceive: MutableLiveData<String> = MutableLiveData<String>()
        initiateRequest({
            // Same per-call pattern, publishing the confirm-receipt result string.
            mOrderReceive.value = mRepository.confirmReceive(orderDetailReq)
        }, loadState)
        return mOrderReceive
    }

    /**
     * 合并支付——订单金额&礼品卡金额
     */
    fun orderAmount(orderDetailReq: OrderMergePayReq): MutableLiveData<OrderAmountResp> {
        val mOrderAmount: MutableLiveData<OrderAmountResp> = MutableLiveData<OrderAmountResp>()
        initiateRequest({
            // Same per-call pattern, publishing the merged order and gift-card amounts.
            mOrderAmount.value = mRepository.orderAmount(orderDetailReq)
        }, loadState)
        return mOrderAmount
    }

    /**
     * 直播抽奖
     */
    fun checkLiveLottery(req: OrderDrawReq): MutableLiveData<OrderDrawResp> {
        val mOrderDrawResp: MutableLiveData<OrderDrawResp> = MutableLiveData<OrderDrawResp>()
        initiateRequest({
            // Same per-call pattern, publishing the lottery check response.
            mOrderDrawResp.value = mRepository.checkLiveLottery(req)
        }, loadState)
        return mOrderDrawResp
    }

    /**
     * 更新发票信息
     */
    fun updateInvoiceMap(editInfo: InvoiceEditInfo) {
        // Reuses the current map or starts a new one; entries are keyed by merchantID as a string,
        // so a null id is stored under "null", and a later edit for the same merchant replaces the
        // earlier one.
        val mMap: MutableMap<String, InvoiceEditInfo> =
            mMerchantInvoiceMap.value ?: mutableMapOf()
        mMap[editInfo.merchantID.toString()] = editInfo
        // Setting the same map back is what notifies observers; changing it alone would not.
        mMerchantInvoiceMap.value = mMap
    }

    /**
     * 获取该商户的发票
     */
    fun getPurchaseIdInvoice(merchantID: String): InvoiceInfo? {
        // Looked up by merchant only, so one invoice is kept per merchant across purchase types.
        return mMerchantInvoiceMap.value?.get(merchantID)?.invoiceInfo
    }

    /**
     * 更新优惠券信息
     */
    fun updateCouponMap(editInfo: MerchantCouponEditInfo) {
        val mMap: MutableMap<String, Coupon?> = mMerchantCouponMap.value ?: mutableMapOf()
        // The key combines merchant and current purchase type, e.g. merchant m1 with type 2 gives
        // m1_2, so one merchant can hold different coupons per type; with no current type the
        // suffix is null.
        mMap["${editInfo.merchantID}_${mCurrPurchaseType.value?.purchaseTypeID}"] =
            editInfo.merchantCoupon
        mMerchantCouponMap.value = mMap
    }

    /**
     * 更新积分信息
     */
    fun updateIntegralMap(editInfo: MerchantIntegralEditInfo) {
        val mMap: MutableMap<String, IntegralItem?> =
            mMerchantIntegralMap.value ?: mutableMapOf()
        // Uses the same merchant_type key as coupons; a null merchantIntegral is stored as an
        // entry rather than removing the key.
        mMap["${editInfo.merchantID}_${mCurrPurchaseType.value?.purchaseTypeID}"] =
            editInfo.merchantIntegral
        mMerchantIntegralMap.value = mMap
    }

    /**
     * 更新赠品信息
     */
    fun updateGiftMap(merchantID: String?, list: MutableList<OrderCartItem>) {
        val mMap: MutableMap<String, List<OrderCartItem>?> =
            mMerchantGiftMap.value ?: mutableMapOf()
        // Each call replaces the whole gift list for that key.
        mMap["${merchantID}_${mCurrPurchaseType.value?.purchaseTypeID}"] = list
        mMerchantGiftMap.value = mMap
    }

    /**
     * 更新备注信息
     */
    fun updateRemarkMap(merchantID: String?, remark: String?) {
        val mMap: MutableMap<String, String?> =
            mMerchantRemarkMap.value ?: mutableMapOf()
        // Remarks are keyed by merchant only, like invoices.
        mMap[merchantID.toString()] = remark
        mMerchantRemarkMap.value = mMap
    }

    /**
     * 拿到对应商户下的备注信息
     */
    fun getPurchaseIdRemark(merchantID: String): String? {
        // Returns an empty string instead of null when no remark, or a null remark, is stored.
        return mMerchantRemarkMap.value?.get(merchantID) ?: ""
    }

    /**
     * 更新当前地址信息
     */
    fun updatePurchaseAddressMap(addressInfo: AddressItem?) {
        val mMap: MutableMap<String, AddressItem?> =
            mPurchaseAddressMap.value ?: mutableMapOf()
        // Keyed by the current purchase type, so mCurrPurchaseType must be set first; a null
        // address is stored as an entry.
        mMap[mCurrPurchaseType.value?.purchaseTypeID.toString()] = addressInfo
        mPurchaseAddressMap.value = mMap
    }

    /**
     * 拿到对应聚水下的地址
     */
    fun getCurrAddress(currPurchaseID: String): AddressItem? {
        val mMap = mPurchaseAddressMap.value
        // The presence check uses the current purchase type, but the lookup uses currPurchaseID;
        // for example, current type 3 with no entry returns null even if currPurchaseID has one.
        val isContains = mMap != null && mMap.containsKey(mCurrPurchaseType.value?.purchaseTypeID)
        return if (isContains) {
            mMap?.get(currPurchaseID)
        } else {
            null
        }
    }

    /**
     * 更新当前订单状态信息是否已创建
     */
    fun updatePurchaseOrderStatusMap(isCreated: Boolean?) {
        val mMap: MutableMap<String?, Boolean?> =
            mPurchaseOrderStatusMap.value ?: mutableMapOf()
        // A null purchase type id is a valid key here, so writes made before any type is selected
        // land under null.
        mMap[mCurrPurchaseType.value?.purchaseTypeID] = isCreated
        mPurchaseOrderStatusMap.value = mMap
    }

    /**
     * 拿到当前聚水下的订单状态信息是否已创建
     */
    fun getPurchaseOrderStatus(): Boolean? {
        // 获取 MutableLiveData 对象中的当前购买订单的 ID
        val purchaseID = mCurrPurchaseType.value?.purchaseTypeID

        // 获取 MutableLiveData 对象中的购买订单状态的映射集合
        val tempMap = mPurchaseOrderStatusMap.value

        // 判断映射集合中是否包含当前购买订单的 ID
        val isContainsKey = tempMap?.containsKey(purchaseID) ?: false
        // An absent key and a stored null both give false, so callers never receive null despite
        // the nullable return type.
        var isPurchaseOrderCreated = false
        // 如果存在当前购买订单的 ID
        if (isContainsKey) {
            // 从映射集合中获取当前购买订单的状态
            isPurchaseOrderCreated = tempMap?.get(purchaseID) ?: false
        }
        return isPurchaseOrderCreated
    }

    /**
     * 拿到指定聚水下的订单状态信息是否已创建
     */
    fun getPurchaseIdOrderStatus(purchaseTypeID:String): Boolean? {
        // 指定购买订单的 ID
        val purchaseID = purchaseTypeID

        // 获取 MutableLiveData 对象中的购买订单状态的映射集合
        val tempMap = mPurchaseOrderStatusMap.value

        // 判断映射集合中是否包含该购买订单的 ID
        val isContainsKey = tempMap?.containsKey(purchaseID) ?: false
        // Same as getPurchaseOrderStatus but for a given id; since that id is non-null, an entry
        // stored under a null key is never found here.
        var isPurchaseOrderCreated = false
        // 如果存在该购买订单的 ID
        if (isContainsKey) {
            // 从映射集合中获取该购买订单的状态
            isPurchaseOrderCreated = tempMap?.get(purchaseID) ?: false
        }
        return isPurchaseOrderCreated
    }

    /**
     * 订单推送授权：打开或关闭订单发货、签收通知
     */
    fun setOrderPushSetting(on: Boolean) {
        // Both switches receive the same state along with their fixed notification texts.
        pushSetting(
            mutableListOf(
                SwitchDetail("order_shipping", on, "您购买的商品开始发货"),
                SwitchDetail("order_sign", on, "您的包裹已签收")
            )
        )
    }

    /**
     * 推送授权
     */
    fun pushSetting(switchDetails: List<SwitchDetail>?) {
        initiateRequest({
            // The push device id from UserManager is sent as the authorization value; the
            // repository's response is not kept.
            val auth = UserManager.aliPushDeviceId
            mRepository.pushSetting(PushSettingReq(auth, switchDetails))
        }, loadState)
    }
}
