package com.obmetia.cdflehu.deal.module.goods

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.google.android.material.chip.ChipGroup
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import java.io.File

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {

    companion object {
        /** 跳转商品详情接收的id */
        const val GOODS_DETAIL_INTENT_KEY = "goodsId"

        /**
         * 启动商品详情
         *
         * @param context
         * @param goodsId  商品id
         * @param isJumper 滑动商品页面
         * @param isAiScan 是否是ai识别
         */
        fun launch(
            context: Context,
            goodsId: String,
            isJumper: Boolean = false,
            isAiScan: Boolean = false
        ) {
            // The id, the jump flag and the AI scan flag are passed as extras, and initView reads
            // them back. SINGLE_ACTIVITY is not set by this method, so it stays false on this
            // path.
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra(GOODS_DETAIL_INTENT_KEY, goodsId)
            intent.putExtra(GoodsVideosListFragment.IS_JUMP_FLAG, isJumper)
            intent.putExtra(AI_SCAN_FLAG, isAiScan)
            context.startActivity(intent)
        }

        private const val GOODS_COMMENT = "已加载全部评价"

        private const val GO_CHAT_ACTION = "2"

        private const val GO_VIDEO_ACTION = "3"

        private const val GO_COLLECT_SHOP_ACTION = "4"

        /** 启动商品详情 单页面模式  */
        const val SINGLE_ACTIVITY = "singleActivity"
    }

    /**
     * 商品id
     */
    private var goodsId: String? = ""

    /**
     * 商品数据
     */
    private var goodsInfo: GoodsItemInfo? = null

    /**
     * 商品sku数据
     */
    private var skuInfo: GoodsSkuResp? = null

    private var mAdapter: GoodsBannerAdapter? = null

    /**
     * 商品数据数据
     */
    var length = 1


    /**
     * 商品评价数据
     */
    private var commentInfo = CommonToolBarResp()

    /**
     * 商品视频首帧加载
     */
    private var coverForVideo: Bitmap? = null
    private var coverForVideoUrl: String? = null

    /**
     * 优化商品页面视频播放时间
     */
    private var delayGoodsVideoStartRunnable = Runnable {
        mAdapter?.let {
            startVideoPlay(coverForVideoUrl, coverForVideo, false)
        }
    }

    /**
     * 商品视频是否播放中
     */
    private var playVideoing = false

    /**
     * 切换锁定商品数据数据
     */
    var lockCurrentIndex = 1

    /**
     * 商品sku选择数据
     */
    private var goodsKeys: ArrayList<Int>? = null

    /**
     * 商品sku选择数据
     */
    var skuKeys: ArrayList<String>? = null

    /**
     * sku对象
     */
    class ScroDataWrapper {
        /**
         * 用户是否选择不限
         */
        var userSelectUnlimited = false
    }

    private var scroDataWrapper: ScroDataWrapper = ScroDataWrapper()

    /**
     * 商品暂无评价展示
     */
    var isShowNoCommentViews = false

    /**
     * 是否是单页面模式
     */

    var singleActivity = false

    private var skuListsInfo: MutableList<GoodsSkuResp>? = null

    /**
     * 视频开始播放时间
     */
    private var videoStart = 0L;
    
    /**
     * 是否是AI识别
     */
    private var isAiScan: Boolean = false

    var comeFromCartImmediately = false

    /**
     * The share dialog is created lazily, on its first use.
     */
    private val shareBusinessDialog by lazy {
        ShareBusinessDialog(this)
    }


    override fun initView() {
        goodsId = intent.getStringExtra(GOODS_DETAIL_INTENT_KEY)
        singleActivity = intent.getBooleanExtra(SINGLE_ACTIVITY, false)
        isAiScan = intent.getBooleanExtra(AI_SCAN_FLAG, false)

        // A missing or empty id ends the screen before immersion, adapters and views are set up,
        // and no detail request is made.
        if (goodsId.isNullOrEmpty()) {
            showToast("商品不存在！")
            finish()
            return
        }
        immersion(true)
        initAdapter()
        initViewPage2()
        initView1()

        if (!goodsId.isNullOrEmpty()) {
            mViewModel.getGoodsDetail(goodsId ?: "")
        }

    }

    private fun setCouponView(itemInfo: GoodsItemInfo) {
        val couponContainer = findViewById<RelativeLayout>(R.id.couponContainer)
        val tvIntegralInfo = findViewById<AppCompatTextView>(R.id.tvIntegralInfo)
        val discountChip = findViewById<ChipGroup>(R.id.discountChip)
        val discountChipContainer = findViewById<ConstraintLayout>(R.id.discountChipContainer)
        val getCoupon = findViewById<AppCompatTextView>(R.id.getCoupon)

        // The whole block is hidden only when there is no integral name and hasPromotion is not
        // true; a null hasPromotion counts as false.
        if (itemInfo.integralInfo?.name.isNullOrEmpty() && itemInfo.hasPromotion != true) {
            couponContainer.visibility = View.GONE
        } else {
            couponContainer.visibility = View.VISIBLE

            if (itemInfo.integralInfo != null && !itemInfo.integralInfo.name.isNullOrEmpty()) {
                tvIntegralInfo.visibility = View.VISIBLE
                tvIntegralInfo.text = itemInfo.integralInfo.name

                tvIntegralInfo.setOnClickListener {
                    showUseGuidDialog(itemInfo.integralInfo.rule.toString(), true)
                }

                val drawable =
                    ContextCompat.getDrawable(this, R.mipmap.icon_arrow_right_red_new)
                // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic
                // size, so without these bounds the arrow would not be drawn.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

                // When isMultiple is true the label shows white text on a red background; when it
                // is false or null it shows red text on a light background, with the arrow tinted
                // to match the text.
                if (itemInfo.integralInfo.isMultiple == true) {
                    tvIntegralInfo.setTextColor(ResourceUtils.getResColor(R.color.bg_01_ffffff))
                    tvIntegralInfo.setBackgroundColor(ResourceUtils.getResColor(R.color.color_db322e))
                    drawable?.setTint(ResourceUtils.getResColor(R.color.bg_01_ffffff))
                    tvIntegralInfo.setCompoundDrawables(null, null, drawable, null)
                } else {
                    tvIntegralInfo.setTextColor(ResourceUtils.getResColor(R.color.color_db322e))
                    tvIntegralInfo.setBackgroundColor(ResourceUtils.getResColor(R.color.color_fff6f6))
                    drawable?.setTint(ResourceUtils.getResColor(R.color.color_db322e))
                    tvIntegralInfo.setCompoundDrawables(null, null, drawable, null)
                }
            } else {
                tvIntegralInfo.visibility = View.GONE
            }

            if (itemInfo.hasPromotion == true) {
                // Old chips are removed first, so calling this again does not pile up duplicate
                // coupons.
                discountChip.removeAllViews()
                val couponList = itemInfo.merchantCouponList
                if (!couponList.isNullOrEmpty()) {
                    couponList.forEach {
                        val itemViwe =
                            LayoutInflater.from(this)
                                .inflate(R.layout.item_goods_detail_coupon_item_layout, null)
                        itemViwe.findViewById<TextView>(R.id.tvCoupon).text = it?.couponName
                        discountChip?.addView(itemViwe)
                    }
                    discountChipContainer?.visibility = View.VISIBLE
                    getCoupon?.visibility = View.VISIBLE
                } else {
                    discountChipContainer?.visibility = View.GONE
                }
                // Whenever hasPromotion is true the get coupon entry is shown, even if the coupon
                // list is empty and the chip row stays hidden.
                getCoupon?.visibility = View.VISIBLE
            } else {
                getCoupon?.visibility = View.GONE
                discountChipContainer?.visibility = View.GONE
            }
        }

    }

    /**
     * 规格
     */
    private fun setSkuEntryView(itemInfo: GoodsItemInfo?) {
        // If itemInfo is null the specification text is set to null.
        findViewById<AppCompatTextView>(R.id.tvSelectedSku)?.text =
            itemInfo?.getSpecificationStringWithDefault()
    }

    /**
     * 商品描述信息
     */
    private fun setDescView(itemInfo: GoodsItemInfo) {
        val goodsDescContainer = findViewById<LinearLayoutCompat>(R.id.goodsDescContainer)
        val tvRefundText = findViewById<AppCompatTextView>(R.id.tvRefundText)
        val tvIntegralText = findViewById<AppCompatTextView>(R.id.tvIntegralText)

        if (!itemInfo.desc.isNullOrEmpty()) {
            goodsDescContainer?.visibility = View.VISIBLE
            // Old rows are cleared before refilling, so repeated calls do not stack duplicate
            // specification rows.
            if (goodsDescContainer?.childCount!! > 0) {
                goodsDescContainer?.removeAllViews()
            }
            itemInfo.desc.forEach {
                val itemViwe =
                    LayoutInflater.from(this).inflate(R.layout.item_goods_detail_desc_item_layout, null)
                itemViwe?.findViewById<TextView>(R.id.descKey)?.text =
                    it.specificationType
                itemViwe?.findViewById<TextView>(R.id.descValue)?.text =
                    it.specificationValue
                // Each description row gets 6dp of top padding, which spaces it from the row
                // above.
                itemViwe?.setPadding(0, 6.dp, 0, 0)
                goodsDescContainer?.addView(itemViwe)
            }
        } else {
            goodsDescContainer?.visibility = View.GONE
        }

        // isNullOrBlank is used here, so text made only of spaces is hidden as well.
        if (!itemInfo.detailRefundText.isNullOrBlank()) {
            tvRefundText.visibility = View.VISIBLE
            // The note is shown with a leading "*", for example "*7 days".
            tvRefundText.text = "*${itemInfo.detailRefundText}"
        } else {
            tvRefundText.visibility = View.GONE
        }

        if (!itemInfo.detailIntegralText.isNullOrBlank()) {
            tvIntegralText.visibility = View.VISIBLE
            tvIntegralText.text = "*${itemInfo.detailIntegralText}"
        } else {
            tvIntegralText.visibility = View.GONE
        }
    }

    /**
     * 商品搭配图
     */
    private fun setShowPicView(itemInfo: GoodsItemInfo?) {
        val showPicLayout = findViewById<ConstraintLayout>(R.id.showPicLayout)
        val goodsPicsContainer = findViewById<LinearLayoutCompat>(R.id.goodsPicsContainer)

        if (itemInfo != null && !itemInfo.showPic.isNullOrEmpty()) {
            showPicLayout.visibility = View.VISIBLE
            // Old items are cleared first, so loading again does not repeat pictures or videos.
            if (goodsPicsContainer?.childCount!! > 0) {
                goodsPicsContainer?.removeAllViews()
            }
            itemInfo.showPic.forEach {
                // Any address that contains ".mp4" anywhere in it gets the video player, and every
                // other address is treated as an image.
                if (it.contains(".mp4")) {//视频
                    val itemViwe =
                        LayoutInflater.from(this)
                            .inflate(R.layout.item_goods_show_pic_video_item_layout, null)

                    itemViwe?.findViewById<NormalGSYVideoPlayer>(R.id.goodsVideo)?.setUp(it, true, null)
                    itemViwe?.findViewById<NormalGSYVideoPlayer>(R.id.goodsVideo)?.backButton?.visibility =
                        View.GONE
                    itemViwe?.findViewById<NormalGSYVideoPlayer>(R.id.goodsVideo)?.fullscreenButton?.visibility =
                        View.GONE
                    goodsPicsContainer?.addView(itemViwe)
                } else {//图片
                    val itemViwe =
                        LayoutInflater.from(this)
                            .inflate(R.layout.item_goods_show_pic_image_item_layout, null)
                    val imageView = itemViwe.findViewById<AppCompatImageView>(R.id.goodsImg)
                    // The image is first downloaded to a file, and then a second request loads it
                    // into the view from that file's path.
                    Glide.with(this)
                        .downloadOnly()
                        .load(it)
                        .into(
                            object : CustomTarget<File>() {
                                override fun onResourceReady(
                                    resource: File,
                                    transition: Transition<in File>?
                                ) {
                                    Glide.with(imageView.context)
                                        .load(resource.path)
                                        .into(imageView)
                                }

                                // Nothing is held here to release, since the image view is filled
                                // by its own separate request.
                                override fun onLoadCleared(placeholder: Drawable?) {}

                            }
                        )

                    // 点击查看大图
                    imageView?.singleClick { _ ->
                        GoodsPicDialog(imageView.context, it, imageView)
                    }
                    goodsPicsContainer?.addView(itemViwe)
                }
            }
        } else {
            showPicLayout?.visibility = View.GONE
        }
    }

    /**
     * 品牌故事
     */
    private fun setBrandStory() {
        val brandStoryLayout = findViewById<ConstraintLayout>(R.id.brandStoryLayout)
        val ivBrandStoryName = findViewById<AppCompatTextView>(R.id.ivBrandStoryName)
        val ivBrandStory = findViewById<AppCompatImageView>(R.id.ivBrandStory)

        // Reads the detail from the view model instead of taking a parameter, so this must run
        // after mGoodsDetailInfo holds the loaded goods.
        val data = mViewModel.mGoodsDetailInfo.value
        val brandInfo = data?.brandInfo
        if (!brandInfo?.brandStory.isNullOrEmpty()) {
            brandStoryLayout?.visibility = View.VISIBLE
            ivBrandStoryName?.text = brandInfo?.brandStoreName
            Glide.with(this)
                .load(brandInfo?.brandStory)
                .into(ivBrandStory)

            ivBrandStory?.singleClick {
                // brandInfo cannot be null here, because the branch is only entered when
                // brandInfo?.brandStory is non-empty, and that requires brandInfo itself to be
                // non-null.
                GoodsBrandDialog(this, brandInfo!!)
            }

            // The store link and the click on the brand name are set up only when a store address
            // is present.
            if (!brandInfo?.brandStoreUrl.isNullOrEmpty()) {
                findViewById<Group>(R.id.brandStoryLink).visibility = View.VISIBLE
                ivBrandStoryName.setOnClickListener {
                    startWebActivity(
                        brandInfo?.brandStoreUrl ?: "",
                        brandInfo?.brandStoreName ?: ""
                    )
                }
            }
        } else {
            brandStoryLayout?.visibility = View.GONE
        }
    }

}
