/*
 * Keeps the shopping cart's state for the cart screen: it fetches the cart and coupons through
 * GoodsRepository, turns the response into adapter rows and builds the order-confirmation payload.
 * getCartList sends the currently selected cart IDs and gift choices, then parseToSectionEntity
 * rebuilds mCartListSectionEntity as a coupon header row followed by, for each merchant, a
 * MERCHANT row, an optional GIFT row and one CONTENT row per item. Selection lives in the shared
 * map AddCartHistoryManager.mSelectedGoods, keyed by merchantID alone or by merchantID + goodsID +
 * purchaseModeType. Checkout reads that map against the current rows through getSelectedGoods,
 * getCartMerchantList and getOrderConfirmStr.
 */
package com.obmetia.cdflehu.deal.module.cart.vm

import android.content.Context
import android.util.Base64

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.ui.webview.utils.MD5Utils
import com.obmetia.cdflehu.base.util.Base64Util
import com.obmetia.cdflehu.base.util.SHAUtils
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.deal.common.AddCartHistoryManager
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.cart.bean.CartAdapterItemType
import com.obmetia.cdflehu.deal.module.cart.bean.CartCouponResp
import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.cart.bean.CartListReq
import com.obmetia.cdflehu.deal.module.cart.bean.CartListResp
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.bean.DeleteCartReq
import com.obmetia.cdflehu.deal.module.cart.bean.GetAllCouponReq
import com.obmetia.cdflehu.deal.module.cart.bean.GetAllCouponResp
import com.obmetia.cdflehu.deal.module.cart.bean.Merchant
import com.obmetia.cdflehu.deal.module.cart.bean.ResultBean
import com.obmetia.cdflehu.deal.module.cart.bean.SelectedGiftBean
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType
import com.obmetia.cdflehu.deal.module.goods.repository.GoodsRepository
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderInfo
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.network.vm.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs requests through initiateRequest and publishes results in LiveData, while reading and
 * writing the cart selection map that AddCartHistoryManager holds outside this object, so
 * selections outlive a single refresh.
 */
class CartViewModel : BaseViewModel<GoodsRepository>() {
    /**
     * Copied from the isSwitch flag of the last coupon response in getCouponData; stays false
     * until that call succeeds.
     */
    var isSwitch = false

    /**
     * Raw response of the last getCartList call; parseToSectionEntity reads it right after it is
     * assigned.
     */
    var mCartListResp = MutableLiveData<CartListResp>()
    /**
     * Flat adapter rows; the selection helpers index into this list by adapter position, so its
     * order must match what the adapter shows.
     */
    var mCartListSectionEntity = MutableLiveData<MutableList<CartListSectionEntity>>()

    //修改购物车操作是否成功
    val mUpdateState = MutableLiveData<ResultBean>()

    //移除购物车操作后的结果
    val mRemoveState = MutableLiveData<ResultBean>()

    /**
     * Last coupon response; its title feeds the coupon header row and its couponList feeds
     * getAllCoupon when no single ID is given.
     */
    var mCouponBean = MutableLiveData<CartCouponResp>()

    //全部领取的时候的操作结果
    val mUseCouponState = MutableLiveData<GetAllCouponResp>()

    //已选中的赠品
    var selectedGiftList: MutableList<SelectedGiftBean> = mutableListOf()

    //不展示的赠品组中已选中的赠品
    var selectedGiftListHidden: MutableList<SelectedGiftBean> = mutableListOf()

    /**
     * Per merchant, the ordered list of selected visible gifts from the previous parse, or null
     * when the merchant had no visible gift group; orderGift compares the new selection against
     * it.
     */
    var oldMerchantGiftList: MutableMap<String?, List<GiftItem>?>? = mutableMapOf()

    /** 刷新购物车逻辑 **/
    fun getCartList(
        isClearSelected: Boolean
    ) {
        // The request block runs inside initiateRequest together with loadState; the order inside
        // matters because getSelectedCartIds reads the rows that are still on screen before the
        // response replaces them.
        initiateRequest({
            if (isClearSelected) {
                AddCartHistoryManager.clear()
            }
            // Builds one SelectedGiftBean for each merchant in selectedGiftListHidden, joining the
            // user's gift pick for that merchant with its hidden selected gifts.
            val selectedGiftBeanList = mutableListOf<SelectedGiftBean>()
            selectedGiftListHidden.forEach {
                val giftList = mutableListOf<OrderCartItem>()

                //是用户选的，把赠品回填上
                val filter = selectedGiftList.filter { sl -> sl.merchantID == it.merchantID }
                var districtCode: String = ""
                if (filter.isNotEmpty()) {
                    districtCode = filter[0].useGift
                    filter[0].giftList?.let { sl ->
                        giftList.addAll(sl)
                    }
                }

                //隐藏赠品也一并传上
                it.giftList?.let { sl ->
                    giftList.addAll(sl)
                }

                selectedGiftBeanList.add(
                    SelectedGiftBean(
                        it.merchantID,
                        giftList,
                        districtCode
                    )
                )
            }
            // The same timestamp goes into the request and into the signature below, so both must
            // come from this one value.
            val timestamp = System.currentTimeMillis().toString()
            mCartListResp.value = mRepository.getCartList(
                CartListReq(
                    getSelectedCartIds(),
                    selectedGiftBeanList,
                    timestamp,
                    try {
                        // Signature: HMAC-SHA256 of the timestamp keyed with
                        // TimeConfigUtils.timeKey, joined with ';' to the MD5 of the stored server
                        // uuid, then Base64 without line wraps. It is empty when the key is empty
                        // or any step throws.
                        if (TimeConfigUtils.timeKey.isNotEmpty()) {
                            val time = if (TimeConfigUtils.timeKey.isEmpty()) "" else {
                                SHAUtils.encryptHmacSHA256(
                                    timestamp.toByteArray(),
                                    TimeConfigUtils.timeKey.toByteArray()
                                )
                            }
                            // A missing stored uuid is replaced by an empty string before hashing,
                            // so the MD5 call always gets a non-null input.
                            val uuid = MD5Utils.getMD5(
                                KVUtils.getData(
                                    "app_server_uuid",
                                    "",
                                    "lehu_sharedpreferences_home"
                                ) ?: ""
                            )
                            Base64Util.encodeToString(
                                "$time;$uuid".toByteArray(),
                                Base64.NO_WRAP
                            )
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        // A failure while signing does not stop the request; it is sent with an
                        // empty signature instead.
                        e.printStackTrace()
                        ""
                    }
                )
            )

            //停机时间段
            val isDownTime = mCartListResp.value?.responseHead?.code == 60050
            if (isDownTime) {
                EventBusUtils.notifyEvent(EventType.MAIN_TIME_UPDATE, "")
                ClientReportManger.reportTraceLog(
                    "trace_service_time_error",
                    2,
                    "{\"reason\":\"${mCartListResp.value?.responseHead?.resultMessage ?: ""}\",\"traceId\":\"${mCartListResp.value?.responseHead?.traceId ?: ""}\",\"pageName\":\"cart\"}", 1
                )
            }

            //请求完成后重置用户选择的赠品标记
            selectedGiftList.forEach { sgl ->
                sgl.useGift = ""
            }
            // Runs after useGift is reset, so the next request sends no user gift pick unless the
            // user chooses one again.
            parseToSectionEntity(mCartListResp.value)
        }, loadState)
    }

    /**删除购物车**/
    fun deleteCartById(delCartId: String, merchantId: String?, position: Int, goodsId: String?, purchaseType: String?) {
        // The row and its selection key are removed only on success, but mRemoveState is published
        // in both cases with the cart ID and the outcome.
        initiateRequest({
            val response = mRepository.deleteCart(
                DeleteCartReq(delCartId)
            )
            if (response.responseHead?.isSuccess == true) {
                removeCart(position)
                // Plain concatenation of nullable parts: a null merchantId, goodsId or
                // purchaseType turns into the text "null" inside the key.
                val key = merchantId + goodsId + purchaseType
                AddCartHistoryManager.mSelectedGoods.remove(key)
            }
            mRemoveState.value = ResultBean(delCartId, response.responseHead?.isSuccess == true)
        }, loadState)
    }

    fun updateCart(updateCartReq: UpdateCartReq, needUpdate: Boolean = true, isUpdateNum: Boolean = false) {
        // Outcome is published in mUpdateState with resultKey = merchantID + goodsID when
        // needUpdate is true, otherwise with an empty key so observers can tell the two kinds of
        // call apart.
        initiateRequest({
            val updateCart = mRepository.updateCart(updateCartReq)
            val resultKey = if (needUpdate) (updateCartReq.merchantID ?: "") + (updateCartReq.goodsID ?: "") else ""
            var isSuccess = updateCart.responseHead?.isSuccess == true
            //修改数量失败时，恢复原数量并刷新列表
            if (isUpdateNum && !isSuccess) {
                // On a failed quantity change, the row with the same cartID gets originQuantity
                // back. A new list with the same rows is then published so observers get a fresh
                // instance and redraw.
                val cart = mCartListSectionEntity.value?.find {
                    it.goodsItem?.cartID == updateCartReq.cartID
                }
                cart?.let {
                    it.goodsItem?.quantity = updateCartReq.originQuantity
                    val oldValue = mCartListSectionEntity.value
                    oldValue?.let { listData ->
                        val newList = ArrayList<CartListSectionEntity>()
                        newList.addAll(listData)
                        mCartListSectionEntity.value = newList
                    }
                }
            }
            mUpdateState.value = ResultBean(resultKey, isSuccess)
            // The old selection key, built with lastPurchaseType, is always dropped. If the update
            // succeeded and the item should stay selected, addCart is called again with the new
            // purchaseType, so a change of purchase type moves the selection to the new key.
            AddCartHistoryManager.mSelectedGoods.remove("${updateCartReq.merchantID}${updateCartReq.goodsID}${updateCartReq.lastPurchaseType ?: ""}")
            if (isSuccess && (updateCartReq.needUpdateSelected || updateCartReq.isSelected)) {
                AddCartHistoryManager.addCart(
                    updateCartReq.merchantID,
                    updateCartReq.goodsID,
                    updateCartReq.purchaseType ?: ""
                )
            }
        }, loadState)
    }

    /**
     * Publishes a copy of the rows without the one at position. An empty list or a position at or
     * past the end leaves the content unchanged, but the copy is still published.
     */
    private fun removeCart(position: Int) {
        val newList = ArrayList<CartListSectionEntity>()
        val oldValue = mCartListSectionEntity.value
        oldValue?.let {
            newList.addAll(it)
        }
        val size = newList.size
        //删除该项
        if (size > 0 && position < size) {
            newList.removeAt(position)
        }
        mCartListSectionEntity.value = newList
    }

    /**
     * Always adds the coupon header at index 0, even when cartListResp is null; the merchant rows
     * follow only when there is a response.
     */
    internal fun parseToSectionEntity(cartListResp: CartListResp?): List<CartListSectionEntity> {
        val resultList = ArrayList<CartListSectionEntity>()
        // The header title comes from the last coupon response, so calling getCouponData before a
        // refresh lets the title show.
        val couponEntity = CartListSectionEntity()
        couponEntity.adapterItemType = CartAdapterItemType.COUPON
        couponEntity.couponTitle = mCouponBean.value?.title
        resultList.add(0, couponEntity)
        cartListResp?.let { resp ->
            val merchantList = mutableListOf<Merchant>()
            resp.merchantList?.let { merchants -> merchantList.addAll(merchants) }
            // selectedGiftListHidden is rebuilt from scratch on each parse, so only hidden gifts
            // that this response marks as selected survive.
            selectedGiftListHidden.clear()
            merchantList.forEach { m ->
                //把已选中可用的赠品选择回填上
                val mGiftList = mutableListOf<OrderCartItem>()
                // Gift groups with isShow == false are never shown. Their selected gifts are
                // turned into OrderCartItem entries so they can be sent back with the next cart
                // request and added at checkout.
                m.merchantGiftList?.filter { merchantGift ->
                    merchantGift.isShow == false
                }?.let { filter ->
                    filter.forEach { fl ->
                        fl.giftList?.forEach { gl ->
                            val selected = gl.isSelected == true
                            if (selected) {
                                val giftID = gl.giftID
                                val leFoxID = gl.leFoxID
                                // A hidden gift takes its purchase type from the merchant's first
                                // item; it falls back to a built-in default only when that type is
                                // null.
                                val purchaseType = m.itemList?.first()?.purchaseType ?: PurchaseType(
                                    "国内购",
                                    "1"
                                )
                                val giftCount = gl.giftCount
                                val totalPrice = gl.giftPrice
                                val giftKeyID = gl.giftKeyID
                                mGiftList.add(
                                    OrderCartItem(
                                        goodsID = giftID,
                                        leFoxID = leFoxID,
                                        purchaseType = purchaseType,
                                        quantity = giftCount,
                                        price = totalPrice,
                                        isGift = true,
                                        giftKeyID = giftKeyID
                                    )
                                )
                            }
                        }
                    }
                }
                // Each merchant in the response gets exactly one entry, even when its gift list is
                // empty, keyed by merchantID or "" when that is null.
                selectedGiftListHidden.add(
                    SelectedGiftBean(
                        m.merchantID ?: "", giftList = mGiftList
                    )
                )
                // Replaces the merchant's gift groups with the shown ones only, so later code,
                // including getCartMerchantList, never sees the hidden groups on this merchant.
                m.merchantGiftList = m.merchantGiftList?.filter { merchantGift ->
                    merchantGift.isShow == true
                }
                // Row order for each merchant is MERCHANT, then GIFT if at least one shown gift
                // group exists, then one CONTENT row per item.
                val merchant = CartListSectionEntity()
                merchant.merchant = m
                merchant.lastIsShowGift = false
                merchant.adapterItemType = CartAdapterItemType.MERCHANT
                resultList.add(merchant)
                // lastIsShowGift is true on the GIFT and CONTENT rows when shown gift groups
                // exist; it is always false on the MERCHANT row.
                if ((m.merchantGiftList?.size ?: 0) > 0) {
                    val gift = CartListSectionEntity()
                    gift.merchant = m
                    gift.lastIsShowGift = (m.merchantGiftList?.size ?: 0) > 0
                    gift.adapterItemType = CartAdapterItemType.GIFT
                    resultList.add(gift)

                    // Collects every selected gift across all shown groups of this merchant before
                    // ordering them.
                    val rankList: MutableList<GiftItem> = ArrayList()
                    m.merchantGiftList?.forEach { mg ->
                        mg.giftList?.forEach { giftItem ->
                            if (giftItem.isSelected == true) {
                                rankList.add(giftItem)
                            }
                        }
                    }
                    // orderGift places newly selected gifts ahead of those already in
                    // oldMerchantGiftList; the result is stored both as the baseline for the next
                    // parse and on the merchant for display.
                    val sortRankList = orderGift(rankList, m.merchantID)
                    if (sortRankList.isNotEmpty()) {
                        if (sortRankList.size > 4) {
                            rankList.subList(0, 3)
                        } else {
                            rankList.subList(0, sortRankList.size - 1)
                        }
                    }
                    oldMerchantGiftList?.put(m.merchantID, sortRankList)
                    m.orderMerchantGiftList = sortRankList
                } else {
                    // No shown gifts: the baseline is reset to null, so the next parse does not
                    // reorder this merchant's gifts.
                    oldMerchantGiftList?.put(m.merchantID, null)
                    m.orderMerchantGiftList = null
                }
                // Merchant keys that are not yet in the map start as false; existing keys keep
                // their value, so a refresh does not overwrite what the user chose.
                if (m.merchantID != null) {
                    if (!AddCartHistoryManager.mSelectedGoods.containsKey(m.merchantID!!)) {
                        AddCartHistoryManager.mSelectedGoods[m.merchantID!!] = false
                    }
                }
                // Each item becomes a CONTENT row; its selection key starts as false only when it
                // is absent and the item is not disabled, so disabled items get no default key
                // here.
                m.itemList?.forEach {
                    val templateBean = CartListSectionEntity()
                    templateBean.adapterItemType = CartAdapterItemType.CONTENT
                    templateBean.merchant = m
                    templateBean.goodsItem = it
                    templateBean.lastIsShowGift = (m.merchantGiftList?.size ?: 0) > 0
                    resultList.add(templateBean)
                    //保证不丢失用户选择操作
                    val key = it.merchantID + it.goodsID + (it.purchaseType?.purchaseModeType ?: "")
                    if (!AddCartHistoryManager.mSelectedGoods.containsKey(key) && !checkIsDisable(templateBean.goodsItem)) {
                        AddCartHistoryManager.mSelectedGoods[key] = false
                    }
                }
            }
        }
        // Publishes through value, which LiveData only allows on the main thread; the same list is
        // also returned to the caller.
        mCartListSectionEntity.value = resultList
        return resultList
    }


    /**
     * Only the selection map changes; the row list is copied but never published, so the UI has to
     * read the map again to redraw.
     */
    fun updateSelectedState(position: Int, isSelected: Boolean) {
        val newList = ArrayList<CartListSectionEntity>()
        val oldValue = mCartListSectionEntity.value
        oldValue?.let { listData ->
            newList.addAll(listData)
        }
        // Holds the merchant whose aggregate key is recomputed at the end, taken from the tapped
        // MERCHANT row or from the tapped item's merchantID.
        var merchantId: String?
        if (newList.size > 0 && position < newList.size) {
            val cart = newList[position]
            // A merchant tap writes isSelected to the merchant key and to the key of every CONTENT
            // row with the same merchantID.
            if (cart.itemType == CartAdapterItemType.MERCHANT) {
                merchantId = cart.merchant?.merchantID
                if (merchantId != null) {
                    AddCartHistoryManager.mSelectedGoods[merchantId] = isSelected
                }
                cart.merchant?.merchantID?.let { mId ->
                    newList.forEach {
                        if (it.itemType == CartAdapterItemType.CONTENT && mId == it.goodsItem?.merchantID) {
                            AddCartHistoryManager.mSelectedGoods["${mId}${it.goodsItem?.goodsID}${it.goodsItem?.purchaseType?.purchaseModeType ?: ""}"] = isSelected
                        }
                    }
                }
            } else {
                // Any other row type is treated as an item: only its own key is written. A row
                // without goodsItem writes a key made of "null" parts.
                merchantId = cart.goodsItem?.merchantID
                AddCartHistoryManager.mSelectedGoods["${cart.goodsItem?.merchantID}${cart.goodsItem?.goodsID}${cart.goodsItem?.purchaseType?.purchaseModeType ?: ""}"] = isSelected

                //取消商品选择的时候，对应商家也取消选择
                if (!isSelected) {
                    newList.forEach {
                        if (cart.itemType == CartAdapterItemType.MERCHANT && merchantId == it.merchant?.merchantID) {
                            AddCartHistoryManager.mSelectedGoods[it.merchant?.merchantID
                                ?: return@forEach] = isSelected
                        }
                    }
                }
            }
            //校验该商品关联的商家是否全钩选或者全取消
            if (merchantId != null) {
                // For example, with "M1G11" = true and "M1G21" = false, the key "M1" becomes
                // false; once both are true it becomes true.
                AddCartHistoryManager.mSelectedGoods[merchantId] = isMerchantSelected(merchantId)
            }
        }
    }

    /**
     * 全选与全不选
     */
    fun updateSelectedAllState(isSelected: Boolean) {
        // Covers every row: MERCHANT rows with a null merchantID are skipped, and rows without
        // goodsItem, such as the coupon and gift rows, write nothing.
        val newList = ArrayList<CartListSectionEntity>()
        val oldValue = mCartListSectionEntity.value
        oldValue?.let { listData ->
            newList.addAll(listData)
        }
        newList.forEach {
            if (it.itemType == CartAdapterItemType.MERCHANT) {
                AddCartHistoryManager.mSelectedGoods[it.merchant?.merchantID ?: return@forEach] = isSelected
            } else {
                it.goodsItem?.let { goodsItem ->
                    if (isSelected && goodsItem.purchaseType?.purchaseModeType != "-1") {
                        AddCartHistoryManager.mSelectedGoods["${goodsItem.merchantID}${goodsItem.goodsID}${goodsItem.purchaseType?.purchaseModeType ?: ""}"] = true
                    } else {
                        AddCartHistoryManager.mSelectedGoods["${goodsItem.merchantID}${goodsItem.goodsID}${goodsItem.purchaseType?.purchaseModeType ?: ""}"] = isSelected
                    }
                }
            }
        }
    }

    /**
     * Returns copies of the merchants that have at least one selected, non-disabled item, each
     * holding only those items. It returns an empty list when nothing qualifies.
     */
    private fun getSelectedGoods(): MutableList<Merchant> {
        //以商家纬度去组装数据
        val merchantList = mutableListOf<Merchant>()
        var hasSelected = false
        mCartListSectionEntity.value?.forEach {
            when (it.itemType) {
                CartAdapterItemType.MERCHANT -> {
                    // Each MERCHANT row becomes a copy with an empty item list; items are then
                    // added to the copy, not to the merchant stored in the row.
                    val merchant = it.merchant?.copy()
                    merchant?.itemList = mutableListOf()
                    merchant?.let { merchantList.add(it) }
                }
                else -> {
                    // An item is matched to a merchant copy already added, so it only counts when
                    // its MERCHANT row comes before it in the list, which parseToSectionEntity
                    // ensures.
                    val goodsItem = it.goodsItem ?: return@forEach
                    val merchantItem = merchantList.find { mm ->
                        mm.merchantID == goodsItem.merchantID
                    }
                    val merchantID = merchantItem?.merchantID ?: ""
                    //goodsID+opType与merchantID不相同。
                    // goodsID+opType没选为false时，merchantID有可能为true
                    if (!isSelected(merchantID) || checkIsDisable(goodsItem) ||
                        (goodsItem.purchaseType?.purchaseModeType == "-1")
                    ) {
                        val key = "${goodsItem.merchantID}${goodsItem.goodsID}${goodsItem.purchaseType?.purchaseModeType ?: ""}"
                        // Fallback when the merchant key is not set or the item is excluded: the
                        // item still counts if its own key is true and it is neither disabled nor
                        // of purchase mode "-1".
                        if (!isSelected(key) || checkIsDisable(goodsItem) ||
                            (goodsItem.purchaseType?.purchaseModeType == "-1")
                        ) {
                        } else {
                            if (merchantItem != null && merchantItem.itemList == null) {
                                merchantItem.itemList = mutableListOf()
                            }

                            merchantItem?.itemList?.add(goodsItem)
                            hasSelected = true
                        }
                    } else {
                        merchantItem?.itemList!!.add(goodsItem)
                        hasSelected = true
                    }
                }
            }
        }
        // The filter drops merchants whose item list ended up null or empty.
        return if (!hasSelected) {
            mutableListOf<Merchant>().apply {
                merchantList.clear()
            }
        } else {
            merchantList.filter {
                it.itemList.isNullOrEmpty().not()
            }.toMutableList()
        }
    }

    /**
     * Uses the same selection rule as getSelectedGoods, but returns cart IDs in row order, with ""
     * for a null cartID. getCartList sends this list to the server.
     */
    internal fun getSelectedCartIds(): MutableList<String> {
        //以商家纬度去组装数据
        val merchantList = mutableListOf<Merchant>()
        val resultList = mutableListOf<String>()
        mCartListSectionEntity.value?.forEach {
            when (it.itemType) {
                CartAdapterItemType.MERCHANT -> {
                    val merchant = it.merchant?.copy()
                    merchant?.itemList = mutableListOf()
                    merchant?.let { merchantList.add(it) }
                }
                else -> {
                    val goodsItem = it.goodsItem ?: return@forEach
                    val merchantItem = merchantList.find { mm ->
                        mm.merchantID == goodsItem.merchantID
                    }
                    val merchantID = merchantItem?.merchantID ?: ""
                    //goodsID+opType与merchantID不相同。
                    // goodsID+opType没选为false时，merchantID有可能为true
                    if (!isSelected(merchantID) || checkIsDisable(goodsItem) ||
                        (goodsItem.purchaseType?.purchaseModeType == "-1")
                    ) {
                        val key = "${goodsItem.merchantID}${goodsItem.goodsID}${goodsItem.purchaseType?.purchaseModeType ?: ""}"
                        if (!isSelected(key) || checkIsDisable(goodsItem) ||
                            (goodsItem.purchaseType?.purchaseModeType == "-1")
                        ) {
                        } else {
                            if (merchantItem != null && merchantItem.itemList == null) {
                                merchantItem.itemList = mutableListOf()
                            }
                            // The item joins the list here because its own key is selected even
                            // though its merchant key is not.
                            resultList.add(goodsItem.cartID ?: "")
                        }
                    } else {
                        resultList.add(goodsItem.cartID ?: "")
                    }
                }
            }
        }
        return resultList
    }

    /**
     * A key that is absent counts as not selected.
     */
    fun isSelected(key: String): Boolean =
        AddCartHistoryManager.mSelectedGoods[key] ?: false

    /**
     * Returns true only when at least one map key other than keyStr contains keyStr and every such
     * key is true; it returns false if none exist or any is false.
     */
    fun isMerchantSelected(keyStr: String): Boolean {
        var hasOneMore = false
        var result = true
        AddCartHistoryManager.mSelectedGoods.entries.forEach {
            val key = it.key
            val value = it.value
            // Matching is by substring, which picks up the item keys built as merchantID + goodsID
            // + purchaseModeType for this merchant.
            if (key != keyStr && key.contains(keyStr)) {
                if (!value) {
                    result = false
                    return@forEach
                }
                hasOneMore = true
            }
        }
        // With no item keys, the merchant is reported as not selected even if the merchant key
        // itself is true.
        return if (!hasOneMore) false else result
    }

    //校验商品是否全选中
    fun checkIsSelectedAll(): Boolean {
        // Looks at every entry in the map, merchant keys included. An empty map gives true.
        var selected = true
        AddCartHistoryManager.mSelectedGoods.entries.forEach {
            if (!it.value) {
                selected = false
                return@forEach
            }
        }
        return selected
    }

    //校验商品是否全未选中
    fun checkIsNotSelectedAll(): Boolean {
        // True when no entry is true; an empty map also gives true.
        var isNotAllSelect = true
        AddCartHistoryManager.mSelectedGoods.entries.forEach {
            if (it.value) {
                isNotAllSelect = false
                return@forEach
            }
        }
        return isNotAllSelect
    }

    /**
     * Items are disabled when null, not on sale, of purchase mode "-1", or when stock or
     * availableStock is zero or below.
     */
    fun checkIsDisable(item: CartGoodsItem?): Boolean {
        if (item == null) {
            return true
        }
        if (!item.onSale) {
            return true
        }
        // Because purchase mode "-1" is already covered here, the extra "-1" checks in the
        // selection methods add nothing for items that pass through this method.
        return item.purchaseType?.purchaseModeType == "-1" || item.stock <= 0 || item.availableStock <= 0
    }

    /**
     * 去结算
     *
     */
    fun goOrderConfirm(context: Context?) {
        // Navigation to "/deal/orderConfirm" happens only when the JSON is not empty, that is when
        // at least one merchant has selected items; it passes both the JSON and the merchant list.
        var orderConfirmStr = getOrderConfirmStr()
        var cartMerchantList = getCartMerchantList()
        if (orderConfirmStr.isNotEmpty()) {
            ARouter.getInstance().build("/deal/orderConfirm")
                .withBoolean("isFromCart", true)
                .withString("orderConfirmStr", orderConfirmStr)
                .withObject("reqMerchantList", cartMerchantList)
                .navigation()
        }
        // Tracking runs whether or not navigation happened.
        track(context)
    }

    fun track(context: Context?) {
        // With no context, nothing is tracked.
        context ?: return
        // Runs on the IO dispatcher and reads the selected goods at that moment.
        viewModelScope.launch(Dispatchers.IO) {
            var count = 0
            getSelectedGoods().forEach { merchant ->
                merchant.itemList?.forEach {
                    count += it.quantity
                    DealTrack.trackSettleDetail(context, it)
                }
            }
            // For example, two selected items with quantities 2 and 3 produce two detail events
            // and one click event with count 5.
            DealTrack.trackSettleClick(context, count)
        }
    }

    /**
     * Serialises an OrderConfirmReq holding the merchant list, empty subsidy and platform coupon
     * lists and the user's memberCode. It returns an empty string when nothing is selected.
     */
    private fun getOrderConfirmStr(): String {
        var result = ""
        var orderConfirmReq: OrderConfirmReq? = null
        var cartMerchantList = getCartMerchantList()
        if (cartMerchantList.isNotEmpty()) {
            orderConfirmReq = OrderConfirmReq(
                merchantList = cartMerchantList,
                platFormSubsidy = emptyList(), platformCouponList = emptyList(),
                memberCode = UserManager.memberCode
            )
            result = JsonParseUtils.toJSON(orderConfirmReq)
        }
        return result
    }

    /**
     * For each selected merchant, builds order lines: its items, their own gifts, selected shown
     * merchant gifts, hidden selected gifts, and a placeholder when no gift applies.
     */
    private fun getCartMerchantList(): List<OrderCartMerchantItem> {
        val merchantItemList = arrayListOf<Merchant>()
        merchantItemList.addAll(getSelectedGoods())
        var cartMerchantList = arrayListOf<OrderCartMerchantItem>()
        try {
            // giftIsSelected starts as the user's useGift for this merchant, or "" when no choice
            // exists; any item gift or hidden gift sets it to "1".
            merchantItemList.forEach { merchant ->
                //商家赠品
                var giftIsSelected = selectedGiftList.find {
                    it.merchantID == merchant.merchantID
                }?.useGift ?: ""

                // Each item gift uses the purchase type of the merchant's first item and takes
                // giftAmount as its quantity.
                val orderCartItems = arrayListOf<OrderCartItem>()
                merchant.itemList?.forEach {
                    orderCartItems.add(
                        OrderCartItem(
                            goodsID = it.goodsID,
                            quantity = it.quantity,
                            purchaseType = it.purchaseType,
                            leFoxID = it.leFoxID,
                        )
                    )

                    //商品赠品
                    it.giftItem?.forEach { gift ->
                        giftIsSelected = "1"
                        orderCartItems.add(
                            OrderCartItem(
                                goodsID = gift.goodsID,
                                quantity = gift.giftAmount,
                                purchaseType = merchant.itemList?.first()?.purchaseType ?: PurchaseType(
                                    "国内购",
                                    "1"
                                ),
                                leFoxID = gift.leFoxID,
                                isGift = true,
                                price = gift.price,
                                giftKeyID = gift.giftKeyID
                            )
                        )
                    }
                }

                // Selected shown merchant gifts are added unless the user's choice for this
                // merchant is "0".
                if (giftIsSelected != "0") {
                    merchant.merchantGiftList?.forEach { ordid ->
                        ordid.giftList?.forEach { gifts ->
                            if (gifts.isSelected == true) {
                                val giftID = gifts.giftID
                                val leFoxID = gifts.leFoxID
                                val purchaseType = merchant.itemList?.first()?.purchaseType ?: PurchaseType(
                                    "国内购",
                                    "1"
                                )
                                val giftCount = gifts.giftCount
                                val totalPrice = gifts.giftPrice
                                val giftKeyID = gifts.giftKeyID
                                orderCartItems.add(
                                    OrderCartItem(
                                        goodsID = giftID,
                                        leFoxID = leFoxID,
                                        purchaseType = purchaseType,
                                        quantity = giftCount,
                                        price = totalPrice,
                                        isGift = true,
                                        giftKeyID = giftKeyID
                                    )
                                )
                            }
                        }
                    }
                }

                //隐藏赠品
                selectedGiftListHidden.filter {
                    // Hidden selected gifts, taken from the entry that parseToSectionEntity built
                    // for this merchant, are always appended.
                    it.merchantID == merchant.merchantID
                }.first().giftList?.forEach {
                    orderCartItems.add(it)
                    giftIsSelected = "1"
                }

                //没有赠品时传占位项
                if (giftIsSelected == "0") {
                    // The placeholder gift line with goodsID "-1" and giftKeyID "-1" is added only
                    // when the choice stayed "0": no item gifts and no hidden gifts. For example,
                    // useGift "0" on a merchant with no gifts gives its items plus this one line.
                    orderCartItems.add(
                        OrderCartItem(
                            goodsID = "-1", quantity = 1,
                            purchaseType = null,
                            leFoxID = 0, isGift = true,
                            giftKeyID = "-1"
                        )
                    )
                }


                // Coupons, gifts and the sub-list are sent empty, and OrderInfo uses its default
                // values.
                var couponList = emptyList<Coupon>()
                var giftList = emptyList<GiftItem>()
                var merchantId = merchant.merchantID

                var merchantItem = OrderCartMerchantItem(
                    orderCartItems, couponList, giftList, merchantId, OrderInfo(), emptyList()
                )
                cartMerchantList.add(merchantItem)
            }
        } catch (exception: Exception) {
            // If any step throws, the merchants built so far are still returned.
            exception.printStackTrace()
        }
        return cartMerchantList
    }

    //优惠券
    fun getCouponData() {
        // Requests with an empty CommonReqBody, then stores the response and its isSwitch flag.
        initiateRequest({
            val cartCoupon = mRepository.getCartCoupon(CommonReqBody())
            mCouponBean.value = cartCoupon
            isSwitch = cartCoupon.isSwitch
        }, loadState)
    }


    /**
     * 全部领取
     */
    fun getAllCoupon(couponID: String?) {
        // Either claims the one coupon given, or, when couponID is null or blank, every coupon in
        // the stored response whose couponStatus is "1" and whose couponID is not null.
        initiateRequest({
            var couponIds = arrayListOf<String>()
            if (couponID.isNullOrBlank()) {
                mCouponBean.value?.couponList?.forEach { couponItem ->
                    if (couponItem.couponStatus == "1") {
                        var id = couponItem.couponID
                        id?.let { couponIds.add(it) }
                    }
                }
            } else {
                couponIds.add(couponID)
            }

            // With no IDs, it returns before any request, so mUseCouponState and the refreshes
            // below do not run.
            if (couponIds.size <= 0) {
                return@initiateRequest
            }
            val result = mRepository.getAllCoupon(GetAllCouponReq(couponIds, UserManager.memberCode))
            mUseCouponState.value = result
            // After claiming, both coupons and cart are reloaded; getCartList(false) keeps the
            // current selections.
            getCouponData()
            getCartList(false)
        }, loadState)
    }

    /**
     * Gives each gift an order: gifts not in the previous list get size-1, size-2, and so on down;
     * gifts already there get 0, -1, and so on down. It then sorts in descending order.
     */
    fun orderGift(giftList: MutableList<GiftItem>, merchantId: String?): List<GiftItem> {
        val giftOldList = oldMerchantGiftList?.get(merchantId)
        // Lists of zero or one gift, or a merchant without a previous list, are returned as they
        // are, with no order values set.
        if (giftList.size > 1 && giftOldList != null && giftOldList.isNotEmpty()) {
            val finalList = mutableListOf<GiftItem>()
            val size = giftList.size
            var maxNum = size - 1  //优先级
            var negativeNum = 0  //优先级

            // A gift counts as previous only when both giftID and giftCount match an old entry; a
            // changed count makes it count as new.
            giftList.forEach { gift ->
                var contain = giftOldList.lastOrNull { giftOld ->
                    gift.giftID == giftOld.giftID && gift.giftCount == giftOld.giftCount
                }
                // For example, [A, B, C] with only B previous gives A=2, B=0, C=1, which sorts to
                // [A, C, B]. New gifts keep their relative order, and so do previous ones.
                if (contain == null) {
                    gift.order = maxNum
                    maxNum--
                } else {
                    gift.order = negativeNum
                    negativeNum--
                }

                finalList.add(gift)
            }
            if (finalList.size > 1) {
                finalList.sortByDescending {
                    it.order
                }
            }
            return finalList
        } else {
            // The list passed in is returned unchanged here; on the other path a new list is
            // returned, but the same GiftItem objects have their order field changed.
            return giftList
        }
    }

}
