/*
 * Wraps the deal service's order, address, logistics, card and payment requests in suspend
 * functions that callers run from a coroutine. Every method makes exactly one dealApiService call
 * and passes its raw result to dataConvert or dataConvert2, together with the loadState given to
 * the constructor. Methods with nullable return types use dataConvert, and those with non-null
 * response types use dataConvert2. Some calls also pass a string tag that repeats the repository
 * method's name. No method here calls another, so the class imposes no call order.
 */
package com.obmetia.cdflehu.deal.module.order.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.AddressListReq
import com.obmetia.cdflehu.base.bean.AddressListResp
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.base.bean.ExternalCredentialsResp
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.deal.common.repository.DealBaseRepository
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.PrepaidCardResp
import com.obmetia.cdflehu.deal.module.order.bean.ConfirmOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderReq
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderAmountResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderListReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderListResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsTrackItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderMergePayReq
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State

/**
 * The one loadState instance from the constructor goes to every conversion call below, so all
 * requests made through one repository share a single State LiveData.
 */
class OrderRepository(private val loadState:MutableLiveData<State>) : DealBaseRepository()  {
    /**
     * 获取用户会员卡和储值卡数量
     */
    suspend fun getPrepaidCardAccount(): PrepaidCardResp? {
        val result = dealApiService.getPrepaidCardAccount()
        // The tag "getPrepaidCardAccount" is passed along with loadState; most methods without
        // such a tag call the converter with loadState alone.
        return result.dataConvert(loadState,"getPrepaidCardAccount")
    }

    /**
     * 获取用户会员卡和储值卡数量
     */
    suspend fun getUserCardBalance(req: GiftCardListReq): GiftCardResp? {
        val result = dealApiService.userCardBalance(req)
        // The tag repeats the repository method name, getUserCardBalance, not the service method
        // name, userCardBalance.
        return result.dataConvert(loadState,"getUserCardBalance")
    }

    suspend fun getExternalCredentials(req: ExternalCredentialsReq): ExternalCredentialsResp? {
        val result = dealApiService.getExternalCredentials(req)
        // No tag is passed here, unlike the card queries above, so only loadState reaches the
        // converter.
        return result.dataConvert(loadState)
    }

    /**
     * 获取地址列表
     */
    suspend fun getAddressList(merchantIds:List<String>): List<AddressItem>? {
        // The bare merchant ID list is wrapped in AddressListReq before sending, the same wrapping
        // getAddressListNew uses.
        val result = dealApiService.getAddressList(AddressListReq(merchantIds))
        return result.dataConvert(loadState)
    }
    /**
     * 获取地址列表
     */
    suspend fun getAddressListNew(merchantIds:List<String>): AddressListResp {
        val result = dealApiService.getAddressListNew(AddressListReq(merchantIds))
        // Unlike getAddressList, which yields a nullable list of AddressItem, this returns the
        // whole AddressListResp as a non-null value through dataConvert2.
        return result.dataConvert2(loadState)
    }

    /**
     * 获取订单列表
     */
    suspend fun getOrderList(orderListReq:OrderListReq): OrderListResp? {
        val result = dealApiService.orderList(orderListReq)
        return  result.dataConvert(loadState)
    }

    /**
     * 获取订单详情
     */
    suspend fun getOrderDetail(orderDetailReq:OrderDetailReq): OrderDetailResp? {
        val result = dealApiService.orderDetail(orderDetailReq)
        // Carries the "getOrderDetail" tag, while getOrderList above converts with loadState
        // alone.
        return  result.dataConvert(loadState,"getOrderDetail")
    }

    /**
     * 确认订单
     */
    suspend fun confirmOrder(orderConfirmReq:OrderConfirmReq): ConfirmOrderResp {
        val result = dealApiService.confirmOrder(orderConfirmReq)
        // Confirmation returns a non-null ConfirmOrderResp through dataConvert2, whereas the list
        // and detail queries above return nullable values.
        return  result.dataConvert2(loadState,"confirmOrder")
    }

    /**
     * 获取物流列表
     */
    suspend fun logisticsList(orderLogisticsReq:OrderLogisticsReq): List<OrderLogisticsListItem>? {
        val result = dealApiService.logisticsList(orderLogisticsReq)
        return  result.dataConvert(loadState)
    }

    /**
     * 获取物流信息
     */
    suspend fun logisticsTrack(orderLogisticsReq:OrderLogisticsReq): List<OrderLogisticsTrackItem>? {
        // Takes the same OrderLogisticsReq as logisticsList but calls a different endpoint and
        // yields OrderLogisticsTrackItem entries instead of OrderLogisticsListItem.
        val result = dealApiService.logisticsTrack(orderLogisticsReq)
        return  result.dataConvert(loadState)
    }

    /**
     * 创建订单
     */
    suspend fun createOrder(createReq: CreateOrderReq): CreateOrderResp {
        val result = dealApiService.createOrder(createReq)
        // Like confirmOrder, creation goes through dataConvert2 with a tag and returns a non-null
        // CreateOrderResp.
        return result.dataConvert2(loadState,"createOrder")
    }

    /**
     * 取消订单
     */
    suspend fun cancelOrder(orderDetailReq:OrderDetailReq): String? {
        val result = dealApiService.cancelOrder(orderDetailReq)
        // cancelOrder, deleteOrder, delayReceive and confirmReceive all take an OrderDetailReq and
        // return String?; they differ only in the service endpoint they call.
        return result.dataConvert(loadState)
    }

    /**
     * 删除订单
     */
    suspend fun deleteOrder(orderDetailReq:OrderDetailReq): String? {
        val result = dealApiService.deleteOrder(orderDetailReq)
        return result.dataConvert(loadState)
    }

    /**
     * 延长收货
     */
    suspend fun delayReceive(orderDetailReq:OrderDetailReq): String? {
        val result = dealApiService.delayReceive(orderDetailReq)
        return result.dataConvert(loadState)
    }

    /**
     * 确认收货
     */
    suspend fun confirmReceive(orderDetailReq:OrderDetailReq): String? {
        val result = dealApiService.confirmReceive(orderDetailReq)
        return result.dataConvert(loadState)
    }

    /**
     * 获取合单支付信息
     */
    suspend fun orderAmount(orderDetailReq:OrderMergePayReq): OrderAmountResp? {
        val result = dealApiService.orderAmount(orderDetailReq)
        // The argument is an OrderMergePayReq even though the parameter is named orderDetailReq;
        // the result comes back as a nullable OrderAmountResp.
        return result.dataConvert(loadState)
    }

    suspend fun getGiftCardPrePay(giftCardPrePayReq: GiftCardPrePayReq): GiftCardPrePayResp {
        val result = dealApiService.getGiftCardPrePay(giftCardPrePayReq)
        // Gift card pre-pay and confirm-pay both return non-null responses through dataConvert2,
        // each with its own repository-name tag.
        return result.dataConvert2(loadState,"getGiftCardPrePay")
    }

    suspend fun getGiftCardConfirmPay(giftCardPayReq: GiftCardPayReq): GiftCardPayResp {
        // The repository method getGiftCardConfirmPay calls the service method getGiftCardPay, and
        // its tag carries the repository name.
        val result = dealApiService.getGiftCardPay(giftCardPayReq)
        return result.dataConvert2(loadState,"getGiftCardConfirmPay")
    }

    suspend fun checkLiveLottery(req: OrderDrawReq):OrderDrawResp?{
        val result = dealApiService.checkLiveLottery(req)
        // The draw check converts without a tag and may return null.
        return result.dataConvert(loadState)
    }

    suspend fun pushSetting(req: PushSettingReq):CommonBody{
        // Call and conversion are chained in one expression, with no tag, to give a non-null
        // CommonBody.
        return dealApiService.pushSetting(req).dataConvert2(loadState)
    }
}
