package com.obmetia.cdflehu.deal.module.goods

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.setMargin
import com.obmetia.cdflehu.base.extension.singleClick
import com.obmetia.cdflehu.base.extension.toSafeFloat
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.CountDownTime
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import kotlinx.android.synthetic.main.activity_goods_detail.*

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    /**
     * 计算活动倒计时时使用的本地起始时间
     */
    private var initLocalTime = 0L

    @SuppressLint("SetTextI18n")
    private fun setGoodsInfoView(item: GoodsItemInfo) {
        val price = item.price?.toSafeFloat()
        val buyPrice = item.buyPrice?.toSafeFloat()
        val standardPrice = item.standardPrice?.toSafeFloat()
        // The strike-through price shows only when price is strictly below standardPrice. For
        // example, 80 against 100 shows it, but 100 against 100 does not.
        val isShowStandardPrice = price!! < standardPrice!!
        // The normal price is filled in first. The branches below may hide or overwrite parts of
        // it, so they must stay after this call.
        setNormalPrice(item, isShowStandardPrice)
        val mGoodsDetailInfo = mViewModel.mGoodsDetailInfo.value
        val isNewBuyPrice = mGoodsDetailInfo?.isNewBuyPrice

        //非闪购 且 非大促
        if (item.isFlashSale != true && item.isPromotion != true) {
            // An item that is neither a flash sale nor a promotion shows only the normal layout.
            // The activity bar stays hidden.
            normalLayout?.visibility = View.VISIBLE
            activityLayout?.visibility = View.GONE
        } else {
            activityLayout?.visibility = View.VISIBLE
            //显示预约价格
            if (!TextUtils.isEmpty(item.priceInAdvance)) {
                // This reservation price is a baseline. The flash-sale and promotion branches
                // below rewrite activityPrice, so their values win.
                activityPriceLayout.visibility = View.VISIBLE
                activityPriceRmb.visibility = View.VISIBLE
                activityPrice?.text = item.priceInAdvance ?: ""
                activityPriceText?.text = item.priceInAdvanceText ?: ""
            }

            //显示预约闪购价
            if (!TextUtils.isEmpty(item?.buyPrice)) {
                activityAdvanceLayout.visibility = View.VISIBLE
                activityAdvancePrice?.text = "${item?.buyPrice ?: ""}"
                activityAdvancePriceText?.text = item.buyPriceText
            }else{
                activityAdvanceLayout.visibility = View.GONE
            }
            activityInAdvanceFullName.visibility = View.GONE
            // The countdown status is computed once here, from the item and initLocalTime. Both
            // the header view and the click handler below use this same object.
            val countDownTime: CountDownTime = getActivityStatus(item!!, initLocalTime)
            //显示活动信息，闪购或者大促
            setCountDownView(countDownTime!!)
            activityAdvanceLayout.singleClick {
                // Status 1 checks login for the normal program type and reports a booking click.
                // Status 0 checks it for the flash type and reports a purchase click. Any other
                // status does nothing, and a failed login check returns before anything is
                // reported.
                if (countDownTime?.status == 1) {
                    if (!GoodsDataUtil.checkLoginAndAuth(this@GoodsDetailActivity, DealConstants.MiniType.PROGRAM_TYPE_NORMAL) { finish() }) return@singleClick
                    GoodsEvent(this).reportTctEvent(DealEventParams.TctEvent_GoodsDetail.EVENT_NAME,
                        DealEventParams.TctEvent_GoodsDetail.COMMODITY_ACTIVITYBOOKING_CLICK,
                        showSource,
                        selectedComponent,
                        selectedContent,
                        "",
                        id,
                        "",
                        mViewModel.mGoodsDetailInfo.value?.responseHead?.traceId ?: "")
                } else if (countDownTime?.status == 0) {
                    if (!GoodsDataUtil.checkLoginAndAuth(this@GoodsDetailActivity, DealConstants.MiniType.PROGRAM_TYPE_FLASH) { finish() }) return@singleClick
                    GoodsEvent(this).reportTctEvent(DealEventParams.TctEvent_GoodsDetail.EVENT_NAME,
                        DealEventParams.TctEvent_GoodsDetail.COMMODITY_ACTIVITYPURCHASE_CLICK,
                        showSource,
                        selectedComponent,
                        selectedContent,
                        "",
                        id,
                        "",
                        mViewModel.mGoodsDetailInfo.value?.responseHead?.traceId ?: "")
                }
            }
            when {
                // If an item is both a flash sale and a promotion, this block runs first. The
                // promotion block below then overrides the background, logo and standard-price
                // row.
                item?.isFlashSale == true -> { //闪购
                    activityLayout?.setBackgroundColor(ResourceUtils.getResColor(R.color.text_03_333333))
                    normalLayout?.visibility = View.GONE
                    activityAdvanceLayout?.visibility = View.GONE
                    Glide.with(this).load(R.mipmap.home_header_flash_sale_title_white)
                        .into(activityLogo)
                    activityPriceLayout.visibility = View.VISIBLE
                    activityPriceRmb.visibility = View.VISIBLE
                    // Main price priority is: price under the new buy-price mode, otherwise a
                    // non-empty buyPrice, otherwise price with its label hidden.
                    if (isNewBuyPrice == true) {
                        activityPrice?.text = "${item?.price ?: ""}"
                        activityPriceText?.text = "${item.priceText ?: ""}"
                    } else if (!TextUtils.isEmpty(item?.buyPrice)) { //显示预约闪购价
                        activityPrice?.text = "${item?.buyPrice}"
                        activityPriceText?.text = item.buyPriceText
                    } else {
                        activityPrice?.text = "${item?.price}"
                        activityPriceText?.visibility = View.GONE
                    }
                    // The standard price row appears only in new buy-price mode, and only when
                    // price is below standardPrice.
                    if (!item?.standardPrice.isNullOrEmpty() && isNewBuyPrice == true && isShowStandardPrice) {
                        activityStandardPriceLayout?.visibility = View.VISIBLE
                        activityStandardPrice?.text = "${item?.standardPrice ?: ""}"
                        activityStandardText?.text = "${item?.standardPriceText ?: ""}"
                    } else {
                        activityStandardPriceLayout?.visibility = View.GONE
                    }
                    if (isNewBuyPrice == true && !TextUtils.isEmpty(item?.buyPrice)) { //预约中直接显示预约闪购价
                        // The advance row shows only when the reserved price is cheaper. For
                        // example, buyPrice 89 against price 99 shows it in dark text, while 99
                        // against 99 hides it.
                        if (buyPrice!! < price) {
                            activityStandardPriceLayout?.visibility = View.GONE
                            activityAdvanceLayout.visibility = View.VISIBLE
                            activityAdvanceTriangle.visibility = View.VISIBLE
                            TextViewCompat.setTextAppearance(
                                activityAdvancePrice,
                                R.style.Goods_Detail_Regular_400_13_new
                            )
                            activityAdvancePrice?.text = "${item?.buyPrice ?: ""}"
                            activityAdvancePriceText?.text = "${item?.buyPriceText ?: ""}"
                            //显示预约闪购价
                            val color = ResourceUtils.getResColor(R.color.text_03_333333)
                            activityAdvanceRmb?.setColorFilter(color)
                            activityAdvanceArrow?.setColorFilter(color)
                            activityAdvancePrice?.setTextColor(color)
                            activityAdvancePriceText?.setTextColor(color)
                        } else {
                            // Without a strike-through price, the price label is cleared so no
                            // caption stands alone.
                            if (!isShowStandardPrice) {
                                activityPriceText?.text = ""
                            }
                            activityAdvanceLayout.visibility = View.GONE
                        }
                    } else {
                        if (!isShowStandardPrice) {
                            activityPriceText?.text = ""
                        }
                        activityAdvanceLayout.visibility = View.GONE
                    }
                }
            }
            // The promotion block runs last, so its visibility and colour settings replace those
            // made for a flash sale.
            if (item?.isPromotion == true) {
                activityStandardPriceLayout?.visibility = View.GONE
                val promotionConfig = item?.promotionConfig

                // Status 0 means the promotion is running. Every other status is treated as not
                // running and shows the plain price.
                when (countDownTime?.status) {
                    0 -> {//大促中
                        normalLayout?.visibility = View.VISIBLE
                        normalAdvanceLayout?.visibility = View.GONE
                        //划线价
                        when {
                            item?.standardPriceSwitch == true && !item?.standardPrice.isNullOrEmpty() && isShowStandardPrice -> {
                                activityStandardPrice?.text = "${item?.standardPrice ?: ""}"
                                activityStandardText?.text = "${item?.standardPriceText ?: ""}"
                                normalStandardPriceLayout?.visibility = View.VISIBLE
                            }
                            else -> {
                                normalStandardPriceLayout?.visibility = View.GONE
                            }
                        }
                        //预约后的价格
                        if (isNewBuyPrice == true && item?.priceInAdvanceSwitch == true && !TextUtils.isEmpty(
                                item?.priceInAdvance
                            )
                        ) {
                            activityPriceLayout.visibility = View.VISIBLE
                            activityPriceRmb.visibility = View.VISIBLE
                            activityPrice?.text = "${item?.priceInAdvance ?: ""}"
                            activityPriceText?.text = "${item?.priceInAdvanceText ?: ""}"
                        } else {
                            activityPriceLayout.visibility = View.GONE
                        }
                        activityAdvanceTriangle.visibility = View.GONE
                        TextViewCompat.setTextAppearance(
                            activityAdvancePrice,
                            R.style.Goods_Detail_Text_Body_7_Medium_500_18_new
                        )
                        if (!TextUtils.isEmpty(item?.buyPriceInAdvance)) {
                            activityAdvanceLayout.visibility = View.VISIBLE
                            //显示预约闪购价
                            activityAdvancePrice?.text = "${item?.buyPriceInAdvance ?: ""}"
                            activityAdvancePriceText?.text =
                                "${item?.buyPriceInAdvanceText ?: ""}"
                        } else {
                            activityAdvanceLayout.visibility = View.GONE
                        }
                        // Only an explicit false rewrites the normal price. A null isNewBuyPrice
                        // leaves it as setNormalPrice set it.
                        if (isNewBuyPrice == false){
                            if (!TextUtils.isEmpty(item?.buyPrice)) { //大促
                                //显示预约闪购价
                                normalPrice?.text = "${item?.buyPrice}"
                                normalPriceText?.text = item.buyPriceText
                            } else {//无预约闪购价显示
                                normalPrice?.text = "${item?.price}"
                                normalPriceText?.visibility = View.GONE
                            }
                        }
                    }
                    else -> {//大促未进行中
                        normalLayout?.visibility = View.GONE
                        activityStandardPriceLayout?.visibility = View.GONE
                        activityPriceLayout.visibility = View.VISIBLE
                        activityPriceRmb.visibility = View.VISIBLE
                        activityPrice?.text = "${item?.price ?: ""}"
                        activityPriceText?.text = "${item?.priceText ?: ""}"
                        activityAdvanceTriangle.visibility = View.VISIBLE
                        TextViewCompat.setTextAppearance(
                            activityAdvancePrice,
                            R.style.Goods_Detail_Regular_400_13_new
                        )
                    }
                }
                // The bar, the advance icons and the advance text all share this theme colour,
                // with #DB322E passed as the fallback.
                val themeColor = ResourceUtils.strToHexColor(promotionConfig?.bg, "#DB322E")

                activityLayout?.setBackgroundColor(themeColor)
                activityAdvanceRmb?.setColorFilter(themeColor)
                activityAdvanceArrow?.setColorFilter(themeColor)
                activityAdvancePrice?.setTextColor(themeColor)
                activityAdvancePriceText?.setTextColor(themeColor)
                Glide.with(this).load(promotionConfig?.logo)
                    .into(activityLogo)

                //有活动全称时显示全称，活动栏高度增至66dp
                val layoutParams = activityLayout.layoutParams
                when {
                    // Only the first full-name entry is used, and it must be non-empty. Showing it
                    // raises the bar from 60dp to 66dp.
                    !item?.activityInAdvanceFullName.isNullOrEmpty() && !TextUtils.isEmpty(item?.activityInAdvanceFullName?.get(0)) -> {
                        layoutParams.height = 66.dp
                        val text = item?.activityInAdvanceFullName?.get(0)
                        activityInAdvanceFullName.visibility = View.VISIBLE
                        activityInAdvanceFullName.text = text
                    }
                    else -> {
                        layoutParams.height = 60.dp
                        activityInAdvanceFullName.visibility = View.GONE
                    }
                }


                // The parameters are assigned back so that the height change is applied to the
                // view.
                activityLayout.layoutParams = layoutParams
                // The top margin fills the gap when the price row is gone. An INVISIBLE price row
                // matches neither branch, so the margin keeps its previous value.
                when (activityPriceLayout.visibility) {
                    View.VISIBLE -> {
                        activityInAdvanceFullName.setMargin(0, 0, 0, 0)
                    }
                    View.GONE -> {
                        activityInAdvanceFullName.setMargin(0, 5.dp, 0, 0)
                    }
                }
            }

            //价格文字大小调整
            if (activityStandardPriceLayout.visibility == View.VISIBLE || activityAdvanceLayout.visibility == View.VISIBLE) {
                // When a second price row is showing, prices of four or more characters shrink to
                // 15sp so both fit. For example, "1299" becomes 15sp and "99" stays 27sp.
                if (activityPrice?.text?.length!! >= 4) {
                    activityPrice?.textSize = 15F
                } else {
                    activityPrice?.textSize = 27f
                }
            } else {
                activityPrice?.textSize = 27F
            }
        }

        tvGoodsName?.text = getGoodsTitle(item)
        // The trace log records the title that was just set on screen.
        reportTtiCheckLog(mViewModel.mGoodsDetailInfo.value?.responseHead?.traceId,  tvGoodsName.text.toString())

        // The tag is added only when brandNew is exactly true. A null value adds nothing.
        if (item.brandNew == true){
            addTag()
        }

        processTips(item)
    }
}
