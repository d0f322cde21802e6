/*
 * Declares the deal module's HTTP calls as a Retrofit interface: cart, orders, payment, coupons,
 * refunds, logistics, gift cards and allowances, every call a POST. Calls under the /restfulapi
 * prefix return a BaseResponse<T> envelope. Calls under /restapi return the response bean
 * directly, or CommonBody. Each method is a suspend function that Retrofit implements, resuming
 * with the parsed body or throwing; for a non-2xx status that is HttpException. Several endpoints
 * share one request bean, so one built object can feed related calls, such as an order's detail,
 * cancel and refund-list requests.
 */
package com.obmetia.cdflehu.deal.common.api

import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.AddressListReq
import com.obmetia.cdflehu.base.bean.AddressListResp
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.base.bean.ExternalCredentialsResp
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.deal.module.cart.bean.CartCouponResp
import com.obmetia.cdflehu.deal.module.cart.bean.CartListReq
import com.obmetia.cdflehu.deal.module.cart.bean.CartListResp
import com.obmetia.cdflehu.deal.module.cart.bean.DeleteCartReq
import com.obmetia.cdflehu.deal.module.cart.bean.GetAllCouponReq
import com.obmetia.cdflehu.deal.module.cart.bean.GetAllCouponResp
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceCreateEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceResp
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceSubEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.BindGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.ExchangeCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPayResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardPrePayResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardDetailReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordItem
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GreetingListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.ModifyGiftMemoReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponResp
import com.obmetia.cdflehu.deal.module.coupon.bean.PrepaidCardResp
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.CouponListReq
import com.obmetia.cdflehu.deal.module.goods.bean.CouponListResp
import com.obmetia.cdflehu.deal.module.goods.bean.CouponReq
import com.obmetia.cdflehu.deal.module.goods.bean.GiftListResp
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsDetailReq
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsDetailResp
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsReq
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsResp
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
import com.obmetia.cdflehu.deal.module.pay.bean.CheckOrderReq
import com.obmetia.cdflehu.deal.module.pay.bean.CheckOrderResp
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayInfoReq
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayInfoResp
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayReq
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayResp
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessForUserRiskReq
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessForUserRiskResp
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessReq
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsResp
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.base.CommonReqBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime and callers reach members only through it, so the
 * IDE would flag them as unused; the suppression hides those warnings.
 */
@Suppress("unused")
interface DealApiService {
    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL carries. The String result type means the envelope's payload is
     * read as a plain string.
     */
    @POST("/restfulapi/Order/cancelOrder")
    suspend fun cancelOrder(@Body req: OrderDetailReq): BaseResponse<String>

    /**
     * Takes the same OrderDetailReq as cancelOrder and orderDetail, so one request object
     * identifying an order can be reused across these actions.
     */
    @POST("/restfulapi/Order/confirmReceive")
    suspend fun confirmReceive(@Body req: OrderDetailReq): BaseResponse<String>

    /**
     * Same OrderDetailReq and BaseResponse<String> shape as confirmReceive; only the path differs.
     */
    @POST("/restfulapi/Order/delayReceive")
    suspend fun delayReceive(@Body req: OrderDetailReq): BaseResponse<String>

    /**
     * Named deleteOrder in Kotlin while the path segment is just delete; the Kotlin name and the
     * URL need not match.
     */
    @POST("/restfulapi/Order/delete")
    suspend fun deleteOrder(@Body req: OrderDetailReq): BaseResponse<String>


    /**
     * 查询购物车列表
     */
    @POST("/restapi/cart/getCart")
    suspend fun getCartList(@Body req: CartListReq): CartListResp

    /**
     * 购物车添加商品
     */
    @POST("/restapi/cart/addCart")
    suspend fun addCart(@Body req: AddCartReq): GoodsDetailResp

    /**
     * 删除购物车商品
     */
    @POST("/restapi/cart/deleteCart")
    suspend fun deleteCart(@Body req: DeleteCartReq): CommonBody

    /**
     * 更新购物车商品
     */
    @POST("/restapi/cart/updateCart")
    suspend fun updateCart(@Body req: UpdateCartReq): CommonBody

    /**
     * 创建订单
     */
    @Headers(
        "CONNECT_TIMEOUT:30000",
        "READ_TIMEOUT:30000",
        "WRITE_TIMEOUT:30000"
    )
    /**
     * The three header lines above are sent with this request only, together with confirmOrder, as
     * literal header name and value pairs. Other calls in this interface carry no such headers.
     */
    @POST("/restapi/order/createOrder")
    suspend fun createOrder(
        @Body createReq: CreateOrderReq
    ): CreateOrderResp

    /**
     * 获取购物车优惠券
     */
    @POST("/restapi/promotion/cartCoupon")
    suspend fun getCartCoupon(@Body req: CommonReqBody): CartCouponResp

    /**
     * 获取地址列表
     */
    @POST("/restapi/user/addressBookList")
    suspend fun getAddressListNew(
        @Body req: AddressListReq
    ): AddressListResp

    /**
     * 获取地址列表
     */
    @POST("/restfulapi/Account/addressBook/List")
    suspend fun getAddressList(
        @Body req: AddressListReq
    ): BaseResponse<List<AddressItem>>


    /**
     * 获取可用优惠券列表
     */
    @POST("/restapi/promotion/getCoupon")
    suspend fun getCoupon(
        @Body req: CouponReq
    ): CouponListResp

    /**
     * Returns the same CouponListResp as getCoupon but is driven by a CouponListReq, which
     * getGiftList also takes with a different response type.
     */
    @POST("/restapi/promotion/list")
    suspend fun getCouponList(
        @Body req: CouponListReq
    ): CouponListResp

    /**
     * 获取订单列表
     */
    @POST("/restfulapi/Order/orderList")
    suspend fun orderList(
        @Body req: OrderListReq
    ): BaseResponse<OrderListResp>

    /**
     * 查詢金額
     */
    @POST("/restfulapi/Order/orderAmount")
    suspend fun orderAmount(
        @Body req: OrderMergePayReq
    ): BaseResponse<OrderAmountResp>

    /**
     * 获取订单详情
     */
    @POST("/restfulapi/Order/orderDetail")
    suspend fun orderDetail(
        @Body req: OrderDetailReq
    ): BaseResponse<OrderDetailResp>

    /**
     * 获取商品详情
     */
    @POST("/restapi/search/item/v2")
    suspend fun getGoodsDetail(
        @Body req: GoodsDetailReq
    ): GoodsDetailResp

    /**
     * 获取商品参展列表
     */
    @POST("/restapi/promotion/goods")
    suspend fun getPromotionGoods(
        @Body req: PromotionGoodsReq
    ): PromotionGoodsResp

    /**
     * 获取商品参展列表
     */
    @POST("/restapi/search/list")
    suspend fun getPromotionGoodsNew(
        @Body req: SearchGoodsListReq
    ): PromotionGoodsResp


    /**
     * 获取礼品商品列表
     */
    @POST("/restapi/promotion/list/gift")
    suspend fun getGiftList(
        @Body req: CouponListReq
    ): GiftListResp

    /**
     * Retrofit splits each entry at its first colon, so "CONNECT_TIMEOUT:30000" becomes header
     * CONNECT_TIMEOUT with value 30000, trimmed of surrounding spaces.
     */
    @Headers(
        "CONNECT_TIMEOUT:30000",
        "READ_TIMEOUT:30000",
        "WRITE_TIMEOUT:30000"
    )
    @POST("/restapi/order/confirmOrder")
    suspend fun confirmOrder(@Body confirmReq: OrderConfirmReq): ConfirmOrderResp

    /**
     * This and the following payment calls under /restapi/order each pair their own request bean
     * with their own unwrapped response bean.
     */
    @POST("/restapi/order/getPayInfo")
    suspend fun getPayInfo(@Body getPayInfoReq: GetPayInfoReq): GetPayInfoResp

    @POST("/restapi/order/getPay")
    suspend fun getPay(@Body getPayReq: GetPayReq): GetPayResp

    /**
     * The parameter is named getPayReq but its type is PaySuccessReq; only the type decides what
     * is serialized.
     */
    @POST("/restapi/order/paySuccess")
    suspend fun paySuccess(@Body getPayReq: PaySuccessReq): PaySuccessResp

    /**
     * Same path prefix as paySuccess, but a distinct request and response pair; the two beans are
     * not interchangeable.
     */
    @POST("/restapi/order/paySuccessForUserRisk")
    suspend fun paySuccessForUserRisk(@Body getPayReq: PaySuccessForUserRiskReq): PaySuccessForUserRiskResp

    @POST("/restapi/order/checkOrder")
    suspend fun checkOrder(@Body checkOrderReq: CheckOrderReq): CheckOrderResp

    /**
     * Named getAllCoupon in Kotlin while the path is getCouponBatch.
     */
    @POST("/restapi/promotion/getCouponBatch")
    suspend fun getAllCoupon(@Body req: GetAllCouponReq): GetAllCouponResp

    /**
     * CommonBody is the shared unwrapped result for calls that carry no specific payload, as with
     * deleteCart and updateCart.
     */
    @POST("/restapi/promotion/exchangeCoupon")
    suspend fun exchangeCoupon(@Body req: ExchangeCouponReq): CommonBody

    /**
     * A notification setting endpoint declared here alongside the deal calls, using the base
     * PushSettingReq bean.
     */
    @POST("/restapi/notification/set")
    suspend fun pushSetting(@Body req: PushSettingReq): CommonBody

    /**
     * Reuses OrderDetailReq, so the object that loaded an order's detail can also request its
     * refundable goods.
     */
    @POST("/restfulapi/Order/getCanRefundGoodsList")
    suspend fun getCanRefundGoodsList(@Body req: OrderDetailReq): BaseResponse<RefundSelectGoodsResp>

    /**
     * Shares RefundGoodsAmountReq with refundGoods, letting the same selection be sent for an
     * amount query and for the refund itself.
     */
    @POST("/restfulapi/Order/getRefundGoodsAmount")
    suspend fun getRefundGoodsAmount(@Body req: RefundGoodsAmountReq): BaseResponse<RefundGoodsAmountResp>

    @POST("/restfulapi/Order/getRefundDetail")
    suspend fun getRefundDetail(@Body req: RefundDetailReq): BaseResponse<RefundDetailResp>

    /**
     * logisticsList and logisticsTrack take the same OrderLogisticsReq and differ in their list
     * element type.
     */
    @POST("/restfulapi/Order/logisticsList")
    suspend fun logisticsList(@Body req: OrderLogisticsReq): BaseResponse<List<OrderLogisticsListItem>>

    @POST("/restfulapi/Order/logisticsTrack")
    suspend fun logisticsTrack(@Body req: OrderLogisticsReq): BaseResponse<List<OrderLogisticsTrackItem>>

    /**
     * The envelope payload is a list of strings rather than a typed bean.
     */
    @POST("/restfulapi/Order/refundGoods")
    suspend fun refundGoods(@Body req: RefundGoodsAmountReq): BaseResponse<List<String>>

    @POST("/restapi/promotion/getMyCoupon")
    suspend fun getMyCoupon(@Body req: MyCouponReq): MyCouponResp

    /**
     * Both allowance list calls take AllowanceListReq; the generic argument of AllowanceListResp
     * fixes how entries deserialize, AllowanceCreateEntity here and AllowanceSubEntity below.
     */
    @POST("/restfulapi/Account/allowance/allowanceCreateList")
    suspend fun allowanceCreateList(@Body req: AllowanceListReq): BaseResponse<AllowanceListResp<AllowanceCreateEntity>>

    @POST("/restfulapi/Account/allowance/allowanceSubList")
    suspend fun allowanceSubList(@Body req: AllowanceListReq): BaseResponse<AllowanceListResp<AllowanceSubEntity>>

    /**
     * userCardBalance and cardList share GiftCardListReq; one returns a summary bean, the other a
     * list of GiftCartEntity.
     */
    @POST("/restfulapi/Card/userBalance")
    suspend fun userCardBalance(@Body req: GiftCardListReq): BaseResponse<GiftCardResp>

    @POST("/restfulapi/Card/cardList")
    suspend fun cardList(@Body req: GiftCardListReq): BaseResponse<List<GiftCartEntity>>

    @POST("/restfulapi/Card/cardLog")
    suspend fun cardLog(@Body req: GiftCardUsageRecordReq): BaseResponse<GiftCardUsageRecordResp>

    /**
     * Binding returns only a string payload inside the envelope.
     */
    @POST("/restfulapi/Card/bindCard")
    suspend fun bindCard(@Body req: BindGiftCardReq): BaseResponse<String>

    @POST("/restfulapi/Account/getPrepaidCardAccount")
    suspend fun getPrepaidCardAccount(): BaseResponse<PrepaidCardResp>

    /**
     * Another body-less POST, like getPrepaidCardAccount and greetingList.
     */
    @POST("/restfulapi/Account/allowance/getAllowance")
    suspend fun getAllowance(): BaseResponse<AllowanceResp>

    /**
     * Lists gift records with the paging or filter fields of GiveGiftCardRecordListReq and returns
     * them in one envelope.
     */
    @POST("/restfulapi/Gift/giftList")
    suspend fun giftList(@Body req: GiveGiftCardRecordListReq): BaseResponse<GiveGiftCardRecordListResp>

    /**
     * giftDetail and cancelGift share GiveGiftCardDetailReq, so the object that loaded a record
     * can be sent to cancel it.
     */
    @POST("/restfulapi/Gift/giftDetail")
    suspend fun giftDetail(@Body req: GiveGiftCardDetailReq): BaseResponse<GiveGiftCardRecordItem>

    /**
     * Body-less POST; the greeting list comes back inside a BaseResponse like the other
     * /restfulapi calls.
     */
    @POST("/restfulapi/Gift/greetingList")
    suspend fun greetingList(): BaseResponse<GreetingListResp>

    @POST("/restfulapi/Gift/sendGift")
    suspend fun sendGift(@Body req: GiveGiftCardReq): BaseResponse<GiveGiftCardResp>

    @POST("/restfulapi/Gift/cancelGift")
    suspend fun cancelGift(@Body req: GiveGiftCardDetailReq): BaseResponse<String>

    /**
     * The payload type is Any, so whatever the server returns is deserialized without a specific
     * bean.
     */
    @POST("/restfulapi/Gift/modifyGiftMemo")
    suspend fun modifyGiftMemo(@Body req: ModifyGiftMemoReq): BaseResponse<Any>

    @POST("/restfulapi/Account/externalCredentials")
    suspend fun getExternalCredentials(@Body req: ExternalCredentialsReq): BaseResponse<ExternalCredentialsResp>

    /**
     * Unlike the /restfulapi gift card calls, the pre-pay and pay steps sit under /restapi/order
     * and return unwrapped response beans.
     */
    @POST("/restapi/order/getGiftCardPrePay")
    suspend fun getGiftCardPrePay(@Body giftCardPrePayReq: GiftCardPrePayReq): GiftCardPrePayResp

    @POST("/restapi/order/getGiftCardPay")
    suspend fun getGiftCardPay(@Body giftCardPayReq: GiftCardPayReq): GiftCardPayResp

    /**
     * Takes its own OrderDrawReq rather than OrderDetailReq and returns the draw result inside the
     * usual envelope.
     */
    @POST("/restfulapi/Order/checkLiveLottery")
    suspend fun checkLiveLottery(@Body req: OrderDrawReq): BaseResponse<OrderDrawResp>
}
