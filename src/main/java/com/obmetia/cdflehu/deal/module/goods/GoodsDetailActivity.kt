/*
 * Shows one goods item's detail page and lets the user switch colour, pick specs, take coupons,
 * open gift and promotion sheets, share and buy. initView reads the launch extras and installs
 * click listeners, initData asks GoodsViewModel for the detail, and initDataObserver turns the
 * view model's LiveData into UI. Each new mCurrGoodsItemInfo value first goes through viewReset
 * and then through a fixed run of set…View methods that redraw every section. The coupon,
 * promotion, rules and gift sheets return to one another through OnBackListener callbacks, and
 * isFromCouponGoods decides which sheet a back step reopens. A flash-sale or promotion countdown
 * runs as a coroutine Job in flashSaleCountDown, timed from the server clock plus the local time
 * elapsed since the detail arrived, and it is cancelled on reset and on destroy.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.facade.annotation.Route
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
import android.graphics.Color
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.base.widget.xpop.ImageViewerHelper
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.CouponUseListener
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.obmetia.cdflehu.deal.module.goods.view.RulesDialog
import com.obmetia.cdflehu.deal.module.view.CouponGiftDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lxj.xpopup.util.XPopupUtils
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.xlog.CLog
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File
import java.util.concurrent.ExecutionException
import android.text.TextUtils
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.widget.indicator.RectangleIndicator
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsDetailGiftAdapter
import androidx.lifecycle.lifecycleScope
import com.obmetia.cdflehu.base.util.CountDownFlow
import com.obmetia.cdflehu.base.util.toTime2
import com.obmetia.cdflehu.deal.module.goods.bean.CountDownTime
import androidx.core.widget.TextViewCompat
import com.obmetia.cdflehu.base.extension.setMargin
import com.obmetia.cdflehu.base.extension.toSafeFloat
import com.obmetia.cdflehu.base.util.ResourceUtils
import kotlinx.android.synthetic.main.goods_detail_activity.*
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.text.NoPaddingTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.deal.module.goods.bean.BrandInfo
import com.obmetia.cdflehu.deal.module.goods.bean.Volume
import com.obmetia.cdflehu.deal.module.goods.bean.Weight
import com.obmetia.cdflehu.deal.module.goods.view.SpecsPageSourceFrom
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.lxj.xpopup.core.BottomPopupView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.json.JSONObject

/**
 * Registers the page under "/deal/detail"; onMessageEventReceived compares event.from with the
 * same string, so a change to one must be matched in the other.
 */
@Route(path = "/deal/detail")
class GoodsDetailActivity : BaseVMActivity<GoodsViewModel>() {
    /**
     * The same layout also backs the synthetic view properties, such as normalLayout,
     * activityLayout and activityPrice, that setGoodsInfoView uses directly.
     */
    override fun getLayoutId(): Int
        = R.layout.goods_detail_activity
    /**
     * 商品id
     */
    private var goodsId: String = ""
    /**
     * Filled from the "activityId" string-array extra and read only when getTrackProperties builds
     * activity_id.
     */
    private var mActivityId: Array<String> = emptyArray()
    /**
     * Read only by getTrackProperties, as brand_id.
     */
    private var mBrandId: String = ""
    /**
     * Read only by getTrackProperties, where true gives is_putaway 1 and anything else gives 0.
     */
    private var mIsOnnSale: Boolean? = true
    /**
     * When true, getTrackProperties adds the new_product field.
     */
    private var brandNew: Boolean? = false
    /**
     * Read only by getTrackProperties: 0 or a negative value counts as out of stock.
     */
    private var mStock: Int = 0
    /**
     * Written by the pager's page callback and set back to 0 by viewReset; updateLoopIndex passes
     * it to the indicator.
     */
    private var mCurrViewPagerIndex: Int = 0
    /**
     * Sent with the detail request in initData.
     */
    private var lastPageTraceId: String? = null
    /**
     * Created in initViewPager with the launch image; setTopViewPager later swaps in the full
     * image list.
     */
    private var mViewPagerAdapter: GoodsTogVPAdapter? = null
    /**
     * Replaced by a new sheet on every gotoSpecsView call.
     */
    var goodsSkusView: GoodsSpecsView? = null
    /**
     * The launch image, shown as the only pager page until the detail's images arrive.
     */
    private var imgUrl: String? = null
    // 顶部头图数据
    //Banner轮播数据
    private var topLooperData: List<String>? = null
    /**
     * Sent as sku_id in tracking; a missing extra gives 0.
     */
    private var leFoxID: Long? = null
    /**
     * Built lazily by showGoodsGiftDialog and cleared by viewReset, so a goods switch gets a
     * dialog bound to the new goods id.
     */
    var goodsGiftDialog: GoodsGiftDialog? = null
    /**
     * leFoxIDs of goods switched to from the launch goods, each recorded once; reported as
     * relate_sku_id.
     */
    private var mRelateSkuIdList: MutableList<String> = ArrayList()
    /**
     * Launch price passed on to the detail request.
     */
    private var lastPagePrice: String? = null
    /**
     * Start of the time-to-interactive measure used by reportTtiCheckLog.
     */
    var reportStartTime: Long = 0
    /**
     * Set on the first reportTtiCheckLog call so the report goes out once per page.
     */
    var hasReport = false
    /**
     * leFoxIDs of every goods shown, added by viewReset without duplicates.
     */
    var mColorSkuIdList: MutableList<String> = ArrayList()
    /**
     * Skus whose gift-entry exposure has been tracked, so the exposure event is sent once per sku.
     */
    private var mGiftExposureSkuIdList: MutableList<String> = ArrayList()
    //商品详情请求到的时间，用秒级时间戳
    /**
     * 计算活动倒计时时使用的本地起始时间
     */
    private var initLocalTime: Long = 0L
    /**
     * Purchase type from the extras; "-1" is turned into an empty string in initView.
     */
    private var purchaseTypeStr: String? = null
    // 选择颜色的适配器。
    private var mColorAdapter: GoodsColorAdapter? = null
    // 颜色
    private var mColorInfoList: MutableList<TermItemInfo> = ArrayList()
    /**
     * One promotion sheet per request: requestPromotionGoods and the sheet's back callback null it
     * so the next result builds a new one.
     */
    var promotionDialog: PromotionGoodsDialog? = null
    /**
     * Kept so showCouponDialog can refresh a visible dialog and the use-coupon observer can update
     * it.
     */
    private var couponDialog: CouponDialog? = null
    //限时购倒计时的任务
    private var flashSaleCountDown: Job? = null
    /**
     * Sale type handed to the next PromotionGoodsDialog; the coupon path clears it and
     * requestPromotionGoods sets it.
     */
    private var giftSaleType: String? = null
    /**
     * Paused and resumed with the activity in onPause and onResume.
     */
    var goodsPlayer: NormalGSYVideoPlayer? = null
    /**
     * Picks the sheet a back step from the promotion or rules sheet returns to: the coupon dialog
     * when true, the gift dialog when false.
     */
    private var isFromCouponGoods = true
    /**
     * Title of the last promotion request.
     */
    private var couponTitle = ""

    /**
     * A failure reported under the key "getGoodsDetail" opens a dialog whose button closes the
     * page; other keys get the base handling.
     */
    override fun showError(msg: String, key: String) {
        if (key == "getGoodsDetail") {
            noSaleTipsDialog(msg)
        } else {
            super.showError(msg, key)
        }
    }


    /**
     * Reads the launch extras into fields and installs listeners; no data is requested here.
     */
    override fun initView() {
        // Taken before any setup so the time-to-interactive figure covers the whole page start.
        reportStartTime = System.currentTimeMillis()
        ARouter.getInstance().inject(this)
        super.initView()
        // The back and share icons sit inside the titleBar view, so they are found through it;
        // without a titleBar the safe calls leave both icons without listeners.
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgBack)?.singleClick {
            finish()
        }
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgShare)?.singleClick {
            goodsShare()
        }
        // A missing "goodsID" gives an empty string, which initData still sends with the detail
        // request.
        goodsId = intent?.extras?.getString("goodsID") ?: ""
        lastPagePrice = intent?.extras?.getString("goodsPrice")
        purchaseTypeStr = intent?.extras?.getString("purchaseType") ?: ""
        // Bundle.getBoolean returns false for a missing key, so only a null extras bundle reaches
        // the false default.
        brandNew = intent?.extras?.getBoolean("brandNew") ?: false
        // "-1" means no preset purchase type and is stored as empty.
        if (purchaseTypeStr == "-1") {
            purchaseTypeStr = ""
        }
        // The array is taken only when the extra exists; otherwise mActivityId stays empty and
        // tracking reports it through emptyToNA.
        if (null != intent?.extras?.getStringArray("activityId")) {
            mActivityId = intent?.extras?.getStringArray("activityId") as Array<String>
        }
        mBrandId = intent?.extras?.getString("brandId") ?: ""
        // A missing "onSale" key reads as false, not true; true is used only when extras are null.
        mIsOnnSale = intent?.extras?.getBoolean("onSale") ?: true
        // A missing "stock" reads as 0, which getTrackProperties counts as out of stock.
        mStock = intent?.extras?.getInt("stock") ?: 0
        imgUrl = intent?.extras?.getString("imgUrl") ?: ""
        leFoxID = intent?.extras?.getLong("leFoxID") ?: 0L
        lastPageTraceId = intent?.extras?.getString("preTraceId") ?: ""
        // The pager and the colour row get their adapters before any data arrives, so the launch
        // image shows at once and later updates only replace adapter contents.
        initViewPager()
        initColorSelect()
        // These cart and buy listeners serve until the first goods item is drawn; processTips then
        // replaces the tvAddCart and tvBuyNow listeners for every item, so a change to buy
        // behaviour belongs there too.
        findViewById<ConstraintLayout>(R.id.goodsSpec).let { it.setOnClickListener(SpecsDefaultClickListener(it, 800L, this)) }
        findViewById<ConstraintLayout>(R.id.purchaseType).let { it.setOnClickListener(GoodsBuyModeClickListener(it, 800L, this)) }
        findViewById<AppCompatTextView>(R.id.tvAddCart).let { it.setOnClickListener(AddToCartClickListener(it, 800L, this)) }
        findViewById<AppCompatTextView>(R.id.tvBuyNow).let { it.setOnClickListener(BuyNowClickListener(it, 800L, this)) }
        findViewById<AppCompatTextView>(R.id.getCoupon).let { it.setOnClickListener(CouponClickListener(it, 800L, this)) }
        // 领取优惠券
        findViewById<ChipGroup>(R.id.discountChip).let { it.setOnClickListener(ChipGroupCouponClickListener(it, 800L, this)) }
        findViewById<AppCompatTextView>(R.id.tvGoCart).let { it.setOnClickListener(CartEntryClickListener(it, 800L, this)) }
        // 客服咨询和百科
        processIM()
    }

    /**
     * Opens the share sheet for the current goods, choosing mini-program or web-page sharing from
     * shareModel.shareType.
     */
    fun goodsShare() {
        val goodsItemInfo = mViewModel.mCurrGoodsItemInfo.value
        val shareModel: ShareModel? = goodsItemInfo?.shareModel
        // If no goods item has loaded, toString turns the null id into the text "null".
        val leFoxId = goodsItemInfo?.leFoxID.toString()
        var title = getGoodsTitle(goodsItemInfo)
        // An empty or missing picList gives the string "null".
        val coverUrl = mViewModel.mCurrGoodsItemInfo.value?.picList?.firstOrNull().toString()
        var link = ""
        val shareType: String
        val description: String
        // Type "1" shares a mini program with the goods title; type "2" shares a web page with the
        // server title and moves the goods title into the description. Any other value leaves link
        // and shareType empty and keeps the goods title. In both shared cases
        // "&originFrom=android" is appended: h5Link "p?id=9" becomes "p?id=9&originFrom=android".
        when (shareModel?.shareType) {
            "1" -> {
                title = getGoodsTitle(goodsItemInfo)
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
        // The entry carries the page name "product_detail", and the dialog is shown with the tag
        // "goodsDetail".
        val shareEntity = ShareEntity(title, coverUrl, link, shareType, leFoxId, description, pageName = getPageName())
        ShareDialog(this, shareEntity, "goodsDetail").show(supportFragmentManager)
    }

    private fun processIM() {
        // The consult button gets its listener before the launch below, which runs on the IO
        // dispatcher and may still be running when the button is tapped.
        findViewById<AppCompatTextView>(R.id.tvGoIm).let { it.setOnClickListener(ProcessIMClickListener(it, 800L, this)) }
        // Starts the customer-service SDK on the IO dispatcher.
        mViewModel.viewModelScope.launch(Dispatchers.IO, block = processIMInit)
    }

    /**
     * Opens the coupon sheet on the given tab, with price lists and both coupon lists from the
     * view model.
     */
    fun showCouponDialog(defaultTab: Int = 0) {
        // A dialog already on screen is refreshed in place, tab included, so a second sheet is not
        // stacked. A dialog that exists but is hidden is not reused; a new one is built below and
        // replaces the reference.
        if (couponDialog?.isShow == true) {
            couponDialog!!.defaultTab = defaultTab
            couponDialog!!.setData(
                mViewModel.getPriceList(this), mViewModel.getPriceInAdvanceList(this),
                mViewModel.mCouponListResp.value?.couponList, mViewModel.mCouponListResp.value?.couponListInAdvance
            )
            return
        }
        couponDialog = CouponDialog(this, mViewModel)
        couponDialog!!.defaultTab = defaultTab
        couponDialog!!.couponUseListener = object : CouponUseListener {
            override fun onUserClick(couponID: String) {
                // A user who is not logged in is sent to login tagged "coupon_login_from";
                // onMessageEventReceived matches that tag to show a loading dialog, and any login
                // success reloads the coupon list.
                if (UserManager.isLogin) {
                    mViewModel.useCoupon(couponID)
                } else {
                    YJDLManager.login(this@GoodsDetailActivity, "coupon_login_from")
                }
            }

            override fun onUseGuidClick(detail: String) {
                couponDialog?.dismiss()
                showUseGuidDialog(detail)
            }

            override fun onShowGift(gifts: List<GiftItem>) {
                couponDialog?.dismiss()
                showGiftDialog(gifts)
            }

            override fun onShowPromotionGoods(title: String, activityId: String) {
                // Makes the coupon dialog the sheet a back step returns to, and clears the sale
                // type so the promotion sheet is built without one.
                isFromCouponGoods = true
                giftSaleType = null
                // With isSwitch on, promotions open as a separate page; otherwise the data is
                // requested here and the mPromotionGoods observer opens PromotionGoodsDialog when
                // it arrives. Both paths fall back to purchase mode "1" when none is selected.
                if (mViewModel.isSwitch) {
                    var goodsAct = mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: ""
                    var goodsActID = activityId
                    var defaultPurchaseType = mViewModel.mPurchaseTypeSelected.value?.purchaseModeType ?: "1"
                    Navigation.toGoodsPromotionPage(goodsAct, goodsActID, defaultPurchaseType, title)
                } else {
                    requestPromotionGoods(mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: "",
                        title, activityId, mViewModel.mPurchaseTypeSelected.value?.purchaseModeType ?: "1")
                }
            }

        }
        couponDialog!!.setData(
            mViewModel.getPriceList(this), mViewModel.getPriceInAdvanceList(this),
            mViewModel.mCouponListResp.value?.couponList, mViewModel.mCouponListResp.value?.couponListInAdvance
        )
        DialogHelper.showBottomDialog(customView = couponDialog!!)
    }

    /**
     * Called for every mPromotionGoods emission; a null value does nothing, and otherwise the
     * coupon sheet is closed and the promotion sheet is shown or updated.
     */
    private fun showPromotionGoodsDialog() {
        val goodsPromotion = mViewModel.mPromotionGoods.value
        if (goodsPromotion != null) {
            couponDialog?.dismiss()
            // Built only when no instance is held, so later emissions for the same request just
            // call setData on the existing sheet.
            if (promotionDialog == null) {
                promotionDialog = PromotionGoodsDialog(this,
                    mViewModel.mCurrGoodsItemInfo.value?.goodsID ?: "",  giftSaleType)
                promotionDialog!!.mViewModel = mViewModel
                promotionDialog!!.listener = object : OnBackListener {
                    override fun onBack() {
                        // The back step reopens the coupon dialog, if one exists, or the gift
                        // dialog, depending on which of them started the promotion request.
                        if (isFromCouponGoods) {
                            couponDialog?.let {
                                DialogHelper.showBottomDialog(customView = it)
                            }
                        } else {
                            showGoodsGiftDialog()
                        }
                        // Dropping the instance makes the next request start with a fresh sheet
                        // that carries the then-current giftSaleType.
                        promotionDialog = null
                    }
                }
            }
            // Shown only when not already on screen, at the screen height less 170.dp; setData
            // follows, so a sheet that is already visible is refreshed too.
            if (!promotionDialog!!.isShow) {
                DialogHelper.showBottomDialog(customView = promotionDialog!!,
                    popupViewHeight = XPopupUtils.getScreenHeight(this) - 170.dp)
            }
            promotionDialog!!.setData(goodsPromotion)
        }
    }

    /**
     * Shows rule text in a RulesDialog half the screen tall, so a 2400 px screen gives 1200 px;
     * isXClose is passed straight to the dialog. Its back step reads isFromCouponGoods at the time
     * back is pressed, so callers set that flag before calling.
     */
    fun showUseGuidDialog(detail: String, isXClose: Boolean? = false) {
        val dialog = RulesDialog(this, isXClose)
        dialog.content = detail
        dialog.onBackListener = object : OnBackListener {
            override fun onBack() {
                if (isFromCouponGoods) {
                    DialogHelper.showBottomDialog(customView = couponDialog!!)
                } else {
                    showGoodsGiftDialog()
                }
            }
        }
        DialogHelper.showBottomDialog(
            customView = dialog,
            popupViewHeight = (XPopupUtils.getScreenHeight(this) * .5f).toInt()
        )
    }

    /**
     * Lists a coupon's gifts; only the coupon dialog opens it, so its back step returns to the
     * coupon dialog whatever isFromCouponGoods holds.
     */
    private fun showGiftDialog(gift: List<GiftItem>) {
        val dialog = CouponGiftDialog(this)
        dialog.gifts = gift
        dialog.listener = object : OnBackListener {
            override fun onBack() {
                DialogHelper.showBottomDialog(customView = couponDialog!!)
            }
        }
        DialogHelper.showBottomDialog(
            customView = dialog,
            popupViewHeight = (XPopupUtils.getScreenHeight(this) * .5f).toInt()
        )
    }

    /**
     * Hooks page changes on the top pager and installs its adapter, seeded with the launch image
     * when one was passed.
     */
    private fun initViewPager() {
        val mTopViewPager = findViewById<ViewPager2>(R.id.mTopViewPager)
        mTopViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The index is kept for updateLoopIndex; viewReset sets it back to 0 on every
                // goods change.
                mCurrViewPagerIndex = position
                if (mViewModel.mCurrGoodsItemInfo.value?.isShowGiftEntry == true) {
                    // The gift entry is only shown on the first page
                    val llGiftContainer = findViewById<ConstraintLayout>(R.id.giftContainer)
                    // The gift entry follows the page only for items with isShowGiftEntry; for
                    // other items its visibility is left to setTopGoodsGift.
                    if (position == 0) {
                        llGiftContainer?.visibility = View.VISIBLE
                    } else {
                        llGiftContainer?.visibility = View.GONE
                    }
                }

                val loopData = topLooperData
                // The indicator is refreshed only after setTopViewPager has loaded image data,
                // because the page count comes from that list.
                if (loopData.isNullOrEmpty().not()) {
                    updateLoopIndex(loopData!!.size)
                }
            }
        })
        val imgList = arrayListOf<String>()
        // A blank or missing imgUrl leaves the pager empty until setTopViewPager supplies images.
        imgUrl?.takeIf { it.isNotBlank() }?.let { imgList.add(it) }

        mViewPagerAdapter = GoodsTogVPAdapter(imgList, mViewModel)
        // A tap opens a full-screen viewer at the tapped position over all adapter images,
        // converted by the view model's toImageBean, on black with the save button and placeholder
        // turned off.
        mViewPagerAdapter!!.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data
            if (data.isNullOrEmpty().not()) {
                XPopup.Builder(this).asImageViewer(
                    view as ImageView,
                    position,
                    mViewModel.toImageBean(adapter.data as MutableList<String>),
                    { popupView: ImageViewerPopupView, i: Int ->

                    },
                    SmartGlideImageLoader()
                )
                    .setBgColor(Color.BLACK)
                    .isShowSaveButton(false)
                    .isShowPlaceholder(false)
                    .show()
            }
        }
        findViewById<ViewPager2>(R.id.mTopViewPager)?.adapter = mViewPagerAdapter
    }

    /**
     * Binds the colour adapter, in a horizontal row, to mColorInfoList, the list that setColorView
     * appends to.
     */
    private fun initColorSelect() {
        mColorAdapter = GoodsColorAdapter(mColorInfoList)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.colorRecyclerview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.colorRecyclerview).adapter = mColorAdapter
        // A colour whose goods differ from the current one makes the view model switch goods,
        // which later drives the mCurrGoodsItemInfo observer. Tapping the current colour, or one
        // with no goodsID, only records the ColorChoice event.
        mColorAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter?.getItem(position) as TermItemInfo
            val goodsID = item.goodsID
            val itemId = mViewModel?.mCurrGoodsItemInfo?.value?.goodsID
            if (goodsID != null && goodsID != itemId){
                mViewModel?.colorChange(goodsID)
            }
            SensorsManager.track("ColorChoice", getCommonTrackProperties())

        }
    }


    /**
     * Clears the state tied to the previous goods before the set…View methods run for a new item.
     */
    private fun viewReset(item: GoodsItemInfo) {
        // The old countdown stops first, so its coroutine does not keep writing old times into the
        // countdown views once the new item's timer starts.
        flashSaleCountDown?.cancel()
        flashSaleCountDown = null

        // With the gift dialog dropped, showGoodsGiftDialog builds a new one bound to the new
        // goods id.
        goodsGiftDialog = null
        topLooperData = null
        // The pager goes back to page 0 without animation and the stored index is matched, so the
        // indicator and the gift entry, which shows on page 0, agree with the new images.
        findViewById<ViewPager2>(R.id.mTopViewPager).setCurrentItem(0, false)
        mCurrViewPagerIndex = 0

        // Each related leFoxID is recorded once, skipping the launch goods.
        if (item.goodsID != goodsId && !mRelateSkuIdList.contains(item.leFoxID.toString())) {
            mRelateSkuIdList.add(item.leFoxID.toString())
        }
        // Every goods shown, the launch goods included, is recorded once here, unlike
        // mRelateSkuIdList.
        if (!mColorSkuIdList.contains(item.leFoxID.toString())) {
            mColorSkuIdList.add(item.leFoxID.toString())
        }
    }

    /**
     * Requests the detail once with the goods id, purchase type, price and trace id that initView
     * read from the extras; results arrive through the LiveData observed in initDataObserver.
     */
    override fun initData() {
        CLog.e("lastPageTraceId",lastPageTraceId)
        mViewModel!!.getGoodsDetail(goodsId, purchaseTypeStr, lastPagePrice, lastPageTraceId)
    }
    /**
     * Reloads the page for the goods now shown; the pre-sale countdown calls it when it reaches
     * zero.
     */
    private fun refreshData() {
        val itemId = mViewModel?.mCurrGoodsItemInfo?.value?.goodsID ?: goodsId
        val mainImage1 = if (topLooperData.isNullOrEmpty()) "" else topLooperData!![0]
        // finish, a zero transition and the no-animation route together swap in a fresh page for
        // the same goods without a visible exit. The id prefers the item now shown, so a colour
        // switch survives the reload, and the first top image is passed on.
        finish()
        overridePendingTransition(0, 0)
        Navigation.toGoodsDetailPageWithoutAnim(itemId, mainImage1)
    }

    /**
     * Connects the view model's LiveData to the UI; each observer is tied to this activity's
     * lifecycle.
     */
    override fun initDataObserver() {
        mViewModel!!.mGoodsDetailInfo.observe(this ) {
            if (it?.responseHead?.isSuccess == true) {
                // Local time in seconds when a successful detail arrived; getActivityStatus adds
                // the seconds elapsed since then to the server time, so the countdown stays
                // correct while the page is open.
                initLocalTime = System.currentTimeMillis()/1000
            }
        }


        // Each colour list emission goes to setColorView; a null value is skipped.
        mViewModel!!.mColorInfo.observe(this ) {
            it?.let {
                setColorView(it)
            }
        }

        // Runs for every goods change, the launch goods and colour switches alike. viewReset comes
        // first. setGiftGoodsView comes last because it can hide sections, such as the gift entry,
        // that earlier setters made visible.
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
                // Only a successful use shows the toast and refreshes the coupon dialog, if one
                // was ever created; a false result is only cleared.
                if (it) {
                    showToast(getString(R.string.use_coupon_success),this, 0)
                    getCouponDialog()?.let {dialog->
                        dialog.setData(mViewModel!!.getPriceList(this),mViewModel!!.getPriceInAdvanceList(this),mViewModel!!.mCouponListResp.value?.couponList,mViewModel!!.mCouponListResp.value?.couponListInAdvance)
                    }
                }
                // Resetting to null stops LiveData from handing the same result to a later
                // observer, which would repeat the toast.
                mViewModel?.mUseCouponState?.value = null
            }

        }

        // Shows the selected purchase mode's name; a null selection clears the label.
        mViewModel!!.mPurchaseTypeSelected.observe(this ) {
            findViewById<AppCompatTextView>(R.id.tvBuyTypeSelect)?.text = it?.purchaseModeName ?: ""
        }

        // Every emission, null included, goes to showPromotionGoodsDialog, which ignores null.
        mViewModel!!.mPromotionGoods.observe(this ){
            showPromotionGoodsDialog()
        }
    }
    /**
     * Fills the price row and the title used when the goods is a gift item; setGiftGoodsView
     * decides whether that layout is shown.
     */
    private fun setGiftGoodsInfoView(item: GoodsItemInfo){
        // A giftPrice is shown as the market price beside the normal price; without one the whole
        // gift price group is hidden.
        if (!item.giftPrice.isNullOrEmpty()){
            findViewById<Group>(R.id.mGiftShopPriceGroup).isVisible = true
            findViewById<TextView>(R.id.mGiftMarketPrice)?.text = item.giftPrice
            findViewById<TextView>(R.id.mGiftShopPrice)?.text = item.price
        }else{
            findViewById<Group>(R.id.mGiftShopPriceGroup).isGone = true
        }


        findViewById<AppCompatTextView>(R.id.tvGiftGoodsName)?.text = getGoodsTitle(item)

        // The gift label becomes a text tag on the gift title, with small padding, square corners
        // and a 10 dp text size.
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

    /**
     * Switches between the gift layout and the normal buying layout.
     */
    private fun setGiftGoodsView(item: GoodsItemInfo){
        // A gift item hides the gift entry, colour row, normal price, activity banner, type/spec
        // row and buy buttons, and shows the gift price layout instead.
        if (item.isGift == true){
            findViewById<ConstraintLayout>(R.id.giftContainer).isGone = true
            findViewById<ConstraintLayout>(R.id.colorLayout).isGone = true
            findViewById<ConstraintLayout>(R.id.priceLayout).isGone = true
            findViewById<ConstraintLayout>(R.id.giftPriceLayout).isVisible = true
            findViewById<ConstraintLayout>(R.id.activityContainer).isGone = true
            findViewById<Group>(R.id.bottomBtnGroup).isGone = true
            findViewById<ConstraintLayout>(R.id.typeSpecLayout).isGone = true

        }else{
            // A non-gift item only gets its buy buttons back; the other sections keep what the
            // earlier setters in the observer chose.
            findViewById<Group>(R.id.bottomBtnGroup).isVisible = true
        }
    }


    private var mTopViewPagerShowImageView: ImageView? = null
    private var mTopViewPagerImageViewerPopupView: ImageViewerPopupView? = null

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



    /**
     * Image loader for XPopup viewers built on Glide. getImageFile downloads through Glide and
     * blocks the calling thread on get() until the file is ready; a null uri, a failed download or
     * an interruption gives null.
     */
    class ImageLoader : XPopupImageLoader {
        override fun loadImage(position: Int, uri: Any?, imageView: ImageView?) {
            // A null target view is ignored.
            if (imageView == null) return
            showImage(uri, imageView)
        }

        override fun getImageFile(context: Context?, uri: Any?): File? {
            var file: File? = null
            return try {
                if (uri != null) {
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

    /**
     * Gives out the coupon dialog reference, which may be null or a dialog no longer on screen;
     * the use-coupon observer refreshes the dialog through it.
     */
    fun getCouponDialog(): CouponDialog? {
        return couponDialog
    }

    companion object {
        private fun showViewPagerImage(activity: GoodsDetailActivity, popupView: ImageViewerPopupView, i: Int) {
            activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.setCurrentItem(i, false)
            activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.post {
                popupView.updateSrcView((activity.findViewById<ViewPager2>(R.id.mTopViewPager)?.getChildAt(0) as RecyclerView).getChildAt(0) as ImageView)
            }
        }

    }

    /**
     * Shows the activity banner when bannerModel has an image and hides its container when the
     * image is empty. Exposure is tracked each time this runs, which is on every goods change; a
     * tap navigates and is tracked only when linkUrl is set.
     */
    private fun setActivityBanner(item: GoodsItemInfo?) {
        // skuId becomes the text "null" when item is null, and both tracking calls receive it.
        val skuId = item?.leFoxID.toString()
        val bannerModel= item?.bannerModel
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
    /**
     * Shows the page indicator only with two or more images, and INVISIBLE keeps its space. For
     * example, a count of 1 hides it, while a count of 4 makes it visible and passes 4 and
     * mCurrViewPagerIndex to onPageChanged.
     */
    fun updateLoopIndex(count: Int) {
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
        // Colours are appended to mColorInfoList rather than swapped in, and the label counts that
        // list: 3 colours give "3种\n颜色选择". The adapter then receives the whole list.
        if (!colorList.isNullOrEmpty() && colorList.first() != null) {
            findViewById<AppCompatTextView>(R.id.tvColor)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.colorRecyclerview)?.visibility = View.VISIBLE
            mColorInfoList?.addAll(colorList)
            findViewById<AppCompatTextView>(R.id.tvColor)?.text =
                "${mColorInfoList?.size}种\n颜色选择"
            mColorAdapter?.setNewData(mColorInfoList)
        }
        // The selection is marked against the first goods of the detail response, not against
        // mCurrGoodsItemInfo.
        val curSku =
            mViewModel?.mGoodsDetailInfo?.value?.goodsList?.firstOrNull()
        curSku?.let {
            setColorViewSelected(it)
        }
    }
    /**
     * isSelected is set on the view model's colour items, the same objects setColorView added to
     * the adapter's list, so notifyDataSetChanged shows the new selection.
     */
    private fun setColorViewSelected(item: GoodsItemInfo){
        mViewModel?.mColorInfo?.value?.forEach {
            if (it == null) return@forEach
            it.isSelected = item.goodsID == it.goodsID
        }
        mColorAdapter?.notifyDataSetChanged()
        // The limit strip shows only for a limited item that has a label.
        if(item.isLimit==true&&!item.limitGoodsLabel.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.mLimitContainer).visibility=View.VISIBLE
            findViewById<TextView>(R.id.mLimitInfo).text=item.limitGoodsLabel
        } else {
            findViewById<RelativeLayout>(R.id.mLimitContainer).visibility=View.GONE
        }
        // The click is set whether or not the strip is visible; it requests the promotion list
        // titled "限定商品" for the first activity id, with leFoxID passed as the sale type.
        findViewById<RelativeLayout>(R.id.mLimitContainer).singleClick {
            requestPromotionGoods(
                item.goodsID!!.toString(),
                "限定商品",
                item.activityIdList?.firstOrNull().toString(),
                item.leFoxID.toString()
            )
        }
    }

    /**
     * Puts the brand names in the title bar, loads the top images and then the gift entry; a
     * missing brand name leaves its title view as it was.
     */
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
        // Images come from the view model's getLoopInfo. An empty result keeps what the adapter
        // already shows, such as the launch image, and leaves the indicator unchanged.
        topLooperData = mViewModel.getLoopInfo()
        if (!topLooperData.isNullOrEmpty()) {
            if (topLooperData?.first() != null) {
                updateLoopIndex(topLooperData?.size!!)
            }
            mViewPagerAdapter?.setNewData(topLooperData)
        }
        setTopGoodsGift(goodsItem)
    }

    /**
     * Shows the gift strip above the fold for items with isShowGiftEntry and hides it otherwise;
     * both a gift tap and a container tap open the gift dialog and track a click.
     */
    private fun setTopGoodsGift(goodsItem: GoodsItemInfo?) {
        val skuId = goodsItem?.leFoxID.toString()
        if (goodsItem == null || goodsItem.isShowGiftEntry != true) {
            findViewById<ConstraintLayout>(R.id.giftContainer).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.giftContainer).visibility = View.VISIBLE
            val giftList = goodsItem.topGiftList
            val totalSize = giftList?.size!!
            // At most the first three gifts appear: slice(0..2) takes indices 0, 1 and 2, so 5
            // gifts show 3 and 2 gifts show both.
            val realGiftList = if (totalSize > 3) {
                goodsItem.topGiftList!!.slice(0..2)
            } else {
                goodsItem.topGiftList
            }
            val giftAdapter = GoodsDetailGiftAdapter(realGiftList?.toMutableList())
            findViewById<RecyclerView>(R.id.giftRecyclerview).layoutManager =
                GridLayoutManager(this, 1)
            findViewById<RecyclerView>(R.id.giftRecyclerview).adapter = giftAdapter
            giftAdapter.setOnItemClickListener { _, _, _ ->
                showGoodsGiftDialog()
                DealTrack.trackGoodsGift(this, "EnterGWPClick", skuId)
            }
            // Exposure is tracked once per SKU. Clicks are tracked every
            // time.
            if (!mGiftExposureSkuIdList.contains(skuId)) {
                mGiftExposureSkuIdList.add(skuId)
                DealTrack.trackGoodsGift(this, "EnterGWPExposure", skuId)
            }
        }
        // The container click is set in both branches; while the container is GONE it cannot be
        // tapped.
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
        // Records the title and sale type and nulls promotionDialog so the result, page 1 of the
        // promotion goods, builds a new sheet with this sale type.
        couponTitle = title
        giftSaleType = saleType
        promotionDialog = null
        mViewModel.getPromotionGoodsData(goodsId, activityId, 1, saleType)
    }

    /**
     * Builds the gift dialog once per goods, since viewReset clears it, and wires its callbacks.
     * Each call then reloads the dialog's data for the current merchant, goods and purchase mode,
     * defaulting to "1", and shows it.
     */
    private fun showGoodsGiftDialog() {
        if (null == goodsGiftDialog) {
            goodsGiftDialog = GoodsGiftDialog(this, mViewModel.mCurrGoodsItemInfo?.value?.goodsID.orEmpty(), mViewModel).apply {
                setPromotionGoodsClickListener { goodsId,code,activityId,discountType ->
                    goodsGiftDialog?.dismiss()
                    // Back steps from the promotion sheet now return to this gift dialog, not the
                    // coupon dialog.
                    isFromCouponGoods = false
                    if (mViewModel.isSwitch) {
                        Navigation.toGoodsPromotionPage(goodsId, activityId, discountType, code)
                    } else {
                        requestPromotionGoods(goodsId, code, activityId, discountType)
                    }
                }
            }
            goodsGiftDialog?.setUserGuideClickListener { bean ->
                goodsGiftDialog?.dismiss()
                // The rules sheet opened from here also returns to the gift dialog.
                isFromCouponGoods = false
                showUseGuidDialog(bean)
            }
        }
        goodsGiftDialog?.requestData(
            mViewModel.mCurrGoodsItemInfo?.value?.merchantID.orEmpty(),
            mViewModel.mCurrGoodsItemInfo?.value?.goodsID.orEmpty(),
            mViewModel.mPurchaseTypeSelected?.value?.purchaseModeType ?: "1"
        )
        goodsGiftDialog?.show(supportFragmentManager)
    }

    /**
     * Classifies the sale by a corrected server time. Example: serverTimeSeconds 1000,
     * initLocalTime 5000 and local now 5030 give 1030. With startTime 1100 the result is status 0,
     * counting from 1030 to 1100. With 1000..2000 it is status 1, counting from 1030 to 2000. Past
     * 2000 it is status 2, with both times 2000.
     */
    private fun getActivityStatus(item: GoodsItemInfo?, initLocalTime: Long): CountDownTime {
        //服务器时间
        val serverTime = mViewModel.mGoodsDetailInfo?.value?.serverTimeSeconds ?: 0L
        val startTime = item?.flashSaleStartTimeSeconds ?: 0L
        val endTime = item?.flashSaleEndTimeSeconds ?: 0L
        //本地当前时间
        val localCurrTime = System.currentTimeMillis() / 1000
        //减去初始化时间
        val fixServerTime = if (initLocalTime <= 0) serverTime else (serverTime + localCurrTime - initLocalTime)
        // An initLocalTime of 0 or less means no successful response has been timed, so the raw
        // server time is used; a zero or negative server, start or end time returns the default
        // CountDownTime().
        if (fixServerTime <= 0 || startTime <= 0 || endTime <= 0) return CountDownTime()

        // Both ends count as running: a time equal to startTime or endTime gives status 1.
        return if (fixServerTime < startTime) {
            CountDownTime(0, fixServerTime, startTime)
        } else if (fixServerTime in startTime..endTime) {
            CountDownTime(1, fixServerTime, endTime)
        } else {
            CountDownTime(2, endTime, endTime)
        }
    }

    private fun setCountDownView(countDownTime: CountDownTime) {
        // Each started job is stored in flashSaleCountDown, which viewReset and onDestroy cancel,
        // and it runs in lifecycleScope; statuses other than 0, 1 and 2 change nothing.
        when (countDownTime.status) {
            0 -> {
                // Before the start it counts down to startTime; at zero refreshData reloads the
                // page so the started sale is fetched.
                flashSaleCountDown = CountDownFlow.goodsDetailCountDownCoroutines(countDownTime.startTime, countDownTime.endTime, { time ->
                    if (time == 0L) {
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                        refreshData()
                    } else {
                        val format = time.toTime2()
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = format.toString()
                        findViewById<TextView>(R.id.tvFinish)?.text = "后开始"
                    }
                }, {}, lifecycleScope)
                flashSaleCountDown?.start()
            }
            1 -> {
                // While running it counts down to endTime; at zero the digits are hidden and the
                // ended text is shown in place.
                flashSaleCountDown = CountDownFlow.goodsDetailCountDownCoroutines(countDownTime.startTime, countDownTime.endTime, { time ->
                    if (time == 0L) {
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvFinish)?.text = "已结束"
                    } else {
                        val format = time.toTime2()
                        findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = format.toString()
                        findViewById<TextView>(R.id.tvFinish)?.text = "后结束"
                    }
                }, {}, lifecycleScope)
                flashSaleCountDown?.start()
            }
            2 -> {
                // Already over, so no coroutine is started.
                findViewById<TextView>(R.id.tvFlashSaleCountDown)?.text = "00:00:00"
                findViewById<TextView>(R.id.tvFlashSaleCountDown)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvFinish)?.text = "已结束"
            }
        }
    }

    /**
     * Builds "brand name subname" joined by single spaces, preferring the Chinese brand name over
     * the English one. Empty parts keep their spaces: brand "A", name "B" and no subname give "A B
     * ".
     */
    private fun getGoodsTitle(item: GoodsItemInfo?): String {
        val enBrand = item?.englishBrandName
        val cnBrand = item?.chineseBrandName
        val brandName = if (cnBrand.isNullOrEmpty().not()) cnBrand else if (enBrand.isNullOrEmpty().not()) enBrand else ""

        return "$brandName ${item?.goodsName.orEmpty()} ${item?.goodsSubName.orEmpty()}"
    }

    /**
     * Draws the price block and title for one goods item, then the stock tips. A normal item uses
     * the normal layout. A flash sale or promotion shows the activity bar, starts the countdown,
     * and then sets prices, colours, logo and bar height by the branches below. Prices are
     * compared as floats parsed by toSafeFloat.
     */
    @SuppressLint("SetTextI18n")
    private fun setGoodsInfoView(item: GoodsItemInfo) {
        val price = item.price?.toSafeFloat()
        val buyPrice = item.buyPrice?.toSafeFloat()
        val standardPrice = item.standardPrice?.toSafeFloat()
        // The crossed-out standard price is considered only when both prices parse and the price
        // is lower: price "199" with standardPrice "299" qualifies, and equal prices do not.
        val isShowStandardPrice = price != null && standardPrice != null && price < standardPrice
        // The normal layout is filled for every item, even when the activity branch hides it
        // afterwards.
        setNormalPrice(item, isShowStandardPrice)
        val mGoodsDetailInfo = mViewModel.mGoodsDetailInfo.value
        val isNewBuyPrice = mGoodsDetailInfo?.isNewBuyPrice

        //非闪购 且 非大促
        if (item.isFlashSale != true && item.isPromotion != true) {
            normalLayout?.visibility = View.VISIBLE
            activityLayout?.visibility = View.GONE
        } else {
            activityLayout?.visibility = View.VISIBLE
            //显示预约价格
            if (!TextUtils.isEmpty(item.priceInAdvance)) {
                // These generic advance and buy prices are set first; the flash-sale and promotion
                // branches below may override them.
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
            // the header view and the click listener below use this same object.
            val countDownTime: CountDownTime = getActivityStatus(item!!, initLocalTime)
            //显示活动信息，闪购或者大促
            setCountDownView(countDownTime!!)
            // The advance price row's click listener gets the same countdown object the timer
            // uses.
            activityAdvanceLayout.setOnClickListener(GoodsInfoViewClickListener(activityAdvanceLayout, 800L, countDownTime, this))
            when {
                item?.isFlashSale == true -> { //闪购
                    activityLayout?.setBackgroundColor(ResourceUtils.getResColor(R.color.text_03_333333))
                    normalLayout?.visibility = View.GONE
                    activityAdvanceLayout?.visibility = View.GONE
                    Glide.with(this).load(R.mipmap.home_header_flash_sale_title_white)
                        .into(activityLogo)
                    activityPriceLayout.visibility = View.VISIBLE
                    activityPriceRmb.visibility = View.VISIBLE
                    // In a flash sale the main price is the plain price when isNewBuyPrice is
                    // true, otherwise the buy price when present, else the price with its caption
                    // hidden.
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
                    // The flash-sale standard row needs a standard price, isNewBuyPrice and a
                    // price below the standard price.
                    if (!item?.standardPrice.isNullOrEmpty() && isNewBuyPrice == true && isShowStandardPrice) {
                        activityStandardPriceLayout?.visibility = View.VISIBLE
                        activityStandardPrice?.text = "${item?.standardPrice ?: ""}"
                        activityStandardText?.text = "${item?.standardPriceText ?: ""}"
                    } else {
                        activityStandardPriceLayout?.visibility = View.GONE
                    }
                    // With isNewBuyPrice and a buy price below the price, for example price 200
                    // and buyPrice 180, the buy price row appears in dark text and the standard
                    // row is hidden. Otherwise the row is hidden and, when no standard price
                    // shows, the main caption is blanked.
                    if (isNewBuyPrice == true && !TextUtils.isEmpty(item?.buyPrice)) { //预约中直接显示预约闪购价
                        if (price != null && buyPrice!! < price) {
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
            // A promotion is handled after the flash-sale branch, so when both flags are set the
            // promotion's rows and colours win.
            if (item?.isPromotion == true) {
                activityStandardPriceLayout?.visibility = View.GONE
                val promotionConfig = item?.promotionConfig

                // Status 0 is what getActivityStatus returns while the corrected server time is
                // before startTime; every other status, the default included, takes the else
                // branch.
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
                        // Only when isNewBuyPrice is false does the normal price switch to the buy
                        // price, and its caption is hidden when there is no buy price.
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
                        // Outside status 0 the normal layout is hidden and the activity price
                        // shows the plain price and its caption.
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
                // The theme colour comes from promotionConfig.bg, with "#DB322E" passed as the
                // fallback; the bar, the advance price icons and the advance price text all take
                // it.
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


                activityLayout.layoutParams = layoutParams
                // The full activity name gets a 5.dp top margin only when the price row is GONE;
                // INVISIBLE leaves the margin as it was.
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
                // When a second price row shares the bar, a price of four or more characters
                // shrinks to 15: "1999" gets 15 and "99" keeps 27. When neither row is visible the
                // price is 27.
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
        // Reports time-to-interactive with the goods title; reportTtiCheckLog acts only on its
        // first call, so later goods changes do not report again.
        reportTtiCheckLog(mViewModel.mGoodsDetailInfo.value?.responseHead?.traceId,  tvGoodsName.text.toString())

        if (item.brandNew == true){
            // New goods get the image tag in front of the title.
            addTag()
        }

        // processTips runs last so the bottom buttons' style and listeners match this item's stock
        // state.
        processTips(item)
    }

    /**
     * Puts the new-goods image at position 0 of tvGoodsName, 31 by 15 dp and centred, with 5 dp
     * after it; an exception while adding it is only printed.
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
        // Fills the normal price layout. A missing price hides the price and its currency icon. A
        // buy price turns on the pre-sale row and hides the standard price row even when
        // isShowStandardPrice allowed it.
        if (item.price.isNullOrEmpty()){
            findViewById<AppCompatImageView>(R.id.normalPriceRmb).setVisibility(View.GONE)
            findViewById<AppCompatTextView>(R.id.normalPrice).setVisibility(View.GONE)
        }else{
            findViewById<AppCompatImageView>(R.id.normalPriceRmb).setVisibility(View.VISIBLE)
            findViewById<AppCompatTextView>(R.id.normalPrice).setVisibility(View.VISIBLE)
            findViewById<AppCompatTextView?>(R.id.normalPrice)?.text = item.price
            findViewById<TextView?>(R.id.normalPriceText)?.text = item.priceText
        }
        if (item.standardPrice.isNullOrEmpty() || !isShowStandardPrice) {
            findViewById<RelativeLayout?>(R.id.normalStandardPriceLayout)?.isVisible = false
        } else {
            findViewById<RelativeLayout?>(R.id.normalStandardPriceLayout)?.isVisible = true
            findViewById<TextView?>(R.id.normalStandardPrice)?.text = item.standardPrice.toString()
            findViewById<TextView?>(R.id.normalStandardText)?.text = item.standardPriceText.toString()
        }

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
        // The pre-sale row's click listener is set on every call, whether the row is visible or
        // not.
        normalAdvanceLayout.setOnClickListener(NormalPriceClickListener(normalAdvanceLayout, 800L, this))
    }

    /**
     * Sets the bottom buttons and stock tip for one item. The buttons first go back to the red
     * style and default listeners, because the coming-soon branch greys them and swaps in
     * track-only listeners that would otherwise stay after a colour switch. An item on sale shows
     * the over-limit tip when stock exists but availableStock is 0 or less, hides the tip when
     * other SKUs still have stock, and otherwise shows out of stock; an item not on sale shows
     * coming soon or not on sale.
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

            findViewById<AppCompatTextView>(R.id.tvAddCart).let { it.setOnClickListener(ProcessTipsBottomAddCartClickListener(it, 800L, this)) }

            findViewById<AppCompatTextView>(R.id.tvBuyNow).let { it.setOnClickListener(ProcessTipsBuyNowClickListener(it, 800L, this)) }

            if (item.onSale == true){
                if (item.totalStock > 0){
                    // Example: totalStock 10 with availableStock 0 means stock exists but this
                    // buyer has reached the limit.
                    if (item.availableStock <= 0){
                        //超过限购
                        findViewById<TextView>(R.id.tvNoStock).setText(getString(R.string.over_limit_tips))
                        findViewById<TextView>(R.id.tvNoStock).visibility = View.VISIBLE
                        findViewById<View>(R.id.tipsBg).visibility = View.VISIBLE
                        // The arrow and a tap that opens the rules sheet appear only when limit
                        // rule text exists.
                        if (item.limitStockRule.isNullOrBlank()){
                            // "没有限购规则隐藏查看规则"
                            findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
                        }else{
                            // 有限购规则
                            findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.VISIBLE
                            findViewById<View>(R.id.tipsBg).setOnClickListener {
                                val rulesDialog = RulesDialog(this@GoodsDetailActivity).apply {
                                    titleStr = this@GoodsDetailActivity.getString(R.string.limit_rules)
                                    content = item.limitStockRule
                                    onBackListener = object : OnBackListener {
                                        override fun onBack() {

                                        }
                                    }
                                }
                                DialogHelper.showBottomDialog(
                                    rulesDialog,
                                    maxHeight = (XPopupUtils.getScreenHeight(this@GoodsDetailActivity)
                                            * 0.5f).toInt(),
                                )
                                // A manually set listener reports its click to the Sensors
                                // auto-track helper itself.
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
                // New goods not yet on sale get grey buttons whose taps are only tracked, so
                // nothing can be added or bought.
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
                // Every not-on-sale case shows the tip without the rules arrow.
                findViewById<TextView>(R.id.tvNoStock).visibility = View.VISIBLE
                findViewById<View>(R.id.tipsBg).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.rightArrow).visibility = View.GONE
            }
        }

    /**
     * 商品数据
     */
    private var goodsInfo: GoodsItemInfo? = null

    /**
     * 商品数据数据
     */
    var length = 1


    /**
     * 商品视频首帧加载
     */
    private var coverForVideo: Bitmap? = null
    private var coverForVideoUrl: String? = null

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
     * Shows the coupon row when the item has a points (integral) name or promotions, and hides it
     * otherwise.
     */
    private fun setCouponView(itemInfo: GoodsItemInfo) {
        val couponContainer = findViewById<RelativeLayout>(R.id.couponContainer)
        val tvIntegralInfo = findViewById<AppCompatTextView>(R.id.tvIntegralInfo)
        val discountChip = findViewById<ChipGroup>(R.id.discountChip)
        val discountChipContainer = findViewById<ConstraintLayout>(R.id.discountChipContainer)
        val getCoupon = findViewById<AppCompatTextView>(R.id.getCoupon)

        if (itemInfo.integralInfo?.name.isNullOrEmpty() && itemInfo.hasPromotion != true) {
            couponContainer.visibility = View.GONE
        } else {
            couponContainer.visibility = View.VISIBLE

            if (itemInfo.integralInfo != null && !itemInfo.integralInfo.name.isNullOrEmpty()) {
                tvIntegralInfo.visibility = View.VISIBLE
                tvIntegralInfo.text = itemInfo.integralInfo.name

                // Tapping the points label opens its rule text in the rules sheet with isXClose
                // true.
                tvIntegralInfo.setOnClickListener {
                    showUseGuidDialog(itemInfo.integralInfo.rule.toString(), true)
                }

                val drawable =
                    ContextCompat.getDrawable(this, R.mipmap.icon_arrow_right_red_new)
                // Bounds are set here because setCompoundDrawables uses the drawable's existing
                // bounds; without them the arrow would not be drawn.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

                // isMultiple gives white text on red with a white arrow; otherwise red text on a
                // pale background with a red arrow.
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
                // The chips are cleared first so that drawing another goods does not stack the
                // previous coupons.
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
                // The get-coupon button shows whenever hasPromotion is true, even with no merchant
                // coupons to list.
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
        // Shows the spec text the item supplies with its default applied.
        findViewById<AppCompatTextView>(R.id.tvSelectedSku)?.text =
            itemInfo?.specificationStringWithDefault
    }

    /**
     * 商品描述信息
     */
    private fun setDescView(itemInfo: GoodsItemInfo) {
        // Rebuilds the description rows, one key/value view per desc entry with 6.dp top padding,
        // and shows the refund and points notes prefixed with "*".
        val goodsDescContainer = findViewById<LinearLayoutCompat>(R.id.goodsDescContainer)
        val tvRefundText = findViewById<AppCompatTextView>(R.id.tvRefundText)
        val tvIntegralText = findViewById<AppCompatTextView>(R.id.tvIntegralText)

        if (!itemInfo.desc.isNullOrEmpty()) {
            goodsDescContainer?.visibility = View.VISIBLE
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
                itemViwe?.setPadding(0, 6.dp, 0, 0)
                goodsDescContainer?.addView(itemViwe)
            }
        } else {
            goodsDescContainer?.visibility = View.GONE
        }

        if (!itemInfo.detailRefundText.isNullOrBlank()) {
            tvRefundText.visibility = View.VISIBLE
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
        // Rebuilds the pictures section. Entries containing ".mp4" become inline video players
        // without back or fullscreen buttons, and the rest become images. The section is hidden
        // when the item or its list is missing.
        val showPicLayout = findViewById<ConstraintLayout>(R.id.showPicLayout)
        val goodsPicsContainer = findViewById<LinearLayoutCompat>(R.id.goodsPicsContainer)

        if (itemInfo != null && !itemInfo.showPic.isNullOrEmpty()) {
            showPicLayout.visibility = View.VISIBLE
            if (goodsPicsContainer?.childCount!! > 0) {
                goodsPicsContainer?.removeAllViews()
            }
            itemInfo.showPic.forEach {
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
                    // Each image is downloaded to a file by Glide and then loaded from that path
                    // into its view; onLoadCleared does nothing, so the view keeps the image it
                    // has.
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

                                override fun onLoadCleared(placeholder: Drawable?) {}

                            }
                        )

                    // 点击查看大图
                    imageView?.singleClick { _ ->
                        ImageViewerHelper.showSingleImg(imageView, it)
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
        // Uses brandInfo from the whole detail response, not from the current item, so a colour
        // switch within one response does not change it. The story image opens full screen on tap.
        val brandStoryLayout = findViewById<ConstraintLayout>(R.id.brandStoryLayout)
        val ivBrandStoryName = findViewById<AppCompatTextView>(R.id.ivBrandStoryName)
        val ivBrandStory = findViewById<AppCompatImageView>(R.id.ivBrandStory)

        val data = mViewModel.mGoodsDetailInfo.value
        val brandInfo = data?.brandInfo
        if (!brandInfo?.brandStory.isNullOrEmpty()) {
            brandStoryLayout?.visibility = View.VISIBLE
            ivBrandStoryName?.text = brandInfo?.brandStoreName
            Glide.with(this)
                .load(brandInfo?.brandStory)
                .into(ivBrandStory)

            ivBrandStory?.singleClick {
                ImageViewerHelper.showSingleImg(ivBrandStory, brandInfo!!.brandStory.toString())
            }

            // The store link and the name's click are enabled only when there is a store URL.
            if (!brandInfo?.brandStoreUrl.isNullOrEmpty()) {
                findViewById<Group>(R.id.brandStoryLink).visibility = View.VISIBLE
                ivBrandStoryName.setOnClickListener {
                    onBrandStoryClick(brandInfo, it)
                }
            }
        } else {
            brandStoryLayout?.visibility = View.GONE
        }
    }

    private fun onBrandStoryClick(mBrandInfo: BrandInfo?,view: View){
        // The source parameter starts with "&", so it joins the store URL's existing query, and
        // carries the current Chinese brand name.
        Navigation.toH5("${mBrandInfo?.brandStoreUrl}&source=${mViewModel?.mCurrGoodsItemInfo?.value?.chineseBrandName}",false,"品牌馆")
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }



    /**
     * 显示包装尺寸信息
     */
    private fun setPackageView(it: GoodsItemInfo?) {
        // Shows the package block when a length or a weight is present. Titles carry the units, so
        // unit "cm" gives "体积(cm)", and the subtitle lists length, width and height.
        val volume: Volume? = it?.volume
        val weight: Weight? = it?.weight
        if (!volume?.long.isNullOrBlank() || !weight?.weight.isNullOrBlank()) {
            findViewById<ConstraintLayout>(R.id.packageLayout)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.volumeTitle)?.text ="体积(${volume?.unit})"
            findViewById<AppCompatTextView>(R.id.volumeSubTitle)?.text = "长${volume?.long}宽${volume?.width}高${volume?.height}"

            findViewById<AppCompatTextView>(R.id.weightTitle)?.text = "重量(${weight?.unit})"
            findViewById<AppCompatTextView>(R.id.weightSubTitle)?.text = weight?.weight.toString()

            findViewById<AppCompatTextView>(R.id.packageTip)?.text = volume?.tip
        }else{
            findViewById<ConstraintLayout>(R.id.packageLayout)?.visibility = View.GONE
        }
    }


    /**
     * 商品存在提示文案和购买须知时显示
     */
    private fun setNoticeView(it: GoodsItemInfo?) {
        // The general notice shows when it is not blank. The buy notice starts from a default text
        // and is replaced for three merchant IDs, each when the selected purchase mode matches the
        // one paired with it. The buy-notice layout and its link appear only when the chosen text
        // is non-empty, and the link opens noticeToBuyUrl or an empty address.
        var noticeToBuyForSunrise = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForSunrise
        val noticeToBuyForDirect = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForDirect
        val noticeToBuyForHainan = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForHainan
        val noticeToBuyForBeijing = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyForBeijing
        val noticeToBuyUrl = ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyUrl

        if (!it?.notice.isNullOrBlank()){
            findViewById<ConstraintLayout>(R.id.noticeLayout)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvNotice)?.text = it?.notice
        }
        var noticeToBuy = noticeToBuyForSunrise
        if ( it?.merchantID == "cdfdirect" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "1"){
            noticeToBuy = noticeToBuyForDirect
        }
        if ( it?.merchantID == "cdfhainan" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "1"){
            noticeToBuy = noticeToBuyForHainan
        }
        if ( it?.merchantID == "cdfbeijing" && mViewModel!!.mPurchaseTypeSelected.value?.purchaseModeType == "4"){
            noticeToBuy = noticeToBuyForBeijing
        }
        if (!noticeToBuy.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.noticeToBuyLayout)?.visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvBuyNotice)?.text = noticeToBuy
            findViewById<AppCompatTextView>(R.id.tvTotalBuyNotice)?.singleClick {
                Navigation.toH5(noticeToBuyUrl.orEmpty())
            }
        }
    }
    /**
     * Builds a new specs sheet on each call, wired to the activity's view model with the entry
     * source, and shows it at 80% of the screen height: a 2000 px screen gives 1600 px.
     */
    internal fun gotoSpecsView(mTypeChoose: SpecsPageSourceFrom?) {
        // Named through the activity: inside apply, a bare mViewModel is the sheet's own (still null).
        goodsSkusView = GoodsSpecsView(this).apply {
            setViewModule(mTypeChoose, this@GoodsDetailActivity.mViewModel)
        }
        val popupView = (XPopupUtils.getScreenHeight(this) * 0.8f).toInt()
        DialogHelper.showBottomDialog(goodsSkusView as BottomPopupView,
            popupViewHeight = popupView)

    }
    /**
     * The stored video player follows the activity, pausing here and resuming in onResume.
     */
    override fun onPause() {
        super.onPause()
        goodsPlayer?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        goodsPlayer?.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every GSY player, the inline ones from setShowPicView included, and stops the
        // countdown so it no longer touches views.
        GSYVideoManager.releaseAllVideos()
        flashSaleCountDown?.let {
            it.cancel()
            flashSaleCountDown = null
        }

    }

    override fun onBackPressed() {
        // Clears the player's callbacks before leaving so none of them fire while the page closes.
        goodsPlayer?.setVideoAllCallBack(null)
        super.onBackPressed()
    }
    /**
     * Page name used by the share entry and the time-to-interactive reports.
     */
    override fun getPageName(): String = "product_detail"
    /**
     * A null message shows nothing; otherwise the single button dismisses the dialog and closes
     * the page.
     */
    private fun noSaleTipsDialog(message: String?) {
        message?.also {
            val dialog = CommonDialog(this, it, getString(R.string.known))
            dialog.setNegativeClick {
                dialog.dismiss()
                finish()
            }
            dialog.show()
        }
    }
    /**
     * Any login success reloads the coupon list. A login started from this page ("/deal/detail")
     * also opens order confirmation with the view model's order string and merchant list. One
     * started from the coupon dialog first shows a loading dialog that can be cancelled by
     * touching outside it.
     */
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if (event.eventType == EventType.LOGIN_SUCCESS) {
            if (event.from == "/deal/detail") {
                ARouter.getInstance().build("/deal/orderConfirm")
                    .withBoolean("isFromCart", false)
                    .withString("orderConfirmStr", mViewModel?.orderConfirmStr)
                    .withObject("reqMerchantList", mViewModel?.goodsMerchantList)
                    .navigation()
            } else if (event.from == "coupon_login_from") {
                showDefaultLoading(canceledOnTouchOutside = true)
            }
            mViewModel!!.getCouponList()
        }
    }

    /**
     * Reports page time-to-interactive once. For example, 2500 ms since reportStartTime sends both
     * the trace log and the metric, while 1200 ms sends only the metric.
     */
    private fun reportTtiCheckLog(traceId: String?, scanText: String?) {
        if (hasReport) return
        hasReport = true
        val now = System.currentTimeMillis()
        if ((now - reportStartTime) / 1000.0 >= 2.0) {
            val res = JSONObject()
            res.put("getPageName", getPageName())
            res.put("duration",  now - reportStartTime)
            res.put("traceId", traceId)
            res.put("scanText", scanText)
            ClientReportManger.reportTraceLog("trace_page_tti_check", 2, res.toString())
        }
        ClientReportManger.reportMetricLog(1, "metric_page_tti_product_detail", "{'longValue':${(now - reportStartTime)}}")
    }

    /**
     * Adds this page's fields to the base tracking properties, each passed through emptyToNA:
     * is_putaway is 1 only when mIsOnnSale is true, and is_stockout is 1 when mStock is below 1.
     */
    override fun getTrackProperties(): JSONObject {
        val json = super.getTrackProperties()
        val state = if (mIsOnnSale == true ) 1 else 0
        val outStock = if (mStock < 1) 1 else 0
        json.put("activity_id", mActivityId.toList().emptyToNA())
        json.put("brand_id", mBrandId.emptyToNA())
        json.put("sku_id", leFoxID.emptyToNA())
        json.put("is_putaway", state.emptyToNA())
        json.put("is_stockout", outStock.emptyToNA())
        json.put("relate_sku_id", mRelateSkuIdList.emptyToNA())
        if(brandNew==true){
            json.put("new_product","新品")
        }
        return json
    }
}
