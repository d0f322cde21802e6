/*
 * Holds the state of a goods detail screen and works out from it the current SKU, its stock, its
 * prices and its purchase type. mGoodsDetailInfo holds the loaded detail. setDefaultSelectedSku
 * fills the spec selection map, picks a merchant and purchase type, and copies
 * purchase-type-specific fields onto an item before it becomes mCurrGoodsItemInfo. The stock
 * lookups match goodsList entries against spec lists through matchList and may switch the current
 * item as a side effect. Coupon, gift, cart and promotion calls run through initiateRequest and
 * publish results in LiveData. In cart-edit mode, setUpdateCartReq clears state before reloading,
 * and updateCartReqData keeps the request in step with each SKU change.
 */
package com.obmetia.cdflehu.deal.module.goods.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartItem
import com.obmetia.cdflehu.deal.module.goods.bean.AddCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.CouponListReq
import com.obmetia.cdflehu.deal.module.goods.bean.CouponListResp
import com.obmetia.cdflehu.deal.module.goods.bean.CouponReq
import com.obmetia.cdflehu.deal.module.goods.bean.GiftListResp
import com.obmetia.cdflehu.deal.module.goods.bean.GiftMapValue
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsDetailResp
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsSpecsSectionEntity
import com.obmetia.cdflehu.deal.module.goods.bean.PriceItem
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsReq
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsResp
import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType
import com.obmetia.cdflehu.deal.module.goods.bean.Specification
import com.obmetia.cdflehu.deal.module.goods.bean.SubItem
import com.obmetia.cdflehu.deal.module.goods.bean.TermItemInfo
import com.obmetia.cdflehu.deal.module.goods.repository.GoodsRepository
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderInfo
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.lxj.xpopup.core.ImageBean
import org.json.JSONObject

class GoodsViewModel : BaseViewModel<GoodsRepository>() {

    /**
     * Both getCouponList and getGiftList overwrite this flag, so it holds whichever of the two
     * responses was assigned last.
     */
    var isSwitch = false//优惠券模块开关
    var mGoodsDetailInfo = MutableLiveData<GoodsDetailResp>()
    var mCurrGoodsItemInfo = MutableLiveData<GoodsItemInfo>()
    var mColorInfo = MutableLiveData<List<TermItemInfo>>()
    val mSpecsList = MutableLiveData<List<GoodsSpecsSectionEntity>>()
    /**
     * The linked map keeps the order in which types were first inserted. getStockByList ignores
     * blank values, and hasNull treats empty values as an incomplete selection. In the code shown,
     * only setUpdateCartReq clears it.
     */
    val mSpecsSelectedMap = linkedMapOf<String, String>()//key specsType value specsVal
    val mAddCardState = MutableLiveData<Boolean>()
    val mPurchaseTypeSelected = MutableLiveData<PurchaseType>()
    val mCouponListResp = MutableLiveData<CouponListResp>()
    val mGiftListResp = MutableLiveData<GiftListResp>()
    val mUseCouponState = MutableLiveData<Boolean>()
    /**
     * Cleared at the start of each getCouponList that finds a current goods id, and appended to on
     * each successful useCoupon.
     */
    val mHasUseCouponList = mutableListOf<String>()//已经领取过的优惠券
    /**
     * Consumed by isFirstSkuGroup: after that method returns true once, every later call returns
     * false.
     */
    var isFirst = true
    var mPromotionGoods = MutableLiveData<PromotionGoodsResp>()//定金膨胀商品
    var mCouponReport = mutableMapOf<String, Boolean>() //优惠券上报状态

    /**
     * Set by setDefaultSelectedSku. findGoodsStock compares its merchantID with each item, and
     * getStockByList uses its goodsID to skip or stop.
     */
    var mMerchantSelected: SubItem? = null //优惠到手列表中选中的

    /**
     * A non-null request with a non-empty cartID puts the screen in cart-edit mode. In that mode
     * each SKU change rewrites the request through updateCartReqData.
     */
    var mUpdateCartReq: UpdateCartReq? = null

    /**
     * A null purchaseType is sent as an empty string. setUpdateCartReq calls this with the cart's
     * purchase type after turning "-1" into blank.
     */
    fun getGoodsDetail(
        goodsId: String,
        purchaseType: String?,
        lastPagePrice: String? = "",
        preTraceId: String? = ""
    ) {
        // The request is signed with the server-time key (clientTime and lehuCode), which
        // getGoodsDetailBody builds; it then publishes the detail, the SKU defaults and the colours.
        initiateRequest({
            getGoodsDetailBody(goodsId, purchaseType.orEmpty(), lastPagePrice, preTraceId)
        }, loadState)
    }

    /**
     * Sends a trace log only when lastPagePrice equals none of the listed price fields. The
     * comparison is exact string equality, so "99" against a field of "99.00" counts as a
     * mismatch.
     */
    internal fun comparePrice(
        lastPagePrice: String?,
        goodsItemInfo: GoodsItemInfo,
        traceId: String?,
        preTraceId: String?
    ) {
        if (lastPagePrice != goodsItemInfo.standardPrice &&
            lastPagePrice != goodsItemInfo.price &&
            lastPagePrice != goodsItemInfo.priceInAdvance &&
            lastPagePrice != goodsItemInfo.payPrice &&
            lastPagePrice != goodsItemInfo.buyPrice &&
            lastPagePrice != goodsItemInfo.originalPrice &&
            lastPagePrice != goodsItemInfo.promotionPrice &&
            lastPagePrice != goodsItemInfo.costPrice &&
            lastPagePrice != goodsItemInfo.giftPrice &&
            lastPagePrice != goodsItemInfo.taxFreePrice &&
            lastPagePrice != goodsItemInfo.buyPriceInAdvance &&
            lastPagePrice != goodsItemInfo.price
        ) {
            // The report carries only the two trace ids, not the prices that were compared.
            val json = JSONObject()
            json.put("traceId", traceId)
            json.put("preTraceId", preTraceId)
            ClientReportManger.reportTraceLog(
                "trace_price_consistency_error",
                2,
                json.toString()
            )
        }
    }

    /**
     * Walks each coupon's giftIDList and resolves every id against the loaded detail's giftMap.
     * Unknown ids are dropped and duplicates are kept, so two coupons naming gift "g1" yield it
     * twice. A null coupon list or no loaded detail gives an empty list.
     */
    fun getGoodsGiftList(couponList: List<Coupon>?): List<GiftMapValue> {
        val resultList = mutableListOf<GiftMapValue>()
        couponList?.forEach { item ->
            item.giftIDList?.forEach { giftId ->
                mGoodsDetailInfo.value?.giftMap?.let { gifts ->
                    if (gifts.containsKey(giftId)) {
                        // A null map value leaves only this one lookup through return@let; the
                        // loops carry on.
                        resultList.add(gifts[giftId] ?: return@let)
                    }
                }
            }
        }
        return resultList
    }


    fun GoodsItemInfo.test() {
        this.purchaseTypeList?.add(PurchaseType("跨境直邮", "2"))
        this.purchaseTypeList?.add(PurchaseType("北京直邮", "3"))
        this.stockList?.put("2", 10)
        this.stockList?.put("3", 0)
    }

    /**
     * Does nothing without a current goods id, and in that case the used-coupon list is not
     * cleared. With no selected purchase type, mode "1" is sent.
     */
    fun getCouponList() {
        initiateRequest({
            val goodsItem = mCurrGoodsItemInfo.value
            val goodsId = goodsItem?.goodsID ?: return@initiateRequest
            mHasUseCouponList.clear()
            val couponListReq = CouponListReq(
                goodsId,
                goodsItem.merchantID,
                mPurchaseTypeSelected.value?.purchaseModeType ?: "1"
            )
            mCouponListResp.value = mRepository.getCouponList(couponListReq)
            isSwitch = mCouponListResp.value?.isSwitch ?: false
        }, loadState)
    }

    /**
     * Unlike getCouponList, this takes its ids as arguments and passes a null purchaseType through
     * unchanged.
     */
    fun getGiftList(merchantId: String, goodsId: String, purchaseType: String?) {
        initiateRequest({
            val couponListReq = CouponListReq(
                goodsId,
                merchantId,
                purchaseType
            )
            mGiftListResp.value = mRepository.getGiftList(couponListReq)
            isSwitch = mGiftListResp.value?.isSwitch ?: false
        }, loadState)
    }

    /**
     * The current goods id only gates the call and is not part of the request. Success records the
     * coupon id and posts true; any other response posts false.
     */
    fun useCoupon(couponID: String) {
        initiateRequest({
            mCurrGoodsItemInfo.value?.goodsID ?: return@initiateRequest

            val couponReq = CouponReq(couponID, UserManager.memberCode)
            val resp = mRepository.getCoupon(couponReq)
            if (resp.responseHead?.isSuccess == true) {
                mHasUseCouponList.add(couponID)
                mUseCouponState.value = true
            } else {
                mUseCouponState.value = false
            }
        }, loadState)
    }

    /**
     * Nothing is sent without a current item. The term id comes from the detail, not the item, and
     * a response without a head posts false.
     */
    fun addToCart() {
        mCurrGoodsItemInfo.value?.let { item ->
            initiateRequest({
                val purchaseType = mPurchaseTypeSelected.value
                val termId = mGoodsDetailInfo.value?.termTermID //期数ID

                val req = AddCartReq(
                    AddCartItem(
                        item.goodsID,
                        item.goodsVersion,
                        item.merchantID,
                        item.price,
                        purchaseType,
                        item.quantity,
                        termId,
                    )
                )
                val resp = mRepository.addCart(req)
                mAddCardState.value = resp.responseHead?.isSuccess ?: false
            }, loadState)
        }
    }


    /**
     * Runs in this order: spec values, then merchant, then purchase type, then the purchase-type
     * fields copied onto the item, then cart sync. The cart sync reads the purchase type chosen
     * just before it. Spec types missing from this item keep the values they already had in the
     * map.
     */
    internal fun setDefaultSelectedSku(goodsItemInfo: GoodsItemInfo?) {
        //初始化SKU
        goodsItemInfo?.specifications?.forEach {
            val type = it.specificationType ?: return@forEach
            val value = it.specificationValue ?: return@forEach
            mSpecsSelectedMap[type] = value
        }

        //初始化Merchant
        if (mMerchantSelected != null && !mMerchantSelected!!.merchantName.isNullOrBlank()) {
            mMerchantSelected =
                goodsItemInfo?.subItem?.find { mMerchantSelected!!.merchantID == it.merchantID }

            if (mMerchantSelected == null || mMerchantSelected?.merchantName?.isBlank() == true) {
                mMerchantSelected =
                    goodsItemInfo?.subItem?.find { it.goodsID == goodsItemInfo.goodsID }
            }
        } else {
            mMerchantSelected = goodsItemInfo?.subItem?.find { it.goodsID == goodsItemInfo.goodsID }
        }
        //初始化PurchaseType
        val purchaseTypeId = goodsItemInfo?.purchaseType?.purchaseModeType

        // Uses the item's own purchase type if its list contains it, and otherwise the first in
        // the list. The selection is null when the list is null or empty.
        if (purchaseTypeId.isNullOrBlank()) {
            mPurchaseTypeSelected.value = goodsItemInfo?.purchaseTypeList?.firstOrNull()
        } else {
            mPurchaseTypeSelected.value =
                goodsItemInfo?.purchaseTypeList?.find { it.purchaseModeType == purchaseTypeId }
                    ?: goodsItemInfo?.purchaseTypeList?.firstOrNull()
        }

        val purchaseTypeSelector = mPurchaseTypeSelected.value?.purchaseModeType ?: ""
        //未选中购买方式时使用默认库存设置
        if (purchaseTypeSelector.isBlank()) {
            goodsItemInfo?.stock = 0
            goodsItemInfo?.availableStock = 10000
            goodsItemInfo?.limitStock = 10000
            goodsItemInfo?.limitStockRule = null
        } else {
            // If purchaseTypeMap has no entry for the type, the item's fields stay as they are.
            // The gift list built from a null coupon list is empty and is never applied.
            val purchase = goodsItemInfo?.purchaseTypeMap?.get(purchaseTypeSelector)
            val retails = getGoodsGiftList(purchase?.merchantCouponList)
            goodsItemInfo?.run {
                purchase?.let {
                    availableStock = it.availableStock
                    buyPrice = it.buyPrice
                    buyPriceText = it.buyPriceText
                    buyPriceList = it.buyPriceList
                    buyPriceInAdvanceList = it.buyPriceInAdvanceList
                    isLimit = it.isLimit
                    limitGoodsLabel = it.limitGoodsLabel
                    limitGoodsText = it.limitGoodsText
                    limitStock = it.limitStock
                    limitStockRule = it.limitStockRule
                    merchantCouponList = it.merchantCouponList
                    hasPromotion = it.hasPromotion
                    price = it.price
                    originalPrice = it.originalPrice
                    promotionPrice = it.promotionPrice
                    stock = it.stock
                    isFlashSale = it.isFlashSale
                    flashSaleStartTime = it.flashSaleStartTime
                    flashSaleStartTimeSeconds = it.flashSaleStartTimeSeconds
                    flashSaleEndTime = it.flashSaleEndTime
                    flashSaleEndTimeSeconds = it.flashSaleEndTimeSeconds
                    isPromotion = it.isPromotion
                    // The gift entry shows only when at least one gift resolved and isGift is
                    // exactly false; a null isGift hides it.
                    isShowGiftEntry = retails.isNotEmpty() && isGift == false
                    topGiftList = retails
                    buyPriceInAdvance = it.buyPriceInAdvance
                    buyPriceInAdvanceText = it.buyPriceInAdvanceText
                    promotionConfig = it.promotionConfig
                    priceText = it.priceText
                    priceInAdvance = it.priceInAdvance
                    priceInAdvanceText = it.priceInAdvanceText
                    priceInAdvanceSwitch = it.priceInAdvanceSwitch
                    buyPriceDetailText = it.buyPriceDetailText
                    buyPriceInAdvanceDetailText = it.buyPriceInAdvanceDetailText
                    activityInAdvanceFullName = it.activityInAdvanceFullName
                }
            }
        }

        // Only in cart-edit mode, which needs a non-empty cartID.
        if (!mUpdateCartReq?.cartID.isNullOrEmpty()) {
            updateCartReqData(goodsItemInfo)
        }
        CLog.e(" item.stockTest", goodsItemInfo?.stock.toString())
    }

    /**
     * Writes the selected purchase type, goods id and price into the edit request. It then sets
     * the item's quantity: with stock 10, item quantity 5 and request quantity 2 the result is 2;
     * with stock 3 and item quantity 5 the result is 3. A missing request quantity gives 1.
     */
    private fun updateCartReqData(goodsItemInfo: GoodsItemInfo?) {
        goodsItemInfo?.let { itemInfo ->
            mUpdateCartReq?.run {
                purchaseType = mPurchaseTypeSelected.value?.purchaseModeType
                goodsID = itemInfo.goodsID
                price = itemInfo.price
                //更新购买数量
                val stock = itemInfo.getStock(purchaseType ?: "")

                itemInfo.quantity = if (stock >= itemInfo.quantity) {
                    mUpdateCartReq?.quantity ?: 1
                } else {
                    stock
                }
            }
        }
    }

    /**
     * An id that is not in goodsList passes null to setDefaultSelectedSku. That clears the
     * selected merchant and purchase type, and the current item becomes null.
     */
    fun colorChange(goodsID: String) {
        val resp = mGoodsDetailInfo.value
        val goodsList = resp?.goodsList

        if (resp == null || goodsList.isNullOrEmpty()) return
        val currColorItem = goodsList.find { it.goodsID == goodsID }
        setDefaultSelectedSku(currColorItem)

        mCurrGoodsItemInfo.value = currColorItem
    }

    //获取轮播图图片链接
    fun getLoopInfo(): List<String> {
        // Returns a new list, which is empty when there is no current item or no pictures.
        val loopImgList = mutableListOf<String>()
        mCurrGoodsItemInfo.value?.picList?.let { picList ->
            if (picList.isNotEmpty()) {
                loopImgList.addAll(picList)
            }
        }
        return loopImgList
    }

    /**
     * Emits a header entry for each specification group, followed by one body entry that carries
     * the whole group when its values are non-null. A group with null values gets only a header.
     * The result replaces mSpecsList.
     */
    internal fun parseSpecsData() {
        val res = mutableListOf<GoodsSpecsSectionEntity>()

        val specsTypeList = mGoodsDetailInfo.value?.specificationList
        specsTypeList?.forEach { specs ->
            res.add(GoodsSpecsSectionEntity(true, specs.specificationName))
            specs.specificationValue?.let {
                res.add(GoodsSpecsSectionEntity(specs))
            }
        }
        mSpecsList.value = res
    }


    /**
     * Only items with as many specifications as the detail has groups are compared. matchList
     * requires every value of the item to appear in specsList, so specsList may hold extra values.
     * A match from the selected merchant fixes the target and stops further matching. Other
     * matches add their stock, and the first of them becomes the target until a selected-merchant
     * match replaces it.
     */
    fun findGoodsStock(specsList: List<Specification>): Int {
        //过滤掉空的specificationValue
        val targerSpecsList = specsList.filterNot { it.specificationValue.isNullOrEmpty() }

        val totalSpecificationSize = mGoodsDetailInfo.value?.specificationList?.size ?: 0
        var targetGoodsStock = -1
        var hasTarget = false
        var targetGoodsInfo: GoodsItemInfo? = null
        mGoodsDetailInfo.value?.goodsList?.forEach { item ->
            val itemSpecificationSize = item.specifications?.size ?: 0
            //所有specifications长度一致才进行对比,规避不同specifications匹配的情况
            if (totalSpecificationSize == itemSpecificationSize) {
                val goodsGroupState = matchList(item.specifications, specsList)
                if (!hasTarget && goodsGroupState) {
                    //校验当前所选商家是否一致
                    val isSameMerchant = !mMerchantSelected?.merchantID.isNullOrBlank()
                            && mMerchantSelected?.merchantID == item.merchantID

                    //存在当前所选商家,规格库存以当前，其他以和
                    if (isSameMerchant) {
                        targetGoodsStock = item.getStock(getItemPurchaseType(item))
                        hasTarget = true
                        targetGoodsInfo = item
                    } else {
                        //不存在当前所选商家,规格库存累和
                        if (targetGoodsStock == -1) {
                            targetGoodsStock = 0
                            targetGoodsInfo = item
                        }
                        targetGoodsStock += item.getStock(getItemPurchaseType(item))
                    }
                }
            }
        }

        // When any item matched, it becomes current, and the result is its stock under the
        // purchase type that setDefaultSelectedSku just chose, not the running total. With no
        // match the method returns -1.
        targetGoodsInfo?.let { info ->
            updateCartReqData(info)
            setDefaultSelectedSku(info)
            mCurrGoodsItemInfo.value = info
            return mCurrGoodsItemInfo.value?.getStock(
                mPurchaseTypeSelected.value?.purchaseModeType ?: ""
            ) ?: 0
        }
        return targetGoodsStock
    }

    /**
     * Resolves a mode type that this item actually offers. Example: with "2" selected and the item
     * offering "1" and "3", the result is "1". With nothing selected, the item's default type is
     * tried before the first type in its list. An item without a list gives "".
     */
    fun getItemPurchaseType(item: GoodsItemInfo): String {

        val purchaseTypeSelectorId = mPurchaseTypeSelected.value?.purchaseModeType ?: ""
        val purchaseTypeId: PurchaseType? = when {
            purchaseTypeSelectorId.isBlank() -> {
                val defaultId = item.purchaseType?.purchaseModeType ?: ""
                if (defaultId.isBlank()) {
                    item.purchaseTypeList?.firstOrNull()
                } else {
                    item.purchaseTypeList?.find {
                        it.purchaseModeType == defaultId
                    } ?: item.purchaseTypeList?.firstOrNull()
                }
            }
            else -> {
                item.purchaseTypeList?.find {
                    it.purchaseModeType == purchaseTypeSelectorId
                } ?: item.purchaseTypeList?.firstOrNull()
            }
        }
        return purchaseTypeId?.purchaseModeType ?: ""
    }


    /**
     * 获取选中的Specs对应的SKU库存
     */
    fun getStockBySpecs(currSpecs: Specification): Int {
        //获取商品详情中Specifications
        val targetSpecs = mutableListOf<Specification>()
        // Builds candidate values from the tapped value plus, for each other group, either its
        // selected value or all of its values when nothing is selected. With Color and Size
        // groups, tapping Red with no size chosen gives Red, S, M and L, so stock is summed over
        // every size of Red. This relies on a value's specificationType equalling its group's
        // specificationName.
        targetSpecs.add(currSpecs)
        mGoodsDetailInfo.value?.specificationList?.forEachIndexed { _, specs ->
            val specsName = specs.specificationName ?: ""
            if (currSpecs.specificationType != specsName) {
                if (mSpecsSelectedMap[specsName].isNullOrEmpty()) {
                    specs.specificationValue?.let {
                        targetSpecs.addAll(it)
                    }
                } else {
                    targetSpecs.add(Specification(false, specsName, mSpecsSelectedMap[specsName]))
                }
            }
        }
        // Does not switch the current item. The merchant rule applies only when the tapped value
        // is already the selected one.
        return getStockByList(
            targetSpecs, false, isMatchGoods = false,
            isMerchantSelected = mSpecsSelectedMap[currSpecs.specificationType] == currSpecs.specificationValue
        )
    }

    /**
     * Returns -1 when nothing matches. An empty target list never matches in matchList, so in that
     * case the result is the current item's stock under a purchase type resolved like
     * getItemPurchaseType, with the fallback used when the selected type is blank.
     */
    private fun getStockByList(
        targetSpecsList: List<Specification>,
        needUpdate: Boolean,
        isMatchGoods: Boolean = false,
        isMerchantSelected: Boolean = false
    ): Int {
        //过滤掉空的specificationValue
        val newTargerSpecsList = targetSpecsList.filterNot { it.specificationValue.isNullOrEmpty() }
        //判断是否为选和
        val totalSpecificationSize = mGoodsDetailInfo.value?.specificationList?.size ?: 0
        val newSelectedMap = mutableMapOf<String, String>()
        mSpecsSelectedMap.forEach { (s, value) ->
            if (value.isNotBlank()) {
                newSelectedMap[s] = value
            }
        }
        // Equals the group count only when every group has a non-blank selection.
        val currentSpecificationSize = newSelectedMap.size

        var targetGoodsStock = if (targetSpecsList.isEmpty()) {
            var goodsTypeId = mPurchaseTypeSelected.value?.purchaseModeType
            if (goodsTypeId?.isBlank() == true) {
                val defaultTypeId = mCurrGoodsItemInfo.value?.purchaseType?.purchaseModeType
                goodsTypeId = if (defaultTypeId?.isBlank() == true) {
                    mCurrGoodsItemInfo.value?.purchaseTypeList?.firstOrNull()?.purchaseModeType
                        ?: ""
                } else {
                    (mCurrGoodsItemInfo.value?.purchaseTypeList?.find {
                        it.purchaseModeType == defaultTypeId
                    } ?: mCurrGoodsItemInfo.value?.purchaseTypeList?.firstOrNull())?.purchaseModeType
                        ?: ""
                }
            }
            mCurrGoodsItemInfo.value?.getStock(goodsTypeId.orEmpty()) ?: 0
        } else -1
        mGoodsDetailInfo.value?.goodsList?.let { goodsList ->
            var hasTarget = false
            for (item in goodsList) {
                val specifications = item.specifications
                //所有specifications长度一致才进行对比,规避不同specifications匹配的情况
                if (specifications == null || totalSpecificationSize != specifications.size) continue
                // Here every target value must appear in the item. The first such item supplies
                // the stock alone, because hasTarget is set right after.
                if (isMatchGoods) {
                    if (hasTarget || !matchList(targetSpecsList, specifications)) continue
                    targetGoodsStock = item.getStock(getItemPurchaseType(item))
                } else {
                    // Here every value of the item must appear in the targets. For example, Red-S
                    // with stock 3 and Red-M with stock 4 both match Red, S, M and L, giving 7.
                    if (hasTarget || !matchList(specifications, targetSpecsList)) continue
                    // With needUpdate set, the first match becomes the current item and seeds the
                    // total. Any later matches are added to it.
                    if (targetGoodsStock == -1 && needUpdate) {
                        //首个匹配的商品同步为当前商品
                        updateCartReqData(item)
                        setDefaultSelectedSku(item)
                        mCurrGoodsItemInfo.value = item
                        targetGoodsStock = item.getStock(getItemPurchaseType(item))
                    } else {
                        //规格已全选且已选商家时，跳过非所选商家的商品库存
                        val isOtherGoods =
                            currentSpecificationSize == totalSpecificationSize && isMerchantSelected && !mMerchantSelected?.goodsID.isNullOrBlank() && mMerchantSelected?.goodsID != item.goodsID
                        // Other merchants' goods are left out only when every group is selected,
                        // the tapped value was already selected, and a merchant goods id exists.
                        if (!isOtherGoods) {
                            val stock = item.getStock(getItemPurchaseType(item))
                            targetGoodsStock =
                                if (targetGoodsStock == -1) stock else targetGoodsStock + stock
                        }
                    }
                    //规格已全选且命中所选商家的商品时停止匹配
                    if (currentSpecificationSize != totalSpecificationSize
                        || mMerchantSelected?.goodsID.isNullOrBlank()
                        || mMerchantSelected?.goodsID != item.goodsID
                    ) continue
                }
                // Reached in the match branch only when every group is selected and this item is
                // the selected merchant's goods, so it ends the matching.
                hasTarget = true
            }
        }

        return targetGoodsStock
    }


    /**
     * Uses the same candidate list as getStockBySpecs, but ignores stock, merchant and the
     * spec-count check. It is true as soon as any item's values all appear among the candidates.
     */
    fun hasMatchGoods(currSpecs: Specification): Boolean {
        val targetSpecs = mutableListOf<Specification>()
        targetSpecs.add(currSpecs)
        mGoodsDetailInfo.value?.specificationList?.forEachIndexed { _, specs ->
            val specsName = specs.specificationName
            if (currSpecs.specificationType != specsName) {
                if (mSpecsSelectedMap[specsName].isNullOrEmpty()) {
                    specs.specificationValue?.let {
                        targetSpecs.addAll(it)
                    }
                } else {
                    targetSpecs.add(
                        Specification(
                            false,
                            specsName,
                            mSpecsSelectedMap[specsName]
                        )
                    )
                }
            }
        }

        var hasGoods = false

        mGoodsDetailInfo.value?.goodsList?.forEach { item ->
            val goodsGroupState: Boolean = matchList(item.specifications, targetSpecs)
            if (!hasGoods && goodsGroupState) {
                hasGoods = true
            }
        }
        return hasGoods
    }

    /**
     * 判断选择框是否通过校验
     */
    fun isSpecsAllSelected(): Boolean {
        // With no spec sections everything counts as selected. Otherwise an empty value, a
        // differing number of selected types, or a null group list gives false.
        if ((mSpecsList.value?.size ?: 0) > 0) {
            if (hasNull(mSpecsSelectedMap)) {
                return false
            }

            val selectedSize = mSpecsSelectedMap.size
            val totalSize = mGoodsDetailInfo.value?.specificationList?.size == selectedSize

            return if (!totalSize) return false else true
        } else {
            return true
        }
    }

    /**
     * Only empty strings count; a value made only of spaces does not.
     */
    private fun hasNull(map: Map<String, String>): Boolean {
        return map.toList().any { it.second.isEmpty() }
    }

    /**
     * True when there is no current item, the item offers no purchase types, or a type with a
     * non-empty mode is selected.
     */
    fun hasPurchaseType() = mCurrGoodsItemInfo.value?.purchaseTypeList.isNullOrEmpty() ||
            !mPurchaseTypeSelected.value?.purchaseModeType.isNullOrEmpty()

    /**
     * 匹配规格
     */
    private fun matchList(currentSpecList: List<Specification>?, sourceSpecList: List<Specification>?): Boolean {
        //任一规格列表为空则不匹配
        if (currentSpecList?.isEmpty() == true || sourceSpecList?.isEmpty() == true) return false
        //当前规格是否匹配当前商品
        currentSpecList?.forEach { specs ->
            val matched = sourceSpecList?.find { it.specificationValue == specs.specificationValue }
            // Only specificationValue is compared, not the type, and every value must find a
            // non-empty equal in the source. A null current list skips this loop and matches
            // anything.
            if (matched == null || matched.specificationValue.isNullOrEmpty()) return false
        }
        return true
    }

    /**
     * Clears every selection first, so setDefaultSelectedSku picks its merchant by goods id rather
     * than reusing an old one. "-1" is stored as blank so the default purchase type applies, and
     * lastPurchaseType records that normalised value. A null goodsID leaves the state cleared
     * without a reload.
     */
    fun setUpdateCartReq(updateCartReq: UpdateCartReq) {
        mUpdateCartReq = updateCartReq

        mGoodsDetailInfo.value = null
        mCurrGoodsItemInfo.value = null
        mSpecsList.value = null
        mSpecsSelectedMap.clear()
        mPurchaseTypeSelected.value = null
        mMerchantSelected = null

        if (updateCartReq.purchaseType == "-1") {
            updateCartReq.purchaseType = ""
        }
        updateCartReq.lastPurchaseType = updateCartReq.purchaseType
        updateCartReq.goodsID?.let { getGoodsDetail(it, updateCartReq.purchaseType) }
    }

    /**
     * Built anew on each read: the single merchant entry from goodsMerchantList plus two empty
     * lists, serialised to JSON.
     */
    val orderConfirmStr: String get() {
        val goodsItem = goodsMerchantList
        val orderConfirmReq = OrderConfirmReq(
            goodsItem,
            listOf(),
            listOf(),
            UserManager.memberCode,
        )
        return JsonParseUtils.toJSON(orderConfirmReq)
    }

    /**
     * Always one merchant holding one item; the quantity is 0 when there is no current item.
     */
    val goodsMerchantList: List<OrderCartMerchantItem> get() {
        val goodsItem = mCurrGoodsItemInfo.value
        val orderCartItem = OrderCartItem(
            goodsItem?.goodsID,
            goodsItem?.leFoxID,
            mPurchaseTypeSelected.value,
            goodsItem?.quantity ?: 0
        )
        val merchant = OrderCartMerchantItem(
            mutableListOf(orderCartItem),
            listOf(),
            listOf(),
            goodsItem?.merchantID,
            OrderInfo(),
            listOf(),
        )
        return mutableListOf(merchant)
    }


    /**
     * Sums totalStock over every SKU in goodsList, and is 0 when no detail is loaded.
     */
    val totalSkuStock: Int
        get() {
            return mGoodsDetailInfo.value?.goodsList?.sumOf {
                it.totalStock
            } ?: 0
        }

    /**
     * Returns true at most once per view model, for the name of the first specification group.
     */
    fun isFirstSkuGroup(specificationName: String?): Boolean {
        if (specificationName.isNullOrEmpty()) return false
        if (!isFirst) return false
        val firstSpecificationName =
            mGoodsDetailInfo.value?.specificationList?.first()?.specificationName ?: ""

        return if (specificationName != firstSpecificationName) {
            return false
        } else {
            isFirst = false
            true
        }
    }

    /**
     * 将数据转换为ImageBeanList
     */
    fun toImageBean(data: List<String>): List<ImageBean> {
        // Each bean gets an empty second value.
        val imageDataList = mutableListOf<ImageBean>()
        data.forEach { item ->
            imageDataList.add(ImageBean(item, ""))
        }
        return imageDataList
    }

    /**
     * 获取规格对应商品的图片和规格数据
     */
    fun specsToImageBeans(): List<ImageBean> {
        // One bean per goodsList entry that has a goods id, pairing its first picture with its
        // spec string, with "/" replaced by ",". getGoodsInfo returns the first item with a given
        // id, so repeated ids repeat that item's data.
        val specsImageList = mutableListOf<ImageBean>()

        //以商品详情里面的goodsList为基准，列出所有
        mGoodsDetailInfo.value?.goodsList?.forEach { item ->
            val goodsId = item.goodsID ?: return@forEach
            getGoodsInfo(goodsId)?.let {
                specsImageList.add(
                    ImageBean(
                        it.picList?.firstOrNull(),
                        it.specificationString?.replace("/", ",")
                    )
                )
            }
        }

        return specsImageList
    }

    /**
     * Returns the first item with this goods id, or null when no detail is loaded or no item
     * matches.
     */
    fun getGoodsInfo(goodsId: String): GoodsItemInfo? {
        mGoodsDetailInfo.value?.goodsList?.let { goodsList ->
            return goodsList.find { it.goodsID == goodsId }
        }
        return null
    }

    /**
     * A missing colour list and an unknown id both give 0, the same as the first position.
     */
    fun getSpecsPosition(goodsId: String?): Int {
        mColorInfo.value?.let {
            val index = it.indexOfFirst { it.goodsID == goodsId }
            return if (index == -1) return 0 else index
        }
        return 0
    }

    /**
     * Requests pages of 30 with sale type "1" by default. The activity id is written onto the
     * response before it is published.
     */
    fun getPromotionGoodsData(
        goodsId: String,
        activityId: String,
        pageNumber: Int,
        saleType: String? = null
    ) {
        initiateRequest(
            {
                val req = PromotionGoodsReq(activityId, goodsId, pageNumber, 30, saleType ?: "1")
                val resp = mRepository.getPromotionGoods(req)
                resp.activityId = activityId
                mPromotionGoods.value = resp
            },
            loadState
        )
    }

    /**
     * Empty unless the current item has a tiered buy-price list. Otherwise the order is buy price,
     * then reference price, then the tiers, so two tiers give four entries. When isNewBuyPrice is
     * set, the reference uses the standard price and its text. A blank label falls back to the
     * remote config text and then to a fixed label.
     */
    fun getPriceList(context: Context): List<PriceItem> {
        val priceList = mutableListOf<PriceItem>()

        mCurrGoodsItemInfo.value?.let {

            if (it.buyPriceList.isNullOrEmpty()) return priceList

            priceList.add(PriceItem(it.buyPrice, it.buyPriceDetailText ?: ""))
            var priceText = if (mGoodsDetailInfo.value?.isNewBuyPrice == true) it.standardPriceText ?: ""
            else it.priceText ?: ""
            if (priceText.isBlank()) {
                priceText = ApolloConfigUtils.getApolloConfig(context)?.priceText ?: "指导价"
            }
            priceList.add(
                PriceItem(
                    if (mGoodsDetailInfo.value?.isNewBuyPrice == true) it.standardPrice ?: ""
                    else it.price ?: "",
                    priceText
                )
            )
            // Non-empty was checked at the top of this block.
            priceList.addAll(it.buyPriceList!!)
            return priceList
        }

        return priceList
    }

    /**
     * Also needs a non-blank advance buy price. Unlike getPriceList, a blank label falls back only
     * to the remote config text, so it can stay blank.
     */
    fun getPriceInAdvanceList(context: Context): List<PriceItem> {
        val priceList = mutableListOf<PriceItem>()

        mCurrGoodsItemInfo.value?.let {

            //定金膨胀
            if (it.buyPriceInAdvance.isNullOrBlank()) return priceList
            //定金膨胀阶梯价格
            if (it.buyPriceInAdvanceList.isNullOrEmpty()) return priceList

            priceList.add(
                PriceItem(
                    it.buyPriceInAdvance,
                    it.buyPriceInAdvanceDetailText ?: ""
                )
            )
            var priceText = if (mGoodsDetailInfo.value?.isNewBuyPrice == true) it.standardPriceText ?: ""
            else it.priceText ?: ""
            if (priceText.isBlank()) {
                ApolloConfigUtils.getApolloConfig(context)?.priceText?.let { text -> priceText = text }
            }
            priceList.add(
                PriceItem(
                    if (mGoodsDetailInfo.value?.isNewBuyPrice == true) it.standardPrice ?: ""
                    else it.price ?: "",
                    priceText
                )
            )
            priceList.addAll(it.buyPriceInAdvanceList!!)
            return priceList
        }

        return priceList
    }
}
