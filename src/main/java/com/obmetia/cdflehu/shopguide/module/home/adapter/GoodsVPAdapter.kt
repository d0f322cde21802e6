/*
 * Binds goods into rows of GoodsItemView and makes each row open the goods detail page and record
 * the click for tracking. pageSource is passed to every view before it binds its item. Callers set
 * searchType, searchWord and currIndex, and all three are sent with each click event.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.common.widget.GoodsItemView
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.toTrackGoodsItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GoodsVPAdapter(data: MutableList<Goods>, var pageSource: Int,
                     resID: Int = R.layout.item_goods_common_termterm, var currIndex: Int = 0,) : BaseQuickAdapter<Goods, BaseViewHolder>(resID, data) {
    var searchType = ""
    var searchWord = ""
    override fun convert(helper: BaseViewHolder, item: Goods?) {
        item?.let {
            val goodsView = helper.getView<GoodsItemView>(R.id.goodItemView)
            // The !! makes a layout without goodItemView fail here at bind time.
            goodsView!!.pageSource = pageSource
            goodsView.bindData(item)
            goodsView.setOnClickListener { v ->

                val joinedIds = ShopGuideTrackUtil.getGoodsActivityIds(item.merchantCouponList)
                // With no goodsID the detail page is not opened, but the click is still tracked
                // below.
                item.goodsID?.let { id ->
                    Navigation.toGoodsDetailPage(id,
                            activityId = joinedIds,
                            brandId = item.brandCode ?: "",
                            onSale = item.onSale == true,
                            stock = item.stock,
                            imgUrl = item.picList?.firstOrNull(),
                            leFoxId = item.leFoxID,
                                brandNew = item.brandNew)
                }
                // currIndex is one value for the whole adapter, not the clicked row's position.
                mContext?.let {
                    CommonTrackUtil.trackCommodityClick(it, item.toTrackGoodsItem(), searchType, searchWord,currIndex)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }
}
