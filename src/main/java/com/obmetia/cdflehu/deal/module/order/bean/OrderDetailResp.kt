package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.base.bean.CustomsInfo

/**
 * merchantNum is the only non-nullable field, and kefuId is the only var, so it can be reassigned
 * after the response is built.
 */
data class OrderDetailResp(
    val address: String?,//收货地址
    val buyUrl: String?,//商品链接
    val closedReason: String?,//关闭原因
    val confirmTime: String?,//收货时间
    val detailList: List<DetailList>?,
    val discountPrice: String?,//优惠金额
    val ancestorOrderId: String?,//依赖id
    val fare: String?,
    val invoice: String?,
    val merchantId: String?,//商户id
    val merchantName: String?,//商户昵称
    val merchantPhone: String?,//商户电话
    val merchantNum: String,//商家微信号
    val mobile: String?,//收货人电话
    val operationInfo: OrderOperationInfoEntity?,
    val orderId: String?,//订单号
    val orderNote: String?,
    val orderTime: String?,//下单时间
    val payOrderId: String?,//支付订单号
    val payTime: String?,//支付时间
    val quantity: Int?,
    val realPrice: String?,//实付款
    val status: String?,//交易状态
    val totalPrice: String?,//总金额
    val userName: String?,//用户姓名
    val userOrderId: String?,//用户订单id
    val systemTimestamp: Long?,
    val prePaidCardStatus: Int?,//代付这状态 1 是可以打开 0是待支付 2是空字符串异常
    val prePaidCardAmount: String?,//代付这金额
    val cdfIntegralAmount: String?,//cdf积分支付金额
    var kefuId: String?,//客服id
    val buyMode: String?,//购买类型 1国内购 2是跨境购 3是免税预定
    val cancelType: Int?,//取消方 0 用户取消 1 系统取消
    val clearanceInfo: CustomsInfo?,//报关信息
    val tip: String?,//提示
    val statusTitle: String?,//支付状态标题
    val statusSubtitle: String?,//支付状态副标题
    val deliveryStatus: String?,//物流状态
    val returnCoupon: String?,//退货券金额
    val operationH5Link: String?,//操作按钮配置
    val priceInfoList: List<PriceInfoItem>?,//价格信息
    val baiHua: PriceInfoItem?,
    val merchantUrl: String? = null,//商家客服链接
    val linkUrl: String? = null,//抽奖链接
    val shopId: String? = null//店铺（会场）id
) {
    /**
     * 格式化购买类型
     */
    val buyType: String? get() {
        // Codes "1", "2" and "3" become display labels; any other code is returned unchanged, so a
        // new mode shows its raw code rather than failing, and a null buyMode returns null.
        return when (buyMode) {
            "1" -> "国内购"
            "2" -> "跨境购"
            "3" -> "免税预定"
            else -> buyMode
        }
    }
}
