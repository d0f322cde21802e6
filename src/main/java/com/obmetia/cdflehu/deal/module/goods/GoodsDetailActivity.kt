package com.obmetia.cdflehu.deal.module.goods

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsColorAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsTogVPAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.ShareModel
import com.obmetia.cdflehu.deal.module.goods.bean.TermItemInfo
import com.obmetia.cdflehu.deal.module.goods.view.CouponDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsGiftDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsSpecsView
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.google.android.material.chip.ChipGroup
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {
    override fun getLayoutId(): Int
        = R.layout.goods_detail_activity
    private var goodsId: String = ""
    private var mActivityId: Array<String> = emptyArray()
    private var mBrandId: String = ""
    private var mIsOnnSale: Boolean? = true
    private var brandNew: Boolean? = false
    private var mStock: Int = 0
    private var mCurrViewPagerIndex: Int = 0
    private var lastPageTraceId: String? = null
    private var mViewPagerAdapter: GoodsTogVPAdapter? = null
    var goodsSkusView: GoodsSpecsView? = null
    private var imgUrl: String? = null
    private var topLooperData: List<String>? = null
    private var leFoxID: Long? = null
    var goodsGiftDialog: GoodsGiftDialog? = null
    private var mRelateSkuIdList: List<String> = ArrayList()
    private var lastPagePrice: String? = null
    var reportStartTime: Long = 0
    var hasReport = false
    var mColorSkuIdList: List<String> = ArrayList()
    private var initLocalTime: Long = 0L
    private var purchaseTypeStr: String? = null
    private var mColorAdapter: GoodsColorAdapter? = null
    private var mColorInfoList: MutableList<TermItemInfo> = ArrayList()
    var promotionDialog: PromotionGoodsDialog? = null
    var couponDialog: CouponDialog? = null
    private var flashSaleCountDown: Job? = null
    private var giftSaleType: String? = null
    var goodsPlayer: NormalGSYVideoPlayer? = null
    private var isFromCouponGoods = true
    private var couponTitle = ""

    /**
     * A failed "getGoodsDetail" request opens the no-sale tips dialog with the message; every
     * other key uses the base error handling.
     */
    override fun showError(msg: String, key: String) {
        if (key == "getGoodsDetail") {
            noSaleTipsDialog(msg)
        } else {
            super.showError(msg, key)
        }
    }


    override fun initView() {
        // Taken before super.initView(), so the reported duration includes the setup below.
        reportStartTime = System.currentTimeMillis()
        ARouter.getInstance().inject(this)
        super.initView()
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgBack)?.singleClick {
            finish()
        }
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgShare)?.singleClick {
            goodsShare()
        }
        goodsId = intent?.extras?.getString("goodsID") ?: ""
        lastPagePrice = intent?.extras?.getString("goodsPrice")
        purchaseTypeStr = intent?.extras?.getString("purchaseType") ?: ""
        // Bundle.getBoolean returns false for a missing key, so the fallback only applies when
        // there are no extras at all.
        brandNew = intent?.extras?.getBoolean("brandNew") ?: false
        // "-1" is treated the same as having no purchase type.
        if (purchaseTypeStr == "-1") {
            purchaseTypeStr = ""
        }
        // Without this null check, a missing extra would make the cast below throw; instead
        // mActivityId stays an empty array.
        if (null != intent?.extras?.getStringArray("activityId")) {
            mActivityId = intent?.extras?.getStringArray("activityId") as Array<String>
        }
        mBrandId = intent?.extras?.getString("brandId") ?: ""
        // A missing "onSale" key reads as false, not true; true is used only when extras are null.
        // This value is never null, which the !! below relies on.
        mIsOnnSale = intent?.extras?.getBoolean("onSale") ?: true
        // Missing "stock" and "leFoxID" keys read as 0.
        mStock = intent?.extras?.getInt("stock") ?: 0
        imgUrl = intent?.extras?.getString("imgUrl") ?: ""
        leFoxID = intent?.extras?.getLong("leFoxID") ?: 0L
        lastPageTraceId = intent?.extras?.getString("preTraceId") ?: ""
        initViewPager()
        initColorSelect()
        findViewById<ConstraintLayout>(R.id.goodsSpec).singleClick {
            // Clicks do nothing until the current goods info has loaded, while the goods is off
            // sale, or while the spec sheet is already showing.
            getMViewModel().getMCurrGoodsItemInfo().value?.let { goodsItemInfo ->
                if ((!mIsOnnSale!!)
                    ||(goodsSkusView != null && goodsSkusView!!.isShow)
                ) return@singleClick
                reportClick("sku_specification", null)
                // The first child of the content view gets a dark foreground while the sheet is
                // open; the dismiss listener clears it.
                val parentView = this@GoodsDetailActivity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
                val child = parentView.getChildAt(0)
                // The spec sheet is built once and reused, so the constructor arguments are only
                // read on the first open.
                if (null == goodsSkusView) {
                    // The loading dialog covers construction and is hidden at the end of apply.
                    showBlackLoadingDialog()
                    goodsSkusView =
                        GoodsSpecsView(
                            this@GoodsDetailActivity,
                            mActivityId,
                            mBrandId,
                            imgUrl,
                            leFoxID,
                            goodsId,
                            img_default,
                            tv_goods_name,
                            tv_now_price,
                            "",
                            "0",
                            layoutParams,
                            purchaseTypeStr,
                            mRelateSkuIdList,
                            goodsItemInfo,
                            onItemSelected = { item, skuId ->
                                mRelateSkuIdList = item
                                getMViewModel().getCurrGoodsInfo()
                                if (!skuId.isNullOrEmpty()) {
                                    // The tog info is refreshed only when the selection yields a
                                    // non-empty sku id.
                                    getTogInfo(mABTestBeans?.get(PARAM_GOODS)?.status, skuId)
                                }
                            },
                            isOnnSale = mIsOnnSale?:true
                        )
                            .apply {
                                Glide.with(this@GoodsDetailActivity)
                                    .load(imgUrl)
                                    .apply(RequestOptions().override(Target.SIZE_ORIGINAL))
                                    .into(img_default)
                                setOnDismissListener {
                                    child.foreground = null
                                }
                                hideBlackLoadingDialog()
                            }
                    getMViewModel().viewModelScope.launch(Dispatchers.Main) {
                        // ARGB 0x99000000 is black at alpha 0x99 (153/255, about 60%). toInt() is
                        // needed because the literal exceeds Int range and is a Long.
                        child.foreground = ColorDrawable(0x99000000.toInt())
                        // The page is dimmed first, and the sheet is shown 100 ms later.
                        delay(100L)
                        goodsSkusView?.show(supportFragmentManager)
                    }
                } else {
                    child.foreground = ColorDrawable(0x99000000.toInt())
                    getMViewModel().viewModelScope.launch(Dispatchers.Main) {
                        child.foreground = ColorDrawable(0x99000000.toInt())
                        delay(100L)
                        goodsSkusView?.show(supportFragmentManager)
                    }
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.purchaseType).singleClick {
            // Delegates to the spec row so the same guards and sheet apply.
            findViewById<ConstraintLayout>(R.id.goodsSpec).performClick()
        }
        findViewById<AppCompatTextView>(R.id.tvAddCart).singleClick {
            doAddCart()
        }
        findViewById<AppCompatTextView>(R.id.tvBuyNow).singleClick {
            doBuyNow()
        }
        findViewById<AppCompatTextView>(R.id.getCoupon).singleClick {
            if (goodsSkusView != null && goodsSkusView!!.isShow) return@singleClick
            // Self-purchase goes through the sku dialog in coupon mode; other types request
            // coupons directly.
            if (purchaseTypeStr.contentEquals(PURCHASE_SELF)) {
                applySkusDialog(ADD_COUPON)
            } else {
                getCouponSend()
            }
        }
        // 领取优惠券
        findViewById<ChipGroup>(R.id.discountChip)?.singleClick {
            // Logged-out users are sent to login and no coupon request is made.
            if (!MineUtil.isLogin()) {
                MineUtil.goLogin(this)
            } else {
                if (couponLayout.visibility == View.VISIBLE && couponDialog != null && couponDialog!!.isShowing) return@singleClick
                showLoading()
                // Reset before the request so the coupon list result starts from a blank title and
                // the goods-coupon flag.
                couponTitle = ""
                isFromCouponGoods = true
                getMViewModel().getGoodsCouponList(goodsId)
            }
        }
        findViewById<AppCompatTextView>(R.id.tvGoCart).singleClick {
            userTrace(
                eventCode = TraceEventCode.GOODS_BUYS_GOCART,
                eventName = "进入购物车",
                content = "1"
            )
            NavHelper.goNavi(NaviInfo(NaviType.PAGE, RouterPath.cart))
        }
        // 客服咨询和百科
        processIM()
    }

    private fun goodsShare() {
        val goodsItemInfo = getMViewModel().getMCurrGoodsItemInfo().value
        val shareModel: ShareModel? = goodsItemInfo?.shareModel
        val leFoxId = goodsItemInfo?.leFoxID.toString()
        var title = getGoodsTitle(goodsItemInfo)
        // first() throws if picList is empty.
        val coverUrl = getMViewModel().getMCurrGoodsItemInfo().value?.picList?.first().toString()
        var link = ""
        val shareType: String
        val description: String
        // Type "1" shares a mini program via weChatLink. Type "2" shares a web page via h5Link,
        // with the share title and the goods title as description. Any other type leaves the link
        // and type empty.
        when (shareModel?.shareType) {
            "1" -> {
                title = getGoodsTitle(goodsItemInfo)
                // Appended with "&", so the link is expected to carry a query string already.
                link = shareModel?.weChatLink + "&originFrom=android"
                shareType = "WXMiniProgram"
                description = ""
            }
            "2" -> {
                title = shareModel?.title.toString()
                description = getGoodsTitle(goodsItemInfo)
                link = shareModel?.h5Link + "&originFrom=android"
                shareType = "WXWebPage"
            }
            else -> {
                shareType = ""
                description = ""
            }
        }
        val shareEntity = ShareEntity(title, coverUrl, link, shareType, leFoxId, description, pageName = getPageName())
        ShareDialog(this, shareEntity, "goodsDetail").show(supportFragmentManager)
    }

    private fun processIM() {
        findViewById<AppCompatTextView>(R.id.tvGoIm).singleClick {
            getMViewModel().getImConfig()
            reportClick("contact_customer", null)
        }
        // Runs on the IO dispatcher. It reads mBrandId after initView has set it from the extras.
        getMViewModel().viewModelScope.launch(Dispatchers.IO) {
            getTermsKnow(mBrandId)
        }
    }

}
