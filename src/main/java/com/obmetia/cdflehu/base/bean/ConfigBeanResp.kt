/*
 * Carries app configuration delivered in a CommonBody response: display texts, feature switches, a
 * page size and links. Most fields start as null, while the var fields lower down start from
 * built-in texts and switch values; switches are typed as String in some fields and Int in others.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

class ConfigBeanResp : CommonBody() {
    val cdfShopText1: String? = null
    val cdfShopText2: String? = null
    val invoiceSwitch: String? = null
    val makeupSwitch: String? = null
    var buyPrice: String? = null
    val flashSaleTitle: FlashSaleTitle? = null
    val noticeToBuy: String? = null
    /**
     * Non-null Int, so it starts at 0 rather than null.
     */
    val feedListPageSize: Int = 0
    val noticeToBuyForBeijing: String? = null
    val noticeToBuyForHainan: String? = null
    val noticeToBuyUrl: String? = null
    val noticeToBuyForSunrise: String? = null
    val hainanMemberTitle: String? = null
    val hainanMemberSubTitle: String? = null
    val hainanMemberUrl: String? = null
    val noticeToBuyForDirect: String? = null
    val promotionStyle: PromotionStyleItem? = null
    val destroyAccountRules: String? = null
    val expressFeeText: String? = null
    val needleSecSwitch: NeedleSecSwitchItem? = null
    val giftCardRule: String? = null
    val pointCardSwitch: String? = null
    val packageInfo: String? = null
    val voiceHint: String? = null
    val orderDrawLottery: UserTabItem? = null
    val shareForGift: UserTabItem? = null
    val notOnSale: String? = null
    val shareAPP: ShareEntity? = null
    val invoiceRemark: String? = null
    val cdfPointRule: String? = null
    var destroyAccountSwitch: Int? = 1
    /**
     * Starts as a no-argument PointText instance rather than null.
     */
    var pointText: PointText? = PointText()
    var login: String? = "用户服务协议与交易规则"
    var privacy: String? = "个人信息保护政策"
    var logout: String? = "《用户服务协议与交易规则》中会员账户注销条款"
    var logoutUrl: String? = "https://app-cdn.example/html/statement/agreement.html#item9"
    var customs: String? = "根据海关规定，跨境商品过关时将核对您的购买限额，如超出额度无法购买，我们将为您退货退款"
    var order: String? = "部分商品由于购买方式不同，须分别下单"
    var loginTextForBeijing: String? = "根据北京跨境商户要求，需要为您注册cdf北京账号后方可下单。请您阅读cdf会员购用户服务协议全部条款，未注册的手机号将自动创建账号。"
    var userTextForBeijing: String? = "用户服务协议"
    var isMobileLogin: Int? = 0
    var filterSwitchV2: Int? = 0
    var crossSearchSwitch: Int? = 0
    val remarkSwitch: Int? = 0
    /**
     * Property initializers run top to bottom, so this copies remarkSwitch's value at
     * construction, which is 0; later changes to remarkSwitch do not reach it.
     */
    var passwordLogin: Int? = remarkSwitch
    var priceText: String? = "指导价"
    var isNewAddressList: Int? = 1
    /**
     * Likewise copies remarkSwitch once at construction, so it starts at 0.
     */
    var traceLog: Int? = remarkSwitch
    var brandFilterSwitch: String? = "0"
}
