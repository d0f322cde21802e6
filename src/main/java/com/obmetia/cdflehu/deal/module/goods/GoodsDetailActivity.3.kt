package com.obmetia.cdflehu.deal.module.goods

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsColorAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.TermItemInfo
import com.obmetia.cdflehu.deal.module.goods.view.CouponDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsGiftDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.XPopupImageLoader
import kotlinx.coroutines.Job
import java.io.File
import java.util.concurrent.ExecutionException

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    private var goodsId: String = ""
    private var purchaseTypeStr: String? = null
    private var lastPagePrice: String? = null
    private var lastPageTraceId: String? = null

    // 选择颜色的适配器。
    private var mColorAdapter: GoodsColorAdapter? = null
    private var mColorInfoList: MutableList<TermItemInfo> = arrayListOf()

    private var goodsGiftDialog: GoodsGiftDialog?=null

    private var mRelateSkuIdList = mutableListOf<String>()
    private var mColorSkuIdList = mutableListOf<String>()


    //商品详情请求到的时间，用秒级时间戳
    private var initLocalTime: Long = 0
    //Banner轮播数据
    private var topLooperData: MutableList<String>? = null
    //限时购倒计时的任务
    private var flashSaleCountDown: Job? = null
    private var couponDialog: CouponDialog? = null

    private fun initColorSelect() {
        mColorAdapter = GoodsColorAdapter(mColorInfoList)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.colorRecyclerview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.colorRecyclerview).adapter = mColorAdapter
        mColorAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter?.getItem(position) as TermItemInfo
            val goodsID = item.goodsID
            val itemId = mViewModel?.mCurrGoodsItemInfo?.value?.goodsID
            // colorChange is requested only for a different goods. The tracking event fires on
            // every tap, even on the current color.
            if (goodsID != null && goodsID != itemId){
                mViewModel?.colorChange(goodsID)
            }
            SensorsManager.track("ColorChoice", getCommonTrackProperties())

        }
    }


    private fun viewReset(item: GoodsItemInfo) {
        // The old countdown is cancelled before the new item's views are bound, so only one
        // countdown job runs per item.
        flashSaleCountDown?.cancel()
        flashSaleCountDown = null

        goodsGiftDialog = null
        topLooperData = null
        // The pager and mCurrViewPagerIndex go back to the first image together, without
        // animation, for the new item.
        findViewById<ViewPager2>(R.id.mTopViewPager).setCurrentItem(0, false)
        mCurrViewPagerIndex = 0

        // The contains check compares goodsID, but the list stores leFoxID strings.
        if (item.goodsID != goodsId && !mRelateSkuIdList.contains(item.goodsID)) {
            mRelateSkuIdList.add(item.leFoxID.toString())
        }
        // Each leFoxID is recorded once, however often a color is revisited.
        if (!mColorSkuIdList.contains(item.leFoxID.toString())) {
            mColorSkuIdList.add(item.leFoxID.toString())
        }
    }

    override fun initData() {
        CLog.e("lastPageTraceId",lastPageTraceId)
        mViewModel!!.getGoodsDetail(goodsId, purchaseTypeStr, lastPagePrice, lastPageTraceId)
    }
    private fun refreshData() {
        val itemId = mViewModel?.mCurrGoodsItemInfo?.value?.goodsID ?: goodsId
        val mainImage1 = if (topLooperData.isNullOrEmpty()) "" else topLooperData!![0]
        // Finishing first with a zero transition, then reopening without animation, makes the
        // reload look like an in-place refresh. It falls back to the launch goodsId and passes ""
        // when there is no banner image.
        finish()
        overridePendingTransition(0, 0)
        Navigation.toGoodsDetailPageWithoutAnim(itemId, mainImage1)
    }

    override fun initDataObserver() {
        mViewModel!!.mGoodsDetailInfo.observe(this ) {
            if (it?.responseHead?.isSuccess == true) {
                // Seconds, and set only on a successful response.
                initLocalTime = System.currentTimeMillis()/1000
            }
        }


        mViewModel!!.mColorInfo.observe(this ) {
            it?.let {
                setColorView(it)
            }
        }

        mViewModel!!.mCurrGoodsItemInfo.observe(this ) {
            it?.let { item ->
                viewReset(item)
                setTopViewPager(item)
                setColorViewSelected(item)
                setGoodsInfoView(item)
                setGiftGoodsInfoView(item)
                setCouponView(item)
                setSkuEntryView(item)
                setActivityBanner(item)
                setDescView(item)
                setShowPicView(item)
                setBrandStory()
                setPackageView(item)
                setNoticeView(item)
                setGiftGoodsView(item)
            }
        }

        //使用优惠券的返回结果
        mViewModel!!.mUseCouponState.observe(this ) {
            if (it != null) {
                if (it) {
                    showToast(getString(R.string.use_coupon_success),this, 0)
                    getCouponDialog()?.let {dialog->
                        dialog.setData(mViewModel!!.getPriceList(this),mViewModel!!.getPriceInAdvanceList(this),mViewModel!!.mCouponListResp.value?.couponList,mViewModel!!.mCouponListResp.value?.couponListInAdvance)
                    }
                }
                // Clearing the state means the toast is not replayed when the observer is attached
                // again. The null check above ignores this reset value.
                mViewModel?.mUseCouponState?.value = null
            }

        }

        mViewModel!!.mPurchaseTypeSelected.observe(this ) {
            findViewById<AppCompatTextView>(R.id.tvBuyTypeSelect)?.text = it?.purchaseModeName ?: ""
        }

        mViewModel!!.mPromotionGoods.observe(this ){
            showPromotionGoodsDialog()
        }
    }
    private fun setGiftGoodsInfoView(item: GoodsItemInfo){
        if (!item.giftPrice.isNullOrEmpty()){
            findViewById<Group>(R.id.mGiftShopPriceGroup).isVisible = true
            findViewById<TextView>(R.id.mGiftMarketPrice)?.text = item.giftPrice
            findViewById<TextView>(R.id.mGiftShopPrice)?.text = item.price
        }else{
            findViewById<Group>(R.id.mGiftShopPriceGroup).isGone = true
        }


        // The tag is added after the title text is set, using dp-based padding and size.
        findViewById<AppCompatTextView>(R.id.tvGiftGoodsName)?.text = getGoodsTitle(item)

        val config = TagConfig(Type.TEXT)
        config.text = "${item.giftLabel}"
        config.leftPadding = getDp(5)
        config.rightPadding = getDp(5)
        config.topPadding = getDp(2)
        config.bottomPadding = getDp(2)
        config.marginRight = getDp(6)
        config.radius = 0f
        config.textSize = getDp(10).toFloat()
        config.textColor = Color.parseColor("#FFF3E1")
        config.backgroundColor = Color.parseColor("#DB322E")
        findViewById<AppCompatTextView>(R.id.tvGiftGoodsName)?.addTag(config)
    }

    private fun setGiftGoodsView(item: GoodsItemInfo){
        // Gift goods hide the color, price, activity, spec and buy-button sections and show the
        // gift price layout. Non-gift goods only re-show the buttons.
        if (item.isGift == true){
            findViewById<ConstraintLayout>(R.id.giftContainer).isGone = true
            findViewById<ConstraintLayout>(R.id.colorLayout).isGone = true
            findViewById<ConstraintLayout>(R.id.priceLayout).isGone = true
            findViewById<ConstraintLayout>(R.id.giftPriceLayout).isVisible = true
            findViewById<ConstraintLayout>(R.id.activityContainer).isGone = true
            findViewById<Group>(R.id.bottomBtnGroup).isGone = true
            findViewById<ConstraintLayout>(R.id.typeSpecLayout).isGone = true

        }else{
            findViewById<Group>(R.id.bottomBtnGroup).isVisible = true
        }
    }


    private var mTopViewPagerShowImageView: ImageView? = null
    private var mTopViewPagerImageViewerPopupView: ImageViewerPopupView? = null
    private var mCurrViewPagerIndex = 0
    private fun setTopViewPager(item: GoodsItemInfo) {
        val mTopViewPager = findViewById<ViewPager2>(R.id.mTopViewPager)
        topLooperData = ArrayList()


        item.looperImg.forEach {
            topLooperData?.add(it.imageUrl)
        }
        // Swiping is disabled, so page changes come only from the image viewer through
        // showViewPagerImage.
        mTopViewPager.isUserInputEnabled = false

        mTopViewPager.adapter = object : ImageNetAdapter(topLooperData) {
            override fun onBindViewHolder(holder: ImageNetAdapter.ImageHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.imageView.adjustViewBounds = false
                holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                holder.imageView.setOnClickListener {
                    mTopViewPagerShowImageView = it as ImageView
                    mTopViewPagerImageViewerPopupView = XPopup.Builder(this@GoodsDetailActivity)
                        .setXPopupImageLoader(ImageLoader())
                        .asImageViewer(it, position, mTopViewPager.adapter!!.itemCount, topLooperData) { popupView, i ->
                            showViewPagerImage(this@GoodsDetailActivity, popupView, i)
                        }

                    mTopViewPagerImageViewerPopupView?.show()
                }
            }
        }
        mTopViewPager.currentItem = 0
    }

    private fun setActivityBanner(item: GoodsItemInfo){
        item.compInfo?.let {
            val activityBannerImg = findViewById<ImageView>(R.id.activityBannerImg)
            // The container is shown only when compInfo exists. goodsListImgInfo must hold at
            // least one image.
            findViewById<ConstraintLayout>(R.id.activityContainer).isGone = false
            Glide.with(activityBannerImg)
                .load(it.goodsListImgInfo[0].imageUrl)
                .placeholder(com.obmetia.cdflehu.mine.R.mipmap.default_img)
                .error(com.obmetia.cdflehu.mine.R.mipmap.default_img)
                .into(activityBannerImg)
            findViewById<TextView>(R.id.activityTagList).text = it.goodsTagName
        }
    }

    /**
     * 选择颜色逻辑
     */
    private fun setColorView(colorList: List<TermItemInfo>) {
        // preColor refers to the same list as mColorInfoList, so the selection flag set below is
        // kept by the merge. colorList must be non-empty, since colorList[0] throws on an empty
        // list.
        var preColor = mColorInfoList
        val index = mColorInfoList.indexOfFirst { it.goodsID ==  colorList[0].goodsID}
        if (index > -1) {
            mColorInfoList[index].isSelected = true
        }
        // Existing entries keep their order and objects, and only new goodsIDs are appended. For
        // example, [A, B] merged with [B, C] gives [A, B, C].
        mColorInfoList = mergeLists(preColor, colorList) as MutableList<TermItemInfo>
        mColorAdapter!!.setNewInstance(mColorInfoList)
        mViewModel!!.mCurrGoodsItemInfo.value?.run {
            setColorViewSelected(this)
        }
    }

    private fun mergeLists(list1: List<TermItemInfo>, list2: List<TermItemInfo>): List<TermItemInfo> {
        val mergedList = mutableListOf<TermItemInfo>()
        mergedList.addAll(list1)
        list2.forEach { item ->
            if (!mergedList.any { it.goodsID == item.goodsID }) {
                mergedList.add(item)
            }
        }
        return mergedList
    }

    @SuppressLint("SetTextI18n")
    private fun setColorViewSelected(item: GoodsItemInfo) {
        // This shadows the goodsId field that was passed at launch.
        val goodsId = item.goodsID
        findViewById<TextView>(R.id.selectedColor)?.text = "${item.color}"
        run lit@{
            mColorInfoList.forEach lit1@{ goodsColorItem ->

                if (goodsColorItem.goodsID == goodsId) {
                    goodsColorItem.isSelected = true
                    // Stops at the first matching entry, so at most one entry is flagged here.
                    return@lit
                }
            }
        }
        mColorAdapter?.notifyDataSetChanged()

    }


    class ImageLoader : XPopupImageLoader {
        override fun loadImage(position: Int, uri: Any?, imageView: ImageView?) {
            if (imageView == null) return
            showImage(uri, imageView)
        }

        override fun getImageFile(context: Context?, uri: Any?): File? {
            var file: File? = null
            return try {
                if (uri != null) {
                    // submit().get() blocks until the download finishes, so this is called off the
                    // main thread. A null uri yields null. A null context throws.
                    file = Glide.with(context!!).downloadOnly()
                        .load(uri).submit()
                        .get()
                }
                file
            } catch (e: ExecutionException) {
                null
            } catch (e: InterruptedException) {
                null
            }
        }

        private fun showImage(uri: Any?, imageView: ImageView) {
            if (imageView == null) return
            Glide.with(imageView)
                .load(uri)
                .into(imageView)
        }
    }

    fun getCouponDialog(): CouponDialog? {
        return couponDialog
    }

    companion object {
        private fun showViewPagerImage(activity: GoodsDetailActivity, popupView: ImageViewerPopupView, i: Int) {
            activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.setCurrentItem(i, false)
            // ViewPager2's first child is its internal RecyclerView. After the non-animated page
            // jump, post() waits for layout so that the first attached page's ImageView becomes
            // the viewer's source view. The close animation then returns to the image now shown.
            activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.post {
                popupView.updateSrcView((activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.getChildAt(0) as RecyclerView).getChildAt(0) as ImageView)
            }
        }

    }


}
