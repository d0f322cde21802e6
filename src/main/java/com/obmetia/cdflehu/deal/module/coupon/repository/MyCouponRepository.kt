/*
 * Wraps the deal service's coupon, gift card, prepaid account, greeting, gifting and allowance
 * endpoints as suspend calls. Each call passes its raw response through dataConvert or
 * dataConvert2 together with the same loadState LiveData. Every request made through one instance
 * therefore reports into the single State holder supplied at construction. Callers must invoke
 * these methods from a coroutine.
 */
package com.obmetia.cdflehu.deal.module.coupon.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.common.repository.DealBaseRepository
import com.obmetia.cdflehu.deal.module.coupon.bean.BindGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.ExchangeCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardDetailReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.ModifyGiftMemoReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponResp
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.viewstate.State

/**
 * loadState is received from the constructor caller rather than created here, so whoever builds
 * this repository shares and observes the same State object.
 */
class MyCouponRepository(
    private val loadState: MutableLiveData<State>
): DealBaseRepository() {

    /**
     * This is the only method that passes an extra "coupon" argument to dataConvert2, and it
     * declares a non-null result, unlike the dataConvert-based methods below.
     */
    suspend fun getMyCoupon(
        myCouponReq: MyCouponReq,
    ): MyCouponResp {
        return dealApiService.getMyCoupon(
            myCouponReq
        ).dataConvert2(loadState,"coupon")
    }

    /**
     * This also goes through dataConvert2, without the extra argument, and declares a non-null
     * CommonBody.
     */
    suspend fun exchangeCoupon(
        exchangeCouponReq: ExchangeCouponReq,
    ): CommonBody {
        return dealApiService.exchangeCoupon(
            exchangeCouponReq
        ).dataConvert2(loadState)
    }

    /**
     * Results converted with dataConvert are declared nullable here, so callers must handle null.
     */
    suspend fun cardList(
        req: GiftCardListReq,
    ): List<GiftCartEntity>? {
        return dealApiService.cardList(
            req
        ).dataConvert(loadState)
    }

    suspend fun getUserCardBalance(
        req: GiftCardListReq,
    ): GiftCardResp? {
        return dealApiService.userCardBalance(
            req
        ).dataConvert(loadState)
    }

    suspend fun bindCard(
        req: BindGiftCardReq,
    ): String? {
        return dealApiService.bindCard(
            req
        ).dataConvert(loadState)
    }

    /**
     * From here on, return types are inferred from each endpoint's dataConvert result, so a change
     * to a service signature changes these types without any edit here.
     */
    suspend fun getPrepaidCardAccount() =
        dealApiService.getPrepaidCardAccount().dataConvert(loadState)

    suspend fun greetingList() = dealApiService.greetingList().dataConvert(loadState)

    suspend fun sendGift(req: GiveGiftCardReq) = dealApiService.sendGift(req).dataConvert(loadState)

    suspend fun giftList(
        req: GiveGiftCardRecordListReq,
    ) = dealApiService.giftList(req).dataConvert(loadState)

    suspend fun modifyGiftMemo(
        req: ModifyGiftMemoReq,
    ) = dealApiService.modifyGiftMemo(req).dataConvert(loadState)

    suspend fun cardLog(
        req: GiftCardUsageRecordReq,
    ) = dealApiService.cardLog(req).dataConvert(loadState)

    suspend fun giftDetail(
        req: GiveGiftCardDetailReq,
    ) = dealApiService.giftDetail(req).dataConvert(loadState)

    /**
     * This takes the same request type as giftDetail and targets a different endpoint.
     */
    suspend fun cancelGift(
        req: GiveGiftCardDetailReq,
    ) = dealApiService.cancelGift(req).dataConvert(loadState)

    suspend fun getAllowance() = dealApiService.getAllowance().dataConvert(loadState)

    /**
     * Both allowance list methods take AllowanceListReq and differ only in which endpoint they
     * call.
     */
    suspend fun allowanceCreateList(
        req: AllowanceListReq,
    ) = dealApiService.allowanceCreateList(req).dataConvert(loadState)

    suspend fun allowanceSubList(
        req: AllowanceListReq,
    ) = dealApiService.allowanceSubList(req).dataConvert(loadState)
}
