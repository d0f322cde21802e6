package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.base.widget.text.NoPaddingTextView
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.obmetia.cdflehu.deal.module.goods.view.RulesDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.lxj.xpopup.util.XPopupUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {
    /**
     * This puts a 31×15 dp image tag at the start of the goods name, with a 5 dp gap after it.
     */
    private fun addTag(){
        val tag = TagConfig(Type.IMAGE)
        tag.setImageResource(R.mipmap.ic_goods_new)
        tag.setHeight(15.getDp())
        tag.setWidth(31.getDp())
        tag.setMarginLeft(0)
        tag.setMarginRight(5.getDp())
        tag.setAlign(Align.CENTER)
        tag.setPosition(0)
        // Any exception while finding tvGoodsName or adding the tag is printed rather than thrown,
        // so the page still opens without the tag.
        try {
            val tvGoodsName = findViewById<TextView>(R.id.tvGoodsName)
            tvGoodsName.addTag(tag)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 正常价格体系
     * **/
    fun setNormalPrice(item: GoodsItemInfo,isShowStandardPrice: Boolean){
        // A null or empty price hides both the currency icon and the amount. priceText is then
        // left as it was.
        if (item.price.isNullOrEmpty()){
            findViewById<AppCompatImageView>(R.id.normalPriceRmb).setVisibility(View.GONE)
            findViewById<AppCompatTextView>(R.id.normalPrice).setVisibility(View.GONE)
        }else{
            findViewById<AppCompatImageView>(R.id.normalPriceRmb).setVisibility(View.VISIBLE)
            findViewById<AppCompatTextView>(R.id.normalPrice).setVisibility(View.VISIBLE)
            findViewById<AppCompatTextView?>(R.id.normalPrice)?.text = item.price
            findViewById<TextView?>(R.id.normalPriceText)?.text = item.priceText
        }
        // The standard price shows only when the caller allows it and a value exists.
        if (item.standardPrice.isNullOrEmpty() || !isShowStandardPrice) {
            findViewById<RelativeLayout?>(R.id.normalStandardPriceLayout)?.isVisible = false
        } else {
            findViewById<RelativeLayout?>(R.id.normalStandardPriceLayout)?.isVisible = true
            findViewById<TextView?>(R.id.normalStandardPrice)?.text = item.standardPrice.toString()
            findViewById<TextView?>(R.id.normalStandardText)?.text = item.standardPriceText.toString()
        }

        // This block has to stay after the standard-price block. When a presale price is present
        // it hides normalStandardPriceLayout again, even when isShowStandardPrice is true.
        if (item.buyPrice.isNullOrEmpty()){
            findViewById<RelativeLayout?>(R.id.normalAdvanceLayout)?.isVisible = false
        }else{
            // 预售
            findViewById<RelativeLayout?>(R.id.normalAdvanceLayout)?.isVisible = true
            // 预售不显示标准价
            findViewById<RelativeLayout?>(R.id.normalStandardPriceLayout)?.isVisible = false
            findViewById<NoPaddingTextView?>(R.id.normalAdvancePrice)?.text = item.buyPrice.toString()
            findViewById<NoPaddingTextView?>(R.id.normalAdvancePriceText)?.text = item.buyPriceText
        }
        val normalAdvanceLayout = findViewById<View>(R.id.normalAdvanceLayout)
        normalAdvanceLayout.singleClick {
        }
    }

    /**
     * Every branch below sets tvNoStock, tipsBg and rightArrow for one sale state. The opening
     * reset matters because only the brand-new branch greys the buttons, so a later call for a
     * saleable item must restore red first.
     */
    private fun processTips(item: GoodsItemInfo) {
            //恢复按钮第一时间恢复初始样式
            findViewById<AppCompatTextView>(R.id.tvAddCart).setBackgroundResource(R.drawable.btn_add_cart_bg_red)
            findViewById<AppCompatTextView>(R.id.tvAddCart).setTextColor(
                    ContextCompat.getColor(
                        this@GoodsDetailActivity, R.color.color_db322e
                    )
                )
            findViewById<AppCompatTextView>(R.id.tvBuyNow).setBackgroundColor(ContextCompat.getColor(
                this@GoodsDetailActivity, R.color.color_db322e
            ))
            findViewById<AppCompatTextView>(R.id.tvBuyNow).setTextColor(
                ContextCompat.getColor(
                    this@GoodsDetailActivity, R.color.bg_01_ffffff
                )
            )

            findViewById<AppCompatTextView>(R.id.tvAddCart).singleClick {
            }

            findViewById<AppCompatTextView>(R.id.tvBuyNow).singleClick {
            }

            // A null onSale counts as not on sale and falls through to the else branch.
            if (item.onSale == true){
                if (item.totalStock > 0){
                    // Stock exists overall, but availableStock <= 0 means this buyer has hit the
                    // purchase limit. Out-of-stock is a separate case.
                    if (item.availableStock <= 0){
                        //超过限购
                        findViewById<TextView>(R.id.tvNoStock).setText(getString(R.string.over_limit_tips))
                        findViewById<TextView>(R.id.tvNoStock).visibility = View.VISIBLE
                        findViewById<View>(R.id.tipsBg).visibility = View.VISIBLE
                        if (item.limitStockRule.isNullOrBlank()){
                            // "没有限购规则隐藏查看规则"
                            findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
                        }else{
                            // 有限购规则
                            findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.VISIBLE
                            // The rules dialog listener is attached only when the item is over its
                            // limit and has a non-blank limitStockRule. No other branch sets a
                            // listener on tipsBg.
                            findViewById<View>(R.id.tipsBg).setOnClickListener {
                                val rulesDialog = RulesDialog(this@GoodsDetailActivity).apply {
                                    setTitleStr(this@GoodsDetailActivity.getString(R.string.limit_rules))
                                    setContent(item.limitStockRule)
                                    setOnBackListener(object : OnBackListener {
                                        override fun onBack() {

                                        }
                                    })
                                }
                                // The sheet is capped at half the screen height. For example, a
                                // 2400 px screen gives maxHeight 1200.
                                DialogHelper.showBottomDialog(
                                    rulesDialog,
                                    maxHeight = (XPopupUtils.getScreenHeight(this@GoodsDetailActivity)
                                            * 0.5f).toInt(),
                                )
                                // This manually reports the click to Sensors analytics from inside
                                // the custom listener.
                                SensorsDataAutoTrackHelper.trackViewOnClick(
                                    it
                                )
                            }
                        }
                    }else{
                        findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
                        findViewById<View>(R.id.tipsBg).visibility = View.GONE
                    }
                }else if (mViewModel.totalSkuStock > 0){
                    //"多规格可以点击按钮选择规格"
                    findViewById<TextView>(R.id.tvNoStock).visibility = View.GONE
                    findViewById<View>(R.id.tipsBg).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
                }else{
                    findViewById<TextView>(R.id.tvNoStock).setText(getString(R.string.no_stock_now))
                    findViewById<TextView>(R.id.tvNoStock).visibility = View.VISIBLE
                    findViewById<View>(R.id.tipsBg).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
                }
            }else{
                if (item.brandNew == true){
                    //立即发售文案
                    findViewById<TextView>(R.id.tvNoStock).setText(getString(R.string.goods_sale_comming))
                    findViewById<AppCompatTextView>(R.id.tvAddCart).setBackgroundResource(R.drawable.btn_add_cart_bg_gray)
                    findViewById<AppCompatTextView>(R.id.tvAddCart).setTextColor(
                        ContextCompat.getColor(
                            this@GoodsDetailActivity, R.color.color_dddddd
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.tvBuyNow).setBackgroundColor(ContextCompat.getColor(
                        this@GoodsDetailActivity, R.color.color_dddddd
                    ))
                    findViewById<AppCompatTextView>(R.id.tvBuyNow).setTextColor(
                        ContextCompat.getColor(
                            this@GoodsDetailActivity, R.color.bg_01_ffffff
                        )
                    )

                    // While the item is coming soon, a tap on either button only records the
                    // analytics click.
                    findViewById<AppCompatTextView>(R.id.tvAddCart).setOnClickListener {
                        SensorsDataAutoTrackHelper.trackViewOnClick(
                            it
                        )
                    }
                    findViewById<AppCompatTextView>(R.id.tvBuyNow).setOnClickListener {
                        SensorsDataAutoTrackHelper.trackViewOnClick(
                            it
                        )
                    }
                }else{
                    //不可售
                   findViewById<TextView>(R.id.tvNoStock).text = ApolloConfigUtils.getApolloConfig(this@GoodsDetailActivity)?.notOnSale?:getString(R.string.goods_no_sale)
                }
                // Both not-on-sale cases show the tip, and neither offers a rules arrow.
                findViewById<TextView>(R.id.tvNoStock).visibility = View.VISIBLE
                findViewById<View>(R.id.tipsBg).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
            }
        }
}
