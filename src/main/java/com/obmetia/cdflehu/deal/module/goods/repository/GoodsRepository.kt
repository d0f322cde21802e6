/*
 * Exposes goods, cart, coupon and promotion calls of the inherited dealApiService as suspend
 * functions. Each one forwards its request object to the service method of the same name and
 * passes the result through dataConvert2 with loadState. Every call shares that single loadState,
 * so requests running at the same time all report into one holder. Callers must call these from a
 * coroutine.
 */
package com.obmetia.cdflehu.deal.module.goods.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.deal.common.repository.DealBaseRepository
import com.obmetia.cdflehu.deal.module.cart.bean.CartListReq
import com.obmetia.cdflehu.deal.module.cart.bean.DeleteCartReq
import com.obmetia.cdflehu.deal.module.cart.bean.GetAllCouponReq
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.CouponListReq
import com.obmetia.cdflehu.deal.module.goods.bean.CouponReq
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsDetailReq
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsReq
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State

import retrofit2.http.Body

/**
 * loadState is supplied by the caller; this class never reads it and only hands it to
 * dataConvert2.
 */
class GoodsRepository(private val loadState: MutableLiveData<State>): DealBaseRepository() {
    /**
     * This call and addCart give dataConvert2 a second string argument, "getGoodsDetail" and
     * "add_cart"; the other methods pass only loadState.
     */
    suspend fun getGoodsDetail(goodsReq: GoodsDetailReq) =
        dealApiService.getGoodsDetail(goodsReq).dataConvert2(loadState,"getGoodsDetail")

    suspend fun addCart(addCardReq: AddCartReq) =
        dealApiService.addCart(addCardReq).dataConvert2(loadState,"add_cart")

    suspend fun getCoupon(@Body req: CouponReq) = dealApiService.getCoupon(req).dataConvert2(loadState)
    /**
     * getCouponList and getGiftList take the same CouponListReq type but call different service
     * methods.
     */
    suspend fun getCouponList(@Body req: CouponListReq) = dealApiService.getCouponList(req).dataConvert2(loadState)
    suspend fun getGiftList(@Body req: CouponListReq) = dealApiService.getGiftList(req).dataConvert2(loadState)

    suspend fun getCartList(cartListReq: CartListReq) = dealApiService.getCartList(cartListReq).dataConvert2(loadState)

    suspend fun deleteCart(deleteCartReq: DeleteCartReq) = dealApiService.deleteCart(deleteCartReq).dataConvert2(loadState)

    suspend fun updateCart(req: UpdateCartReq) = dealApiService.updateCart(req).dataConvert2(loadState)

    suspend fun getPromotionGoods(req: PromotionGoodsReq) = dealApiService.getPromotionGoods(req).dataConvert2(loadState)
    /**
     * Unlike getPromotionGoods, this takes a SearchGoodsListReq rather than a PromotionGoodsReq.
     */
    suspend fun getPromotionGoodsNew(req: SearchGoodsListReq) = dealApiService.getPromotionGoodsNew(req).dataConvert2(loadState)

    /**
     * getCartCoupon takes the generic CommonReqBody, while getAllCoupon takes its own
     * GetAllCouponReq type.
     */
    suspend fun getCartCoupon(req: CommonReqBody) = dealApiService.getCartCoupon(req).dataConvert2(loadState)
    suspend fun getAllCoupon(req: GetAllCouponReq) = dealApiService.getAllCoupon(req).dataConvert2(loadState)

}
