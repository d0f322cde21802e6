/*
 * Holds a purchase mode's display name and its type code; both are mutable and nullable.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class PurchaseType(
        var purchaseModeName: String?,
        //普通购买[OrdinaryBuy]
        //会员购买[MemberBuy]
        //办理会员[HandleMember]
        //会员兑换[MemberExchange]
        //积分兑换[ExchangeIntegral]
        var purchaseModeType: String?
)
