package com.obmetia.cdflehu.deal.module.goods

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.ext.singleClick
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.indicator.RectangleIndicator
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsColorAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsDetailGiftAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsTogVPAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.TermItemInfo
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    // 颜色
    private var mColorInfoList: MutableList<TermItemInfo>? = ArrayList()
    private var mColorAdapter: GoodsColorAdapter? = null
    private var mColorSkuIdList: MutableList<String> = ArrayList()

    // 顶部头图数据
    private var topLooperData: List<String>? = null
    private var mViewPagerAdapter: GoodsTogVPAdapter? = null
    private var mCurrViewPagerIndex: Int = 0

    private var giftSaleType: String? = null
    private var couponTitle: String = ""
    private var promotionDialog: PromotionGoodsDialog? = null


    private fun setActivityBanner(item: GoodsItemInfo?) {
        // A null item or leFoxID yields the string "null" here, not null, so tracking still
        // receives a value.
        val skuId = item?.leFoxID.toString()
        val bannerModel= item?.bannerModel
        // With no bannerModel, the container's visibility is left unchanged.
        if (bannerModel != null) {
            if(!TextUtils.isEmpty(bannerModel.image)) {
                findViewById<ConstraintLayout>(R.id.activityContainer)?.visibility = View.VISIBLE
                Glide.with(this).load(bannerModel.image)
                    .into(findViewById<ImageView>(R.id.activityEntryImg))
                CommonTrackUtil.trackActivityBanner(
                    getTrackProperties(),
                    "ProductDetailBannerExposure",
                    bannerModel,
                    skuId
                )
                findViewById<ConstraintLayout>(R.id.activityContainer)?.setOnClickListener {
                    val linkUrl=bannerModel.linkUrl
                    // Empty links neither navigate nor track a click, while exposure is tracked on
                    // every call.
                    if(!linkUrl.isNullOrEmpty()){
                        Navigation.to(this@GoodsDetailActivity,linkUrl)
                        CommonTrackUtil.trackActivityBanner(
                            getTrackProperties(),
                            "ProductDetailBannerClick",
                            bannerModel,
                            skuId
                        )
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.activityContainer)?.visibility = View.GONE
            }
        }
    }
    fun updateLoopIndex(count: Int) {
        // INVISIBLE keeps the indicator's space, so the layout does not shift when there is only
        // one image.
        findViewById<RectangleIndicator>(R.id.mGoodsIndicator)?.visibility =
            if (count > 1) View.VISIBLE else View.INVISIBLE
        findViewById<RectangleIndicator>(R.id.mGoodsIndicator).onPageChanged(
            count,
            mCurrViewPagerIndex
        )
    }
    /**
     * 设置颜色栏
     */
    private fun setColorView(colorList: List<TermItemInfo>?) {
        if (!colorList.isNullOrEmpty() && colorList.first() != null) {
            findViewById<AppCompatTextView>(R.id.tvColor)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.colorRecyclerview)?.visibility = View.VISIBLE
            // Entries are appended, not replaced, so the count below covers every list added so
            // far. For example, 3 entries show "3种" and "颜色选择" on two lines.
            mColorInfoList?.addAll(colorList)
            findViewById<AppCompatTextView>(R.id.tvColor)?.text =
                "${mColorInfoList?.size}种\n颜色选择"
            mColorAdapter?.setNewData(mColorInfoList)
        }
        // The selected color always comes from the first goods in the view model's detail, not
        // from colorList.
        val curSku =
            mViewModel?.mGoodsDetailInfo?.value?.goodsList?.firstOrNull()
        curSku?.let {
            setColorViewSelected(it)
        }
    }
    private fun setColorViewSelected(item: GoodsItemInfo){
        // Entries are matched by goodsID and null entries are skipped. isSelected is changed in
        // place, so the adapter is notified afterwards to redraw.
        mViewModel?.mColorInfo?.value?.forEach {
            if (it == null) return@forEach
            it.isSelected = item.goodsID == it.goodsID
        }
        mColorAdapter?.notifyDataSetChanged()
        if(item.isLimit==true&&!item.limitGoodsLabel.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.mLimitContainer).visibility=View.VISIBLE
            findViewById<TextView>(R.id.mLimitInfo).text=item.limitGoodsLabel
        } else {
            findViewById<RelativeLayout>(R.id.mLimitContainer).visibility=View.GONE
        }
        // This listener is set even when the container is hidden. goodsID must be non-null at
        // click time or the !! throws. leFoxID is passed as the sale type.
        findViewById<RelativeLayout>(R.id.mLimitContainer).singleClick {
            requestPromotionGoods(
                item.goodsID!!.toString(),
                "限定商品",
                item.activityID.toString(),
                item.leFoxID.toString()
            )
        }
    }

    private fun setTopViewPager(goodsItem: GoodsItemInfo?) {
        val chinesBrand = goodsItem?.chineseBrandName
        val engishBrand = goodsItem?.englishBrandName
        if (!chinesBrand.isNullOrEmpty()) {
            findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenterTitle)?.apply {
                visibility = View.VISIBLE
                text = chinesBrand
            }
        }
        if (!engishBrand.isNullOrEmpty()) {
            findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenterSubTitle)?.apply {
                visibility = View.VISIBLE
                text = engishBrand
            }
        }
        topLooperData = mViewModel.getLoopInfo()
        if (!topLooperData.isNullOrEmpty()) {
            // The !! cannot fail here because the list was just checked to be non-empty.
            if (topLooperData?.first() != null) {
                updateLoopIndex(topLooperData?.size!!)
            }
            mViewPagerAdapter?.setNewData(topLooperData)
        }
        setTopGoodsGift(goodsItem)
    }

    private fun setTopGoodsGift(goodsItem: GoodsItemInfo?) {
        val skuId = goodsItem?.leFoxID.toString()
        if (goodsItem == null || goodsItem.isShowGiftEntry != true) {
            findViewById<ConstraintLayout>(R.id.giftContainer).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.giftContainer).visibility = View.VISIBLE
            val giftList = goodsItem.topGiftList
            // topGiftList must be non-null whenever isShowGiftEntry is true, or this throws.
            val totalSize = giftList?.size!!
            // At most three gifts are shown. For example, five gifts keep indices 0, 1 and 2.
            val realGiftList = if (totalSize > 3) {
                goodsItem.topGiftList!!.slice(0..2)
            } else {
                goodsItem.topGiftList
            }
            val giftAdapter = GoodsDetailGiftAdapter(realGiftList)
            findViewById<RecyclerView>(R.id.giftRecyclerview).layoutManager =
                GridLayoutManager(this, 1)
            findViewById<RecyclerView>(R.id.giftRecyclerview).adapter = giftAdapter
            giftAdapter.setOnItemClickListener { _, _, _ ->
                showGoodsGiftDialog()
                DealTrack.trackGoodsGift(this, "EnterGWPClick", skuId)
            }
            // Exposure is tracked only for SKUs not in mColorSkuIdList. Clicks are tracked every
            // time.
            if (!mColorSkuIdList.contains(skuId)) {
                DealTrack.trackGoodsGift(this, "EnterGWPExposure", skuId)
            }
        }
        // Set in both branches, so a hidden container still holds a click listener. Tapping a gift
        // row tracks the click through the adapter listener.
        findViewById<ConstraintLayout>(R.id.giftContainer).setOnClickListener {
            showGoodsGiftDialog()
            DealTrack.trackGoodsGift(this, "EnterGWPClick", skuId)
        }
    }


    //===========================================promotion=====================
    fun requestPromotionGoods(
        goodsId: String,
        title: String,
        activityId: String,
        saleType: String? = null
    ) {
        couponTitle = title
        giftSaleType = saleType
        // The previous dialog is cleared, and title and sale type are kept in fields, because the
        // data call does not take the title.
        promotionDialog = null
        mViewModel.getPromotionGoodsData(goodsId, activityId, 1, saleType)
    }



}
