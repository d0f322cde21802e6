/*
 * Renders one goods entry from a Goods bean into the child views that it inflates into itself when
 * it is built. The caller sets pageSource if needed and then calls bindData for each item.
 * bindData fills the brand, name, picture, prices, stock overlay, promotion logo, advance price,
 * gift and coupon rows. Most blocks set visibility both ways, so a reused view does not keep rows
 * from an earlier item. Images load through Glide into the child image views.
 */
package com.obmetia.cdflehu.shopguide.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obmetia.cdflehu.base.util.copy2Clipboard
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.debugtool.DebugWindowManager
import com.obmetia.cdflehu.network.handleText
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.search.bean.ActivityInfo
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods

import kotlinx.android.synthetic.main.item_goods_view.view.*

class GoodsItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        initView()
    }

    var item: Goods? = null
    // Defaults to 100. Only the value 105 changes the goods-name order in bindData, so set it
    // before binding.
    var pageSource = 100


    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_goods_view, this, true)

    }

    // A null item leaves every child view untouched. isShowLine reaches priceView only when
    // non-null, so passing null keeps the line setting the price view already had.
    fun bindData(item: Goods?, isShowLine: Boolean? = null) {
        item?.let {
            // The debug label appears only while the debug window's goods-info switch is on. A tap
            // shows a hint toast, and a long press copies the text and returns true to consume the
            // event.
            if (DebugWindowManager.isGoodsInfoOpen()) {
                tvDebugInfo.visibility = VISIBLE
                val debugText = "商户短码:" + (it.goodsCode ?: "")
                tvDebugInfo.text = debugText
                tvDebugInfo.setOnClickListener {
                    "长按复制商品信息".showToast(context)
                }
                tvDebugInfo.setOnLongClickListener {
                    if (context.copy2Clipboard(debugText))
                        "复制成功".showToast(context)
                    true
                }
            } else {
                tvDebugInfo.visibility = GONE
            }

            tvBrandName.text = it.chineseBrandName ?: ""
            tvBrandEnName.text = it.englishBrandName ?: ""
            val picList = it.picList

            // Only the first picture is used. With no pictures an empty url is loaded, with the
            // default cover as placeholder.
            val url = if (picList.isNullOrEmpty()) "" else picList[0]
            if (isShowLine != null) priceView.isShowLine = isShowLine
            Glide.with(context).load(url).placeholder(R.drawable.svg_icon_cover_default).into(ivIcon)
            // buyPrice wins over price, and the buy-price label can only show alongside buyPrice.
            // For example, blank buyPrice with price "99" shows 99 without a label. If both are
            // blank, INVISIBLE keeps the price row's space.
            if (!it.buyPrice.isNullOrBlank()) {
                priceView.visibility = View.VISIBLE
                priceView.price = it.buyPrice.toString()

                if (!it.buyPriceText.isNullOrBlank()) {
                    priceView.setShowBuyPrice(true)
                    priceView.buyPriceText = it.buyPriceText!!
                } else priceView.setShowBuyPrice(false)
            } else if (!it.price.isNullOrBlank()) {
                priceView.visibility = View.VISIBLE
                priceView.price = it.price.toString()
                priceView.setShowBuyPrice(false)
            } else priceView.visibility = View.INVISIBLE


            // With goodsName "A", goodsSubName "B" and merchant "M", pageSource 105 gives "M | A
            // B" and any other value gives "A B | M". A blank merchant gives "A B".
            if (!it.merchantShortName.isNullOrBlank()) {
                if (pageSource == 105) {
                    tvGoodsName.text = StringBuilder().append(it.merchantShortName).append(" | ")
                            .append(it.goodsName ?: "").append(" ")
                            .append(it.goodsSubName ?: "")
                }else
                tvGoodsName.text = StringBuilder().append(it.goodsName ?: "").append(" ")
                    .append(it.goodsSubName ?: "")
                    .append(" | ")
                    .append(it.merchantShortName)

            } else tvGoodsName.text = StringBuilder().append(it.goodsName ?: "").append(" ")
                .append(it.goodsSubName ?: "")

            // This runs after the name text is set, so the tag is added to the current text.
            if (it.brandNew) addTag()
            // A stock of zero or below shows both sold-out views.
            if (it.stock > 0) {
                imgNoStock.visibility = View.GONE
                noStockBg.visibility = View.GONE

            } else {
                imgNoStock.visibility = View.VISIBLE
                noStockBg.visibility = View.VISIBLE

            }

            if (!it.promotionLogo.isNullOrBlank()) {
                Glide.with(context).load(it.promotionLogo).into(imgPromotion)
                imgPromotion.visibility = View.VISIBLE
                // The image is cleared here and is only filled from the listener below.
                imgPromotion.setImageDrawable(null)

                try {
                    // Both callbacks return true, so Glide does not put the result into
                    // imgPromotion itself. The logo appears only through setImageDrawable when its
                    // height is positive, and it stays empty on failure.
                    Glide.with(context).load(it.promotionLogo).listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                            val width = resource?.intrinsicWidth ?: 0
                            val height = resource?.intrinsicHeight ?: 0
                            val specWidth = 64.getDp()
                            if (height > 0) {

                                // The width is height divided by 10dp, times width, capped at
                                // 64dp. At density 3, 10dp is 30px and 64dp is 192px. A 90x30px
                                // logo gives 30/30*90 = 90px, and a 300x60px logo gives 600,
                                // capped to 192px.
                                var scale = 1.0 * height / 1.0 / 10.getDp()
                                scale *= width
                                val resultWidth = if (scale < specWidth) scale.toInt() else specWidth


                                //指定宽度 高度会根据宽高比自动缩放
                                imgPromotion.layoutParams.width = resultWidth
                                imgPromotion.setImageDrawable(resource)
                            }

                            return true
                        }
                    }).into(imgPromotion)


                } catch (e: Exception) {
                    e.printStackTrace()

                }

            } else {
                imgPromotion.visibility = View.GONE
            }

            // The label, value and icon of the advance price are shown or hidden together.
            if (!it.buyPriceInAdvance.isNullOrBlank()) {
                tvPrePriceText.visibility = View.VISIBLE
                tvPrePrice.visibility = View.VISIBLE
                iconPrice.visibility = View.VISIBLE
                tvPrePrice.text = it.buyPriceInAdvance
                tvPrePriceText.text = it.buyPriceInAdvanceText
            } else {
                tvPrePriceText.visibility = View.GONE
                tvPrePrice.visibility = View.GONE
                iconPrice.visibility = View.GONE
            }

            // The gift group shows only when the gift image is non-blank, so the !! below is
            // reached only in that case.
            if (!it.giftModel?.giftImage.isNullOrBlank()) {
                Glide.with(context).load(it.giftModel!!.giftImage).into(imgGiftIcon)
                tvGiftName.text = handleText(it.giftModel?.giftName ?: "", 6)
                giftGroup.visibility = View.VISIBLE
            } else {
                giftGroup.visibility = View.GONE
            }
            setCouponView(it.activityInfo)
        }
    }

    // The chips are rebuilt from scratch on each bind. return@forEachIndexed skips only the
    // current element, so entries past index 1 are visited but not added.
    private fun setCouponView(merchantCouponList: List<ActivityInfo>?) {

        discountChip.removeAllViews()
        if (!merchantCouponList.isNullOrEmpty()) {
            merchantCouponList.forEachIndexed { position, item ->
                // At most two coupons are shown
                if (position > 1) {
                    return@forEachIndexed
                }
                val view = LayoutInflater.from(context).inflate(R.layout.item_goods_coupon, null)
                view.findViewById<TextView>(R.id.tvCoupon).text = item.activityName
                discountChip?.addView(view)
            }
            discountChip?.visibility = View.VISIBLE
        }
    }

    // Builds a 31x15dp image tag at text position 0, with 4dp left and 6dp right margins. Any
    // exception is printed and ignored, so a failed tag does not stop the rest of the binding.
    private fun addTag() {
        val tagConfig = TagConfig(Type.IMAGE)
        tagConfig.imageResource = R.mipmap.ic_goods_new
        tagConfig.height = 15.getDp()
        tagConfig.width = 31.getDp()
        tagConfig.marginLeft = 4.getDp()
        tagConfig.marginRight = 6.getDp()
        tagConfig.align = Align.CENTER
        tagConfig.position = 0
        try {
            tvGoodsName.addTag(tagConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
