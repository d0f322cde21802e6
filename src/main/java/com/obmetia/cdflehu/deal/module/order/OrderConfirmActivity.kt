/*
 * Drives the order confirmation screen: it turns the routed JSON request into an OrderConfirmReq,
 * asks OrderViewModel to price it, and renders the result into a RecyclerView with an
 * address/customs/purchase-type header and a promotions/gift-card/agreement footer. Startup runs a
 * chain: initData asks for the prepaid card phone number, the observers turn that into a balance
 * lookup, and the balance, or its failure, triggers the first confirmOrder call. Dialog and event
 * callbacks each write a choice into view-model maps or the shared mOrderConfirmReq and then call
 * requestConfirm again. Submitting builds a CreateOrderReq, and onOrderCreated either leaves for
 * payment or moves on to the next purchase type.
 */
package com.obmetia.cdflehu.deal.module.order

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.view.CouponGiftSelectDialog
import com.obmetia.cdflehu.deal.module.order.adapter.OrderMerchantAdapter
import com.obmetia.cdflehu.deal.module.order.adapter.OrderPurchaseTypeAdapter
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderReq
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.bean.PurchaseTypeItem
import com.obmetia.cdflehu.deal.module.order.view.OrderDiscountDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderGiftCardDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderIntegralDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderLimitDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderSubsidyDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.deal.module.order.bean.MerchantInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderLimitGoodsInfo
import com.obmetia.cdflehu.deal.module.order.bean.RecipientInfo
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.base.bean.LogisticsControl
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderResp
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.deal.module.goods.view.OnCallbackListener
import com.obmetia.cdflehu.deal.module.order.bean.IntegralItem
import com.obmetia.cdflehu.deal.module.order.bean.MerchantIntegralEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.lxj.xpopup.util.XPopupUtils
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartListItem
import androidx.constraintlayout.widget.Group
import com.obmetia.cdflehu.deal.module.order.bean.OrderInfo
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.network.report.ClientReportManger
import org.json.JSONObject
import com.lxj.xpopup.XPopup
import com.obmetia.cdflehu.deal.module.order.view.OrderFareHintPopup
import kotlinx.android.synthetic.main.order_confirm_activity.*

/**
 * 确认订单页面
 */
@Route(path = "/deal/orderConfirm")
// 下单页面
@Suppress("DEPRECATION")
class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {

    companion object {
        /**
         * Key of the persistent flag that onOrderCreated sets after the first successful order;
         * initMerchantList and onOrderCreated spell the same key as a literal.
         */
        const val IS_CREATED_ORDER = "is_created_order"
    }

    // JSON of the confirm request, filled by ARouter.inject in initView; initData and
    // requestPurchaseConfirm each parse it into a fresh OrderConfirmReq, and LOGIN_SUCCESS passes
    // it on unchanged to the restarted page.
    @Autowired(name = "orderConfirmStr")
    @JvmField
    var mOrderConfirmStr: String? = null

    @JvmField
    var  isFromCart:Boolean? = false
    // Within this class it is read only when LOGIN_SUCCESS reopens the page, to pass the same
    // merchant list to the new instance.
    @Autowired(name = "reqMerchantList")
    @JvmField
    var mReqMerchantList: List<OrderCartMerchantItem>? = null

    // Holds the last CreateOrderReq that requestCreateOrder sent.
    private var createOrderReq:CreateOrderReq?=null

    /**
     * 商品信息 adapter
     */
    var mMerchantAdapter: OrderMerchantAdapter? = null

    // Real-name customs data, seeded from UserManager in initCustomsView and replaced by
    // CUSTOMS_INFO_CONFIRM; while it is null, clicks on the address block are ignored.
    var mCurrCustomsInfo: CustomsInfo? = null

    // 优惠券弹窗
    var mOrderDiscountDialog: OrderDiscountDialog? = null
    // Replaced each time showCouponGiftSelectDialog runs, so it always holds the latest gift
    // picker.
    var mGiftSelectDialog: CouponGiftSelectDialog? = null
    // 积分弹窗
    private var mOrderIntegralDialog:OrderIntegralDialog? = null
    // These dialog fields are rebuilt on every show call; they only keep the latest instance
    // reachable.
    private var mOrderLimitDialog:OrderLimitDialog? = null
    private var mGiftCardDialog:OrderGiftCardDialog? = null
    private var mOrderSubsidyDialog: OrderSubsidyDialog? = null

    // Within this class it is only read by setFootViewInfo, where it keeps the footer divider
    // visible even without platform promotions.
    var isShowGiftCard: Boolean = false

    // Set by updateMerchantList: true when at least one merchant is restricted for the current
    // address.
    var mIsAddressControl: Boolean = false

    // Detail text of the first restricted merchant found by updateMerchantList; reset to empty on
    // each run of it.
    var mAddressControlInfo: String = ""

    // Invoice being edited on the invoice page; INVOICE_FINISHED reads its merchantID to know
    // which merchant to refresh.
    var currInvoiceInfo: InvoiceEditInfo? = null

    // Set at the start of initView and compared against the time the total price is first shown in
    // reportTtiCheckLog.
    var reportStartTime: Long = 0L

    // Guards reportTtiCheckLog so the TTI logs go out at most once per activity instance.
    var hasReport: Boolean = false

    // Non-null only while the one-second submit countdown from changeConfirmStatus is running;
    // cancelled when the button is enabled again and in onDestroy.
    private var countDownTimer: CountDownTimer? = null

    // Built on first use and then reused by every showErrorDialog call, so only the title and the
    // negative-click action change between errors.
    private val errorDialog by lazy {
        CommonDialog(this, "", "确定").setCanClose(0)
    }

    override fun getLayoutId(): Int = R.layout.order_confirm_activity

    /**
     * 切换 types 的 adapter
     */
    var mOrderPurchaseTypeAdapter:OrderPurchaseTypeAdapter?=null

    // Inflated in initMerchantList; every footer lookup (agreement box, gift card row, platform
    // promotions) goes through this view, so it must be set before setFootViewInfo or the gift
    // card observer run.
    lateinit var mFooterView: View  //list的FooterView

    // Inflated in initHeaderView and added to the adapter only once the first confirm result
    // arrives.
    private lateinit var mHeaderView: View

    // Setup order matters: the header must be inflated before initCustomsView and
    // updateAddressView look views up in it, and the footer before anything writes into it.
    override fun initView() {
        reportStartTime = System.currentTimeMillis()
        // Fills the @Autowired fields from the route extras so mOrderConfirmStr is available when
        // initData parses it.
        ARouter.getInstance().inject(this)
        super.initView()
        findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenter)?.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar)?.findViewById<TextView>(R.id.tvCenter)?.text = "订单确认"
        findViewById<View>(R.id.titleBar)?.findViewById<ImageView>(R.id.imgBack)?.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        initHeaderView()
        initMerchantList()
        //初始化清关
        initCustomsView()
        //初始化地址控制
        updateAddressView()

        // Submitting goes through SubmitClickListener; changeConfirmStatus later toggles the
        // clickable state of this same button.
        findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.let {
            it.setOnClickListener(SubmitClickListener(it, 800L, this))
        }

    }



    private fun initCustomsView() {
        // Keeps mCurrCustomsInfo unchanged when UserManager has no customs data, so the header
        // then shows the empty red prompt.
        UserManager.customsInfo?.let {
            mCurrCustomsInfo = it
        }
        updateCustomsView()
    }

    // Adapter positions are shifted by this count of header views, so list index 2 maps to adapter
    // item 3 in notifyItemChanged.
    val headerLayoutCount = 1 //header 数量

    /**
     * 初始化header
     */
    private fun initHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.order_confirm_list_header, null)
        // The address listener is created once and wrapped, so a tap only reaches it when customs
        // info is already present.
        mHeaderView.findViewById<LinearLayout>(R.id.addressInfoLayout)?.let { addressView ->
            val addressClickListener = AddressClickListener(addressView, 500L, this)
            addressView.setOnClickListener { view ->
                mCurrCustomsInfo?.let {
                    addressClickListener.onClick(view)
                }
            }
        }
        mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)?.let {
            it.setOnClickListener(CustomsClickListener(it, 500L, this))
        }
        val purchaseListView = mHeaderView.findViewById<RecyclerView>(R.id.purchaseList)
        mOrderPurchaseTypeAdapter = OrderPurchaseTypeAdapter(emptyList())
        // Tapping a purchase type either warns that it already has an order or, if it differs from
        // the current one, reprices the page for it; tapping the current type does nothing.
        mOrderPurchaseTypeAdapter?.setOnItemClickListener { adapter, _, position ->
            val currPurchase = mViewModel.mCurrPurchaseType?.value?.purchaseTypeID
            val item = adapter?.getItem(position) as PurchaseTypeItem
            if (item.isCreated) {
                showToast("已下单", this)
                return@setOnItemClickListener
            }
            if (item.purchaseTypeID != currPurchase) {
                requestPurchaseConfirm(item.purchaseTypeID)
            }
        }
        purchaseListView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        purchaseListView?.adapter = mOrderPurchaseTypeAdapter
    }

    // Builds the footer and the merchant adapter; the three lambdas open the merchant coupon, gift
    // and points dialogs and yield null when the merchant or its list is missing.
    private fun initMerchantList() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.order_confirm_list_footer, null)
        // Until an order has been placed once on this device the agreement box starts unchecked;
        // after that it keeps whatever the layout sets.
        val isCreated = KVUtils.getData("is_created_order", false) as Boolean
        if(!isCreated) {
            mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked = false
        }
        mFooterView.findViewById<AppCompatTextView>(R.id.tvRead)?.setOnClickListener {
            onAgreeBoxClick(this, it)
        }
        mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.setOnClickListener {
            onGiftCardClick(this, it)
        }
        mFooterView.findViewById<AppCompatTextView>(R.id.tvTotalNotice)?.setOnClickListener {
            showOrderPriceDetail()// 展示价格明细弹窗
        }
        mMerchantAdapter = OrderMerchantAdapter(
            emptyList(),
            mViewModel,
            {   //更多优惠券
                val merchant = it?.merchantCouponList
                if (merchant!=null && it!=null) {
                    showCouponDiscountDialog(merchant,  it.merchantID, "merchantCoupon")
                } else {
                    null
                }
            },
            {   //礼品
                val list = it?.merchantGiftList
                if (list!=null && it!=null) {
                    showCouponGiftSelectDialog(list,  it.merchantID)
                } else {
                    null
                }
            },
            {   //积分兑换
                val list = it?.merchantIntegralList
                // Picks the first promotion flagged as points so the points dialog can show the
                // current deduction; it may be null.
                var item = it?.orderInfo?.promotionList?.firstOrNull {
                    it.isIntegral == true
                }
                if (list!=null && it!=null) {
                    showMerchantIntegralDialog(list, it.merchantID, item)
                } else {
                    null
                }
            }
        )
        mMerchantAdapter?.addFooterView(mFooterView)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.merchantList)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.merchantList)?.adapter = mMerchantAdapter
        mMerchantAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onReceiptItemClick(this, adapter, view, position)
        }
    }


    // Tapping the agreement text toggles the checkbox; a missing checkbox is read as checked, so
    // the toggle would try to write false.
    private fun onAgreeBoxClick(activity: OrderConfirmActivity,view:View) {
        val check = mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked ?: true
        mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked = !check
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onGiftCardClick(activity: OrderConfirmActivity,view:View) {
        showGiftCardDialog()

        //记录
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onPlatformInfoClick(activity: OrderConfirmActivity,view:View) {
        Navigation.to(this,mViewModel?.mConfirmOrderInfo?.value?.platFormInfoUrl.toString())
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // Only taps on the receipt row react; the merchant's cached invoice edit is reused, so
    // reopening the invoice page keeps earlier input.
    private fun onReceiptItemClick(activity: OrderConfirmActivity,adapter: BaseQuickAdapter<*,*>?,view: View, position: Int) {
        val item = adapter?.getItem(position) as MerchantInfo
        val merchantID = item.merchantID
        if (view.id == R.id.receiptLayout) {
            val invoiceEditInfo = mViewModel?.mMerchantInvoiceMap?.value?.get(merchantID.toString())
            // Without cached invoice data for this merchant, start from the order's own invoice
            currInvoiceInfo = invoiceEditInfo ?: InvoiceEditInfo(
                item.orderInfo?.invoice,
                item.orderInfo?.merchantActualPayment,
                merchantID
            )

            ARouter.getInstance().build("/deal/invoice")
                .withObject("invoiceEditInfo", currInvoiceInfo)
                .navigation()
        }
    }

    // Rebuilds the platform promotions block from mPlatformPromotionList; the block is cleared
    // first, so repeated calls do not stack duplicate rows.
    private fun setFootViewInfo() {
        val promotionList = mViewModel.mPlatformPromotionList.value
        val confirmOrderInfo = mViewModel.mConfirmOrderInfo.value
        val visible = !promotionList.isNullOrEmpty()
        if (visible || isShowGiftCard) {
            mFooterView.findViewById<View>(R.id.viewDiv).visibility = View.VISIBLE
        } else {
            mFooterView.findViewById<View>(R.id.viewDiv).visibility = View.GONE
        }

        if (visible) {
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout).visibility = View.VISIBLE
        } else {
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout).visibility = View.GONE
        }
        mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout)?.removeAllViews()
        // Each promotion gets one row: coupons open the platform coupon dialog, subsidies open the
        // subsidy dialog, and anything else gets a plain row with no click action.
        promotionList?.forEach {
            var view: View? = null
            if (it?.isCoupon == true) {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_info, null)
                val couponRemark = view?.findViewById<TextView>(R.id.couponRemark)
                val couponName = view?.findViewById<TextView>(R.id.couponName)
                val couponAmount = view?.findViewById<TextView>(R.id.couponAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                couponRemark?.text = it?.remark
                couponName?.text = it?.name
                couponAmount?.text = it?.amount
                // Color.parseColor throws on a string it cannot parse, so a non-empty amountColor
                // must be a valid color such as "#C89922".
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    couponAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
                view?.setOnClickListener { v ->
                    val platformCouponList = mViewModel?.mConfirmOrderInfo?.value?.platformCouponList
                    showCouponDiscountDialog(platformCouponList, "", "platformCoupon")
                    //记录
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else if (it?.isSubsidy == true) {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_info, null)
                val couponRemark = view?.findViewById<TextView>(R.id.couponRemark)
                val couponName = view?.findViewById<TextView>(R.id.couponName)
                val couponAmount = view?.findViewById<TextView>(R.id.couponAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                couponRemark?.text = it?.remark
                couponName?.text = it?.name
                couponAmount?.text = it?.amount
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    couponAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
                view?.setOnClickListener { v ->
                    val platFormSubsidy = mViewModel?.mConfirmOrderInfo?.value?.platFormSubsidy
                    showPlatformSubsidyDialog(platFormSubsidy, it)
                    //记录
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_order_confirm_merchant_coupon_normal, null)
                val normalName = view?.findViewById<TextView>(R.id.normalName)
                val normalAmount = view?.findViewById<TextView>(R.id.normalAmount)
                val couponArrow = view?.findViewById<AppCompatImageView>(R.id.couponArrow)
                normalName?.text = it?.name
                normalAmount?.text = it?.amount
                if (it != null && it.amountColor != null && it.amountColor.length > 0) {
                    normalAmount?.setTextColor(Color.parseColor(it.amountColor))
                    couponArrow?.setSvgImageResource(R.drawable.svg_arrow_right_new, it.amountColor)
                }
            }
            mFooterView.findViewById<LinearLayout>(R.id.platformDiscountLayout)?.addView(view)
        }
    }

    // Seeds the view model with the routed request, then starts the gift-card lookup whose
    // observers trigger the first confirmOrder call.
    override fun initData() {
        super.initData()
        closeErrorToast()
        val orderConfirmReq = JsonParseUtils.parseObject(mOrderConfirmStr.toString(), OrderConfirmReq::class.java)
        mViewModel?.mOrderConfirmReq?.setValue(orderConfirmReq)

        showDefaultLoading()

        mViewModel.getPrepaidCardMobileNo()
        mViewModel?.getExternalCredentials("北京跨境用户", "Member")
    }

    fun requestAddressList() {
        val reqMerchantIds = getReqMerchantIds()
        // The Apollo flag isNewAddressList equal to 1 selects the new address list; any other
        // value, or no config, selects the old one.
        val isNewAddressList = ApolloConfigUtils.getApolloConfig(this)?.isNewAddressList == 1
        mViewModel.getDefaultAddress(reqMerchantIds, isNewAddressList)
    }

    // Merchant IDs are taken from the displayed merchant list; a null ID becomes the text "null"
    // through toString.
    fun getReqMerchantIds(): List<String> {
        val resultList: ArrayList<String> = ArrayList()
        mViewModel?.mMerchantList?.value?.forEach { item ->
            resultList.add(item?.merchantID.toString())
        }
        return resultList
    }

    // On the first request the merchant list already in the request is sent after restoring
    // remarks; later requests replace it with mReduceMerchantList, the list rebuilt after gift,
    // coupon or points edits. Without a request in the view model nothing is sent and no loading
    // is shown.
    private fun requestConfirm(isNeedLoading: Boolean = true,isFirstRequest:Boolean=false) {
        val orderConfirmReq = mViewModel?.mOrderConfirmReq?.value
        orderConfirmReq?.let { req ->
            if (!isFirstRequest){
                updateMerchantRemark(mViewModel?.mReduceMerchantList?.value)
                req.merchantList=mViewModel?.mReduceMerchantList?.value
            }else{
                updateMerchantRemark(req.merchantList)
            }
            if (isNeedLoading) {
                showDefaultLoading()
            }
            mViewModel.confirmOrder(req)
        }
    }



    override fun initDataObserver() {
        super.initDataObserver()
        val activity = this
        mViewModel?.apply {
            // Errors are routed by request key: a failed price check shows a dialog that closes
            // the page, a failed submit re-enables the button, and a failed gift-card lookup falls
            // back to confirming without a gift card.
            loadState.observe(this@OrderConfirmActivity) {
                when (it?.urlKey) {
                    "confirmOrder" -> {
                        if (it?.code == StateType.ERROR) {
                            hideDefaultLoading()
                            changeConfirmStatus(true)
                            showErrorDialog(it?.message, true)
                        }
                    }
                    "createOrder" -> {
                        if (it?.code == StateType.ERROR || it?.code == StateType.NETWORK_ERROR) {
                            hideDefaultLoading()
                            changeConfirmStatus(true)

                            // Response head code -10020 opens the AntiFraudDialog; a network error
                            // with any other code only re-enables the button and shows nothing.
                            if (it?.responseHeadCode == -10020) {
                                DialogHelper.showDialog(
                                    AntiFraudDialog(activity).setCallBack(DialogConfirmHandler(activity))
                                )
                            } else if (it?.code == StateType.ERROR) {
                                showToast(it?.message, this@OrderConfirmActivity, 1)
                            }
                        }
                    }
                    "getUserCardBalance", "getPrepaidCardAccount" -> {
                        if (it?.code == StateType.ERROR || it?.code == StateType.NETWORK_ERROR) {
                            requestGiftCardConfirm(false, "")
                        }
                    }
                }
            }


            // An empty phone number means no card lookup is possible, so pricing goes ahead with
            // the gift card off; null values are ignored.
            mGiftCardMobileNo.observe(this@OrderConfirmActivity) {
                if (it != null) {
                    if (it.isNotEmpty()) {
                        getGiftBalanceInfo(it)
                    } else {
                        requestGiftCardConfirm(false, "")
                    }
                }
            }

            mGiftCardBalance.observe(this@OrderConfirmActivity) {
                if (it != null) {
                    requestGiftCardConfirm(it.isUseBalance, it.remainAmount)
                }
            }


            // The header is added on the first confirm result, so the address and customs blocks
            // appear together with the merchants instead of above an empty list.
            mConfirmOrderInfo.observe(this@OrderConfirmActivity) {
                if (mMerchantAdapter?.headerLayout == null) {
                    mMerchantAdapter?.addHeaderView(mHeaderView)
                }
                val modifyList: List<OrderLimitGoodsInfo>? = it?.orderModify
                val showErrStr: String = it.responseHead?.resultMessage ?: ""
                hideDefaultLoading()
                //更新金额显示
                setBottomView()
                if (showErrStr.isNotEmpty()) {
                    showToast(showErrStr, this@OrderConfirmActivity, 1)
                }
                // Items whose availability changed open OrderLimitDialog; its dismiss either
                // reprices or closes the page.
                if (!modifyList.isNullOrEmpty()) {
                    showLimitGoodsDialog(modifyList)
                }
            }

            mMerchantList.observe(this@OrderConfirmActivity) {
                mMerchantAdapter?.setNewData(it)
            }

            // A new address re-applies logistics restrictions to the merchants already shown,
            // which also refreshes the adapter.
            mCurrAddress.observe(this@OrderConfirmActivity) { address ->
                updateAddressView()
                mMerchantList?.value?.let { updateMerchantList(it, address?.logisticsControl) }
            }

            mCreateOrderInfo.observe(this@OrderConfirmActivity) {
                onOrderCreated(activity, it)
            }
            mPlatformPromotionList.observe(this@OrderConfirmActivity) {
                //平台活动

            }
            mGiftCardInfo.observe(this@OrderConfirmActivity) {
                //预付卡支付，更新金额
                onGiftCardInfoChanged(activity, it)
                setBottomView()

            }

            // An empty or null type list shows the default purchase-type label; otherwise the
            // selected type and the header and footer are refreshed.
            mPurchaseTypeList.observe(this@OrderConfirmActivity) {
                if (it.isNullOrEmpty()) {
                    tv_biz_order_type.setText(getString(R.string.biz_default_order_purchase_type))
                } else {
                    getCurrBizOrderTypeViewData(it)
                }
            }

            mCurrPurchaseType.observe(this@OrderConfirmActivity) {
                onPurchaseTypeSelected(activity, it)
            }
        }

    }

    //采购类型确认订单接口
    private fun requestPurchaseConfirm(purchaseTypeID: String?) {
        // Builds a fresh request from the original JSON, swaps in the multi-merchant list and the
        // new purchase type, and turns gift-card payment on with the remaining balance, so each
        // switch starts from the routed request rather than from edits made for another type.
        showDefaultLoading()
        val giftCardAmount = mViewModel?.mGiftCardBalance?.value?.remainAmount
        val confirmReq = JsonParseUtils.parseObject(mOrderConfirmStr.toString(), OrderConfirmReq::class.java)
        val merchantList = mViewModel?.mMultiMerchantList?.value

        updateMerchantRemark(merchantList)

        confirmReq?.merchantList = mViewModel?.mMultiMerchantList?.value
        confirmReq?.purchaseTypeID = purchaseTypeID

        mViewModel?.mGiftCardBalance?.value?.isUseBalance = true

        confirmReq?.isUseGiftCardPay = true
        confirmReq?.userBalance = giftCardAmount

        mViewModel?.mOrderConfirmReq?.value = confirmReq
        mViewModel?.mOrderConfirmReq?.value?.let {
            mViewModel?.confirmOrder(it)
        }
    }

    /**
     * 创建订单
     */
    fun requestCreateOrder(rid: String? = null) {
        // The gift card amount is sent only when gift-card payment is on and the amount is
        // non-empty; otherwise an empty string goes out, for example "50.00" versus "".
        val isUseGiftCardPay = mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay ?: false
        val giftCardInfo: GiftCartInfo? = mViewModel!!.mGiftCardInfo.value
        val giftCardAmount = if (isUseGiftCardPay && (giftCardInfo?.giftCardAmount?.isNotEmpty() == true)) {
            giftCardInfo.giftCardAmount.toString()
        } else {
            ""
        }
        val currAddress: AddressItem? = mViewModel!!.mCurrAddress.value
        // The country is fixed to "中国" and the sixth field is always an empty string; all other
        // recipient fields come from the current address and may be null.
        val recipientInfo = RecipientInfo(
            currAddress?.address,
            currAddress?.aid,
            currAddress?.cityName,
            "中国",
            currAddress?.areaName,
            "",
            currAddress?.linkName,
            currAddress?.phone,
            currAddress?.provinceName
        )
        // Remarks and invoices are written back into the create list right before the request is
        // built.
        updateMerchantRemark(mViewModel!!.mCreateMerchantList.value)
        val orderConfirmReq = mViewModel!!.mOrderConfirmReq.value
        val createOrderBean = CreateOrderReq(
            mViewModel!!.mCreateMerchantList.value,
            orderConfirmReq?.platFormSubsidy ?: emptyList(),
            orderConfirmReq?.platformCouponList ?: emptyList(),
            recipientInfo,
            giftCardAmount,
            UserManager.mobile ?: "",
            UserManager.cdfMemberCode,
            CustomsInfo(
                idCode = mCurrCustomsInfo?.idCode,
                realName = mCurrCustomsInfo?.realName,
                mobileNo = mCurrCustomsInfo?.mobileNo
            ),
            UserManager.memberCode,
            AntiFraudManager.getDeviceId(),
            rid
        )
        this.createOrderReq = createOrderBean
        mViewModel!!.createOrder(createOrderBean, this)
        // Greys out the submit button after sending; for purchase type "4" it also shows a
        // one-second countdown text.
        changeConfirmStatus(false, true)
    }









    /**
     * 订单创建结果处理
     * 使用了礼品卡且礼品卡金额不为空时去礼品卡结算，否则直接 goOrderPay
     * 所有购买方式的订单都创建完成后关闭页面，否则切换到下一个未选中的购买方式
     */
    private fun onOrderCreated(activity: OrderConfirmActivity, resp: CreateOrderResp?) {
        // Only a successful response is acted on; failures are handled by the loadState observer
        // instead.
        activity.hideDefaultLoading()
        if (resp?.responseHead?.isSuccess == true) {
            //订单创建成功
            val isCreatedOrder = KVUtils.getData("is_created_order", false) as Boolean
            if (!isCreatedOrder){
                KVUtils.saveData("is_created_order", true)
            }
           // The current purchase type is marked as ordered before the counts below, so the order
           // just placed is included.
           activity.mViewModel?.updatePurchaseOrderStatusMap(true)
            val isUseGiftCharge =
                activity.mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay == true
            // True when the gift card amount is non-empty; together with gift-card payment it
            // sends the user to the gift card check instead of straight to payment.
            val giftCardAmountIsEmpty = !activity.mViewModel?.mGiftCardInfo?.value?.giftCardAmount.isNullOrEmpty()
            if (isUseGiftCharge && giftCardAmountIsEmpty) {
                //使用了礼品卡，并且礼品卡金额不为空
                activity.goGiftCardCheck(resp)
            } else {
                activity.goOrderPay(resp)
            }
            //订单创建成功后发送通知
            EventBusUtils.notifyEvent(EventType.CREATE_ORDER_SUCCESS, "", "")
            // Holds the purchase types already marked as ordered; if their count matches the
            // number of purchase types the page closes. Example: with two types and one ordered, 1
            // is not 2, so the page moves on.
            val mPurchaseOrderStatusMapNotCreatedOrder =
                activity.mViewModel?.mPurchaseOrderStatusMap?.value?.filter {
                    it.value == true
                }
            val mPurchaseTypeListNotCreatedOrder =
                activity.mViewModel?.mPurchaseTypeList?.value?.filter {
                    it?.isSelected == false
                }
            if (mPurchaseOrderStatusMapNotCreatedOrder?.size == activity.mViewModel?.mPurchaseTypeList?.value?.size){
                //所有都创建完成 则关闭当前页面
                activity.finish()
            }else{
                // Moves to the first type with isSelected false and scrolls back to the top; if
                // every type is selected or the list is null, the page stays as it is.
                if (!mPurchaseTypeListNotCreatedOrder.isNullOrEmpty()){
                    val first = mPurchaseTypeListNotCreatedOrder.first()
                    activity.requestPurchaseConfirm(first?.purchaseTypeID)
                    val merchantList = activity.findViewById<RecyclerView>(R.id.merchantList)
                    merchantList?.scrollToPosition(0)
                }
            }
        }
    }

    private fun onFootViewChanged(
        activity: OrderConfirmActivity,
        list: List<PurchaseTypeItem?>?
    ) {
        activity.setFootViewInfo()
    }


    // With gift-card payment on and an amount present the row is shown and filled; with no amount
    // it is hidden; with an amount but payment off its visibility is left as it was.
    private fun onGiftCardInfoChanged(activity: OrderConfirmActivity, info: GiftCartInfo?) {
        val isConfirmUseGiftCard = activity.mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay == true
        val giftCardAmount = info?.giftCardAmount?.takeIf { it.isNotEmpty() }
        if (isConfirmUseGiftCard && giftCardAmount != null) {
            //使用礼品卡且有礼品卡金额时 显示礼品卡布局
            activity.mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.visibility =
                View.VISIBLE
            activity.changeGiftCard(giftCardAmount)
        } else if (giftCardAmount == null) {
            //没有礼品卡金额时 隐藏礼品卡布局
            activity.mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.visibility =
                View.GONE
        }
    }


    // A null list changes nothing; more than one type shows the switcher with the notice text from
    // the Apollo "order" config and marks each type already ordered; zero or one type hides both.
    private fun onPurchaseListChangedForHeader(
        activity: OrderConfirmActivity,
        list: List<PurchaseTypeItem?>?
    ) {
        val customOrderNoticeView = activity.mHeaderView.findViewById<TextView>(R.id.tvCustomsOrderNotice)
        val purchaseListView = activity.mHeaderView.findViewById<RecyclerView>(R.id.purchaseList)
        if (list != null) {
            if (list.size > 1) {
                //有多个购买方式时 显示切换列表
                purchaseListView?.visibility = View.VISIBLE
                customOrderNoticeView?.visibility = View.VISIBLE
                val apolloConfigBeanResp =
                    ApolloConfigUtils.getApolloConfig(activity)?.order
                customOrderNoticeView?.text = apolloConfigBeanResp
                list.forEach {
                    val isCreatedOrder=  activity.mViewModel?.getPurchaseIdOrderStatus(it?.purchaseTypeID.toString())
                    it?.isCreated = isCreatedOrder == true
                }
                activity.mOrderPurchaseTypeAdapter?.setNewData(list)
            } else {
                purchaseListView?.visibility = View.GONE
                customOrderNoticeView?.visibility = View.GONE
            }
        }
    }

    // Reuses the address cached for this purchase type, or fetches the default one when none is
    // cached; type "4" alone shows the customs block, and a null item leaves it untouched.
    private fun onPurchaseTypeSelected(
        activity: OrderConfirmActivity,
        item: PurchaseTypeItem?
    ) {
        if (activity.mViewModel?.getCurrAddress(item?.purchaseTypeID.toString()) == null) {
            activity.requestAddressList()
        } else {
            activity.mViewModel?.mCurrAddress?.value = activity.mViewModel?.getCurrAddress(item?.purchaseTypeID.toString())
            activity.updateAddressView()
        }
        if (item != null){
            val customsContainerView = activity.mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)
            if (item.purchaseTypeID == "4"){
                customsContainerView?.visibility = View.VISIBLE
            }else{
                customsContainerView?.visibility = View.GONE
            }
        }
    }


    /**
     *
     * 1，根据logisticsControl 列表，依次检查每个商家，是否需要限制
     * 2,如果logisticsControl为空，则不需要限制
     * 3,如果logisticsControl中，商家ID没有在merchantList中，也不需要限制
     */
    fun updateMerchantList(
        merchantList: List<MerchantInfo?>,
        logisticsControl: List<LogisticsControl?>?
    ) {
        // For each merchant the first control entry with the same ID and a non-empty detail is
        // used. Example: merchants A and B with a detail only for B mark B alone as restricted and
        // set mAddressControlInfo to B's detail.
        mAddressControlInfo = ""
        val addressControlMerchantList = arrayListOf<String>()
        merchantList.forEach { info ->
            val findFirst = logisticsControl?.firstOrNull { control ->
                control?.merchantId == info?.merchantID && control?.detail?.isNotEmpty() == true
            }
            if (findFirst != null) {
                val addressDetail = findFirst.detail.toString()
                if (mAddressControlInfo.isEmpty()){
                    mAddressControlInfo = addressDetail
                }
                info?.isAddressControl = true
                info?.addressControlInfo = addressDetail
                addressControlMerchantList.add(findFirst.merchantId.toString())
            } else {
                info?.isAddressControl = false
                info?.addressControlInfo = ""
            }
        }
        // Only the button colors change here, not its clickability: grey when the address limits
        // confirmation, red and white again when no merchant is restricted and the minimum charge
        // is met.
        if (addressControlMerchantList.size > 0) {
            mIsAddressControl = true
            val isLimitOrderConfirm = mViewModel?.mCurrAddress?.value?.isLimitOrderConfirm == true
            if (isLimitOrderConfirm){
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setBackgroundColor(ResourceUtils.getResColor(R.color.bg_02_f5f5f5))
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setTextColor(ResourceUtils.getResColor(R.color.color_777777))
            }
        
        } else {
            mIsAddressControl = false
            val minimumCharge = mViewModel?.mConfirmOrderInfo?.value?.isMinimumCharge == true
            if (minimumCharge){
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_db322e))
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setTextColor(ResourceUtils.getResColor(R.color.bg_01_ffffff))
            }
            
            
        }
        //同时更新 商品列表
        mMerchantAdapter?.setNewData(merchantList)
    }

    // Writes the gift-card choice into the current request and sends it as a first request, so its
    // merchant list is kept and not replaced by mReduceMerchantList.
    private fun requestGiftCardConfirm(isUse: Boolean?, giftCardAmount: String?) {
        mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay=isUse
        mViewModel?.mOrderConfirmReq?.value?.userBalance=giftCardAmount
        requestConfirm(isNeedLoading =false, isFirstRequest = true)
    }










    // Both navigations pass the order ID, the sub-order IDs and getMultiAllCreated, so the next
    // page knows whether purchase types are still waiting for an order.
    private fun goGiftCardCheck(orderConfirmResp: CreateOrderResp?) {
        val giftCardAmount = mViewModel?.mGiftCardInfo?.value?.giftCardAmount
        ARouter.getInstance().build("/deal/giftCardCheck")
            .withString("orderID", orderConfirmResp?.orderID)
            .withString("giftCardAmount", giftCardAmount.toString())
            .withInt("isMultiAllCreated", getMultiAllCreated())
            .withStringArrayList("subOrderID", orderConfirmResp?.subOrderID as java.util.ArrayList<String>?)
            .navigation()
    }

    // 1: all purchase types have created orders, 0: not all, -1: single purchase type
    private fun getMultiAllCreated(): Int {
        // Example: three purchase types with two ordered returns 0, with three ordered returns 1,
        // and a single type returns -1 whatever its status.
        val allSize = mViewModel?.mPurchaseTypeList?.value?.size
        val createdSize = mViewModel?.mPurchaseOrderStatusMap?.value?.filter { it.value == true }?.size
        return if ((allSize
                ?: 0) > 1
        ) {
            if ((createdSize ?: 0) >= allSize!!) {
                1
            } else 0
        } else -1
    }

    private fun goOrderPay(orderConfirmResp: CreateOrderResp?) {
        ARouter.getInstance().build("/deal/orderPay")
            .withBoolean("isJustFinish", false)
            .withInt("isMultiAllCreated", getMultiAllCreated())
            .withString("orderID", orderConfirmResp?.orderID)
            .withStringArrayList("subOrderID", orderConfirmResp?.subOrderID as ArrayList<String>?)
            .navigation()
    }


    // The "不使用礼品卡" option is shown as is in dark grey; any other amount gets a minus sign in gold,
    // so "50.00" becomes "-50.00"; null changes nothing.
    private fun changeGiftCard(giftCardAmount: String?) {
        if (giftCardAmount != null) {
            if (giftCardAmount == "不使用礼品卡") {
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)?.setText(
                    giftCardAmount
                )
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)
                    ?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))

                mFooterView.findViewById<AppCompatImageView>(R.id.giftCardArrow)
                    ?.let { it.setSvgImageResource(R.drawable.svg_arrow_right_new, R.color.text_03_333333) }

            } else {
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)?.setText("-$giftCardAmount")
                mFooterView.findViewById<AppCompatTextView>(R.id.tvGiftCardPrice)
                    ?.setTextColor(ResourceUtils.getResColor(R.color.color_c89922))
                mFooterView.findViewById<AppCompatImageView>(R.id.giftCardArrow)
                    ?.let { it.setSvgImageResource(R.drawable.svg_arrow_right_new, R.color.color_c89922) }


            }
        }
    }

    /**
     * 优惠券 弹窗
     */
    private fun showCouponDiscountDialog(list: List<Coupon>?, merchantID: String?, from: String?) {
        // A new dialog is built per tap; from ("merchantCoupon" or "platformCoupon") is passed to
        // CouponDiscountHandler with the picked coupon.
        mOrderDiscountDialog =
            OrderDiscountDialog(
                this,  list, merchantID, from.toString()
            )

        mOrderDiscountDialog?.show(supportFragmentManager)
        // 优惠券选中/取消 点击回调
        val couponDiscountHandler = CouponDiscountHandler(from.toString(), this)
        mOrderDiscountDialog?.setConfirmClickListener { coupon, selectedMerchantID ->
            couponDiscountHandler(coupon, selectedMerchantID)
        }


    }

    // Confirming gifts updates the gift map, rebuilds mReduceMerchantList and only then reprices,
    // so the request sent carries the new gifts.
    private fun showCouponGiftSelectDialog(list: List<GiftFirstItem>?, merchantID: String?) {
        mGiftSelectDialog = CouponGiftSelectDialog(this, true,  merchantID)
        mGiftSelectDialog?.gifts = list

        mGiftSelectDialog?.listener = object : OnCallbackListener {
            override fun onSure(merchantID: String?, list: List<OrderCartItem>) {
                mViewModel.updateGiftMap(merchantID, list.toMutableList())
                updateMerchantGiftReq()
                requestConfirm()
            }

            override fun onBack() {

            }

        }
        // The height limit works out to the screen height minus 120 pixels, for example 2000 gives
        // 1880.
        val screenHeight = XPopupUtils.getScreenHeight(this).toDouble()
        mGiftSelectDialog?.let { DialogHelper.showBottomDialog(it, maxHeight = (screenHeight * ((screenHeight - 120.0) / screenHeight)).toInt()) }

    }



    private fun showMerchantIntegralDialog(list: List<IntegralItem>?, merchantID: String?, item: PromotionItem?) {
        mOrderIntegralDialog =
            OrderIntegralDialog(this,  list, item)
        mOrderIntegralDialog?.show(supportFragmentManager)
        // A null selection is ignored; a chosen item is stored per merchant and then written into
        // the request by updateMerchantIntegral, which reprices.
        mOrderIntegralDialog?.setConfirmClickListener { integral: IntegralItem? ->
            integral?.let {
                mViewModel.updateIntegralMap(MerchantIntegralEditInfo(it, merchantID))
                updateMerchantIntegral(merchantID);
            }
        }
        mOrderIntegralDialog?.setRuleClickListener { rule: String? ->
            val webDialog = WebDialog(rule ?: "", "使用细则")
            webDialog.show(supportFragmentManager)
        }
    }

    private fun showLimitGoodsDialog(list: List<OrderLimitGoodsInfo>?) {
        mOrderLimitDialog = OrderLimitDialog( this,  list)
        mOrderLimitDialog?.show(supportFragmentManager)
            // On dismiss a positive quantity reprices the remaining items, while zero closes the
            // page because nothing is left to order.
            mOrderLimitDialog?.setOnDismissListener {
                val quantity = mViewModel.mConfirmOrderInfo?.value?.quantity
                if (quantity!! > 0) {
                    requestConfirm()
                } else {
                    finish()
                }
            }
    }



    private fun showPlatformSubsidyDialog(list: List<SubsidyItem>?, promotionItem: PromotionItem?) {
        mOrderSubsidyDialog =
            OrderSubsidyDialog(this, list, promotionItem)
        mOrderSubsidyDialog?.show(supportFragmentManager)
        // A null selection is ignored; a chosen subsidy replaces the request's subsidy list and
        // reprices.
        mOrderSubsidyDialog?.setConfirmClickListener { item: SubsidyItem? ->
            item?.let {
                updatePlatformSubsidy(item)
            }
        }
    }




    // Part of OrderConfirmActivity: gift card dialog handling, error dialog,
    // bottom bar state and the confirm button's enabled/countdown state.

    private fun showGiftCardDialog() {
        // The dialog is given the current gift card info and the list of card options held in the
        // view model.
        mGiftCardDialog = OrderGiftCardDialog(
            this,
            mViewModel?.mGiftCardInfo?.value,
            mViewModel?.mGiftCardDialogList?.value as MutableList<GiftCartListItem>?
        )
        mGiftCardDialog?.show(supportFragmentManager)
        mGiftCardDialog?.apply {
            setConfirmClickListener {
                it?.let { item ->
                    val selected = item.giftCardAmount != "不使用礼品卡"
                    // Only the options whose amount equals the chosen one end up selected;
                    // choosing "不使用礼品卡" turns gift-card payment off in both the balance and the
                    // request before repricing.
                    mViewModel?.mGiftCardDialogList?.value?.forEach { it1 ->
                        it1.isSelected = it1.giftCardAmount == item.giftCardAmount
                    }
                    mViewModel.mGiftCardBalance?.value?.isUseBalance = selected
                    mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay = selected
                    changeGiftCard(item.giftCardAmount)
                    requestConfirm()
                }
            }
        }
    }

    /**
     * 价格明细弹窗：在合计说明处弹出订单全款、运费和各项平台优惠
     */
    private fun showOrderPriceDetail() {
        // Each line is a label and value, with missing values left blank, followed by one line per
        // platform promotion.
        val confirmOrderInfo = mViewModel.mConfirmOrderInfo.value
        val detail = StringBuilder()
        detail.append("订单全款 ").append(confirmOrderInfo?.toTalAmount ?: "")
        detail.append("\n运费 ").append(confirmOrderInfo?.expressFee ?: "")
        confirmOrderInfo?.platformPromotionList?.forEach {
            detail.append("\n").append(it.name ?: "").append(" ").append(it.amount ?: "")
        }
        XPopup.Builder(this)
            .atView(mFooterView.findViewById(R.id.tvTotalNotice))
            .asCustom(OrderFareHintPopup(detail.toString(), this, "价格明细"))
            .show()
    }

    /**
     * 当前购买方式的展示：tv_biz_order_type 显示选中的购买方式名称（没有选中的时候取第一个），
     * header 中的购买方式切换列表和 footer 随之刷新
     */
    private fun getCurrBizOrderTypeViewData(list: List<PurchaseTypeItem>) {
        // The list must be non-empty here, which the mPurchaseTypeList observer ensures; with
        // nothing selected the first type is shown.
        val currItem = list.firstOrNull { it.isSelected == true } ?: list.first()
        tv_biz_order_type.text = currItem.purchaseTypeName ?: getString(R.string.biz_default_order_purchase_type)
        onPurchaseListChangedForHeader(this, list)
        onFootViewChanged(this, list)
    }

    // The dialog is shared, so each call replaces the title and the negative action; with
    // isNeedBack true, closing it also closes the page.
    fun showErrorDialog(message: String?, isNeedBack: Boolean = false) {
        errorDialog?.setTitle_2(message)
            ?.setNegativeClick {
                if (isNeedBack) {
                    finish()
                }
            }
            ?.show()
    }

    private fun setBottomView() {
        val tvOrderMinPrice = findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvOrderMinPrice)
        val bottomLineView = findViewById<View>(R.id.bottomBar)?.findViewById<View>(R.id.bottomLine)

        // Only an explicit false for isMinimumCharge shows the minimum-charge text and disables
        // submit; true or null enables it.
        if (mViewModel?.mConfirmOrderInfo?.value?.isMinimumCharge == false) {
            tvOrderMinPrice?.visibility = View.VISIBLE
            bottomLineView?.visibility = View.GONE
            tvOrderMinPrice?.text = mViewModel?.mConfirmOrderInfo?.value?.minimumChargeText
            changeConfirmStatus(false)
        } else {
            tvOrderMinPrice?.visibility = View.GONE
            bottomLineView?.visibility = View.VISIBLE
            changeConfirmStatus(true)
        }
        if (! mViewModel?.mConfirmOrderInfo?.value?.quantity?.toString().isNullOrEmpty()) {
            findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvQuantity)?.text =
                String.format(
                    ResourceUtils.getString(R.string.order_total),
                    mViewModel?.mConfirmOrderInfo?.value?.quantity
                )
        }
        // The first non-empty total is also the moment the TTI log is sent, with the trace ID and
        // the shown price.
        if (! mViewModel?.mConfirmOrderInfo?.value?.toTalAmount.isNullOrEmpty()) {
            val tvPrice = findViewById<View>(R.id.bottomBar)?.findViewById<TextView>(R.id.tvPrice)
            tvPrice?.text =
                mViewModel?.mConfirmOrderInfo?.value?.toTalAmount.toString()
            reportTtiCheckLog(mViewModel.mConfirmOrderInfo.value?.responseHead?.traceId
                    ?: "", tvPrice?.text.toString())
        }

        if (! mViewModel?.mConfirmOrderInfo?.value?.platFormInfoUrl.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.noticeLayout)?.visibility = View.VISIBLE
        }
    }

    // True enables the button and stops any countdown; anything else, null included, greys it out
    // and makes it unclickable.
    fun changeConfirmStatus(isClickable: Boolean? = false, isNeedCountDown: Boolean = false) {
        if (isClickable == true) {
            countDownTimer?.cancel()
            countDownTimer = null

            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setBackgroundColor(
                    ResourceUtils.getResColor(
                        R.color.color_db322e
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setTextColor(
                    ResourceUtils.getResColor(
                        R.color.bg_01_ffffff
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setClickable(true)
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("提交订单")
        } else {
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setBackgroundColor(
                    ResourceUtils.getResColor(
                        R.color.bg_02_f5f5f5
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                ?.setTextColor(
                    ResourceUtils.getResColor(
                        R.color.color_777777
                    )
                )
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setClickable(false)
            findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("提交订单")
            if (isNeedCountDown && isCustomsType()) {
                findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.setText("正在提交...")
                // For purchase type "4" the text reads "正在提交..." and switches to "正在校验库存..." after
                // one second, until the button is enabled again.
                countDownTimer = object : CountDownTimer(1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)
                            ?.setText("正在校验库存...")
                    }
                }.start()
            }
        }
    }

    fun isCustomsType(): Boolean {
        return (mViewModel.mCurrPurchaseType.value)?.purchaseTypeID == "4"
    }

    /**
     * 订单更新商户备注
     */
    private fun updateRemark() {
        mViewModel?.mOrderConfirmReq?.value?.merchantList?.forEach {
            val key = "${it?.merchantID}_${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
            //备注
            mViewModel?.mMerchantRemarkMap?.value?.run {
                if (contains(key)) {
                    it?.orderInfo?.remark = this[key]
                }
            }
            //发票
            mViewModel?.mMerchantInvoiceMap?.value?.run {
                if (contains(key)) {
                    //更新发票状态
                    it?.orderInfo?.invoice = this[key]?.invoiceInfo
                }
            }
        }
    }

    /**
     * 更新商户备注
     */
    private fun updateMerchantRemark(list: List<OrderCartMerchantItem?>?) {
        //保存商户的备注
        mViewModel?.mMerchantList?.value?.run {
            // Typed remarks, an emptied one too, are saved before the loop below overwrites them.
            // Reversing the order would lose what the user typed.
            forEach {
                if (it?.orderInfo?.remark != null) {
                    mViewModel?.updateRemarkMap(it?.merchantID, it?.orderInfo?.remark)
                }
            }
        }
        //按商户写回备注和发票
        list?.forEach {
            it?.orderInfo?.remark = mViewModel?.getPurchaseIdRemark(it?.merchantID.toString())
            it?.orderInfo?.invoice = mViewModel?.getPurchaseIdInvoice(it?.merchantID.toString())
        }
    }

    /**
     * 更新发票状态
     */
    private fun updateMerchantInvoice(merchantID: String?) {
        // Invoice edits are looked up by the merchant ID string and copied into both the request
        // and the shown merchant, whose row is redrawn at index plus headerLayoutCount.
        val mapMerchantInvoiceKey = merchantID.toString()
        //如果包含的，更新数据
        mViewModel?.mMerchantInvoiceMap?.value?.run {
            if (contains(mapMerchantInvoiceKey)) {
                val value = this[mapMerchantInvoiceKey]
                mViewModel?.mOrderConfirmReq?.value?.merchantList?.forEachIndexed { index, merchantInfo ->
                    if (merchantInfo?.merchantID == merchantID) {
                        mViewModel?.mOrderConfirmReq?.value?.merchantList?.get(
                                index
                        )?.orderInfo?.invoice = value?.invoiceInfo

                    }
                }
                mViewModel?.mMerchantList?.value?.run {
                    forEachIndexed { index, merchantInfo ->
                        if (merchantInfo?.merchantID == merchantID) {
                            merchantInfo?.orderInfo?.invoice = value?.invoiceInfo
                            mMerchantAdapter?.notifyItemChanged(index + headerLayoutCount)
                        }
                    }
                }


            }
        }

    }

    /**
     * 更新地址内容
     */
    fun updateAddressView() {
        val useImg = mHeaderView.findViewById<AppCompatImageView>(R.id.useImg)

        val addressInfoContainer =
                mHeaderView.findViewById<ConstraintLayout>(R.id.addressInfoContainer)

        val addressInfo = mHeaderView.findViewById<TextView>(R.id.addressInfo)
        val addressGroup = mHeaderView.findViewById<Group>(R.id.addressGroup)
        val address = mHeaderView.findViewById<TextView>(R.id.address)
        val tvName = mHeaderView.findViewById<TextView>(R.id.tvName)
        val tvPhone = mHeaderView.findViewById<TextView>(R.id.tvPhone)
        val tvAddressDetail = mHeaderView.findViewById<TextView>(R.id.tvAddressDetail)
        val ivAddressSelect = mHeaderView.findViewById<AppCompatImageView>(R.id.ivAddressSelect)
        // With no address the block turns into a red prompt; otherwise name, phone and a
        // comma-joined address are shown, for example "Province,City,Area,Street", where a null
        // part prints as the text "null".
        val currAddress = mViewModel?.mCurrAddress?.value
        val selectAddress = mViewModel?.mCurrAddress?.value
        if (selectAddress == null) {  //没有地址的时候
            address?.visibility = View.VISIBLE
            addressInfo?.setTextColor(ResourceUtils.getResColor(R.color.color_db322e))
            addressGroup?.visibility = View.GONE
            useImg?.let {
                it.setSvgImageResource(
                        R.drawable.svg_order_user_info,
                        R.color.color_db322e
                )
            }
            ivAddressSelect?.let {
                it.setSvgImageResource(
                        R.drawable.svg_arrow_right_new,
                        R.color.color_db322e
                )
            }


            addressInfoContainer?.setBackgroundColor(
                    ResourceUtils.getResColor(R.color.color_fff6f6)
            )

        } else {    //有地址的时候
            useImg?.let {
                it.setSvgImageResource(
                        R.drawable.svg_order_user_info,
                        R.color.text_03_333333
                )
            }
            ivAddressSelect?.let {
                it.setSvgImageResource(
                        R.drawable.svg_arrow_right_new,
                        R.color.text_03_333333
                )
            }


            addressInfoContainer?.setBackgroundColor(
                    ResourceUtils.getResColor(R.color.color_f9f9f9)
            )

            addressInfo?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            address?.visibility = View.GONE
            addressGroup?.visibility = View.VISIBLE
            tvName?.text = "${currAddress?.linkName}"
            tvPhone?.text = "${currAddress?.phone}"
            tvAddressDetail?.text =
                    "${currAddress?.provinceName},${currAddress?.cityName},${currAddress?.areaName},${currAddress?.address}"
        }
    }

    // Order confirmation screen: customs declaration header, merchant lists and
    // coupon selections.



    private fun updateCustomsView() {
        val customsImg = mHeaderView.findViewById<AppCompatImageView>(R.id.customsImg)
        val customsContainer = mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)
        val customsInfo = mHeaderView.findViewById<TextView>(R.id.customsInfo)
        val customs = mHeaderView.findViewById<Group>(R.id.customsGroup)
        val customsTotalInfo = mHeaderView.findViewById<TextView>(R.id.customs)
        val tvCustomsName = mHeaderView.findViewById<TextView>(R.id.tvCustomsName)
        val tvCustomsPhone = mHeaderView.findViewById<TextView>(R.id.tvCustomsPhone)
        val tvCardId = mHeaderView.findViewById<TextView>(R.id.tvCardId)
        val ivCustomsSelect = mHeaderView.findViewById<AppCompatImageView>(R.id.ivCustomsSelect)

        // Mirrors updateAddressView: null customs info gives the red prompt, otherwise the name,
        // phone and ID number are shown in dark grey.
        if (mCurrCustomsInfo == null) {
            customsTotalInfo?.visibility = View.VISIBLE
            customs?.visibility = View.GONE
            customsInfo?.setTextColor(ResourceUtils.getResColor(R.color.color_db322e))
            customsImg?.setSvgImageResource(
                R.drawable.svg_order_customs,
                R.color.color_db322e
            )
            ivCustomsSelect?.setImageDrawable(
                ResourceUtils.getDrawable(R.mipmap.icon_arrow_right_red_new)
            )
            customsContainer?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_fff6f6))
        } else {
            customsImg?.setSvgImageResource(R.drawable.svg_order_customs, R.color.text_03_333333)
            ivCustomsSelect?.setImageDrawable(
                ResourceUtils.getDrawable(R.mipmap.icon_arrow_right_black_new)
            )
            customsContainer?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_f9f9f9))
            customsInfo?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            customsTotalInfo?.visibility = View.GONE
            customs?.visibility = View.VISIBLE
            tvCustomsName?.text = mCurrCustomsInfo?.realName
            tvCustomsPhone?.text = mCurrCustomsInfo?.mobileNo
            tvCardId?.text = mCurrCustomsInfo?.idCode
        }
    }

    // Only merchants with gifts stored under "merchantID_purchaseTypeID" are rebuilt: their
    // reduced items get the chosen gifts appended, taking the purchase type of the merchant's
    // first item, plus the points and coupons already in the request.
    private fun updateMerchantGiftReq() {
        val orderCartMerchantList =
            ArrayList<OrderCartMerchantItem>()
        val giftListList = mViewModel?.mMerchantList?.value
        giftListList?.forEachIndexed { _, orderCartMerchant ->
            val merchantID = orderCartMerchant.merchantID
            val token = "${merchantID}_${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
            val giftMap = mViewModel?.mMerchantGiftMap?.value
            if (giftMap?.containsKey(token) == true) {
                val giftList: List<OrderCartItem>? = giftMap[token]
                val integralList =
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.firstOrNull { it?.merchantID == merchantID }?.merchantIntegralList
                        ?: emptyList()
                val couponList =
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.firstOrNull { it?.merchantID == merchantID }?.merchantCouponList
                        ?: emptyList()
                //子商家购物车列表
                val reduceItemList = mViewModel?.reduceItemList(orderCartMerchant.itemList)
                val orderInfo: OrderInfo?
                val orderCartMerchantItem: OrderCartMerchantItem
                if (orderCartMerchant.merchantID == merchantID) {
                    val orderCartItemList = ArrayList<OrderCartItem>()
                    reduceItemList?.forEach { orderCartItem ->
                        orderCartItemList.add(orderCartItem)
                    }
                    val purchaseType = orderCartMerchant.itemList?.first()?.purchaseType
                    giftList?.forEach { orderCartItem ->
                        orderCartItem?.purchaseType = purchaseType
                        orderCartItemList.add(orderCartItem)
                    }
                    orderInfo = orderCartMerchant.orderInfo
                    orderCartMerchantItem = OrderCartMerchantItem(
                        orderCartItemList, couponList, emptyList(),
                        orderCartMerchant.merchantID, orderInfo, integralList
                    )


                } else {
                    orderInfo = orderCartMerchant.orderInfo
                    orderCartMerchantItem =
                        OrderCartMerchantItem(
                            reduceItemList,
                            couponList, emptyList(),
                            orderCartMerchant.merchantID, orderInfo, integralList
                        )
                }
                orderCartMerchantList.add(orderCartMerchantItem)
            }
        }

        //将商家列表过滤成  组合赠品列表需下单的字段
        mViewModel?.mPurchaseTypeList?.value?.let {
            // The rebuilt merchants are passed with the purchase type list to reduceMerchantList,
            // and the result becomes the list requestConfirm sends on later calls.
            val sortMerchantList = mViewModel?.reduceMerchantList(
                it,
                orderCartMerchantList
            )
            mViewModel?.mReduceMerchantList?.value = sortMerchantList
        }
    }


    //监听商家,更换优惠券
    fun updateMerchantCoupon(merchantID: String?, isUnused: Boolean?) {
        // The token has the form "merchantID_purchaseTypeID", for example "1001_4", matching the
        // keys used for gifts and points.
        val token =
            "$merchantID${"_"}${mViewModel?.mCurrPurchaseType?.value?.purchaseTypeID}"
        if (mViewModel?.mMerchantCouponMap?.value?.containsKey(token) == true) {
            val coupon: Coupon? = mViewModel?.mMerchantCouponMap?.value?.get(token)
            mViewModel?.mMerchantList?.value?.forEachIndexed { index, orderCartMerchant ->
                if (orderCartMerchant.merchantID == merchantID) {
                    val coupons: List<Coupon>? =
                        orderCartMerchant.merchantCouponList
                    val selectCoupon = coupons?.firstOrNull { coupon?.couponID == it.couponID }
                    selectCoupon?.isSelected = true
                    // The request's merchant list is indexed with the same position as the
                    // displayed list, so both must keep merchants in the same order.
                    mViewModel?.mOrderConfirmReq?.value?.merchantList?.get(index)?.merchantCouponList =
                        listOfNotNull(selectCoupon)
                }
            }
        }

        // A selected platform coupon other than ID "-1" asks resetPlatformCoupon to show the
        // switching toast.
        val isPlatformCouponSelected =
            mViewModel?.mConfirmOrderInfo?.value?.platformCouponList?.firstOrNull { it.isSelected && it.couponID != "-1" } != null
        resetPlatformCoupon(
            isNeedShowTips = isPlatformCouponSelected,
            isUnused = isUnused
        )
        requestConfirm()
    }




    // 重置商户优惠券为不使用
    private fun resetMerchantCoupon(isNeedShowTips: Boolean, isUnused: Boolean?) {
        // Returns early when isUnused is not false and some merchant coupon is already selected;
        // the reset only runs when isUnused is false or nothing is selected.
        val isSelectedMerchantCoupon = mViewModel.mMerchantList.value?.any { it.merchantCouponList?.any { it.isSelected } == true } == true
        if (isUnused != false && isSelectedMerchantCoupon) {
            return
        }

        // 提示只弹一次
        var isTipsShown = false
        // Every merchant that offers coupon ID "-1" gets it selected and written into the request;
        // the toast is shown at most once per call.
        mViewModel.mMerchantList.value?.forEachIndexed { index, merchantInfo ->
            val item = merchantInfo.merchantCouponList?.find { it.couponID == "-1" }
            if (item != null) {
                item.isSelected = true
                val merchant = mViewModel.mOrderConfirmReq.value?.merchantList?.get(index)
                merchant?.merchantCouponList = listOfNotNull(item)

                if (isNeedShowTips && !isTipsShown) {
                    showToast("订单只可使用一张优惠券，已为您切换为平台优惠券", this, 1)
                }
                isTipsShown = true
            }
        }
    }

    // 积分切换
    private fun updateMerchantIntegral(merchantID: String?) {
        // Finds the stored points choice for this merchant and purchase type, marks the matching
        // item selected and sends it as the only points item for that merchant.
        val key = "${merchantID}_${mViewModel.mCurrPurchaseType.value?.purchaseTypeID}"
        val map = mViewModel.mMerchantIntegralMap.value
        if (map?.contains(key) == true) {
            val integralItem = map[key]
            mViewModel.mMerchantList.value?.apply {
                forEachIndexed { index, merchantInfo ->
                    if (merchantInfo.merchantID == merchantID) {
                        val item = merchantInfo.merchantIntegralList?.find { it.integralID == integralItem?.integralID }
                        item?.isSelected = true
                        val merchant = mViewModel.mOrderConfirmReq.value?.merchantList?.get(index)
                        merchant?.merchantIntegralList = listOfNotNull(item)
                    }
                }
            }
        }

        requestConfirm()


    }

    // 平台优惠券切换，重置商户优惠券
    fun updatePlatformCoupon(coupon: Coupon?, isUnused: Boolean?) {
        // The chosen coupon is looked up by ID in the confirm result and becomes the request's
        // only platform coupon; an unknown ID leaves an empty list.
        val item = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.find { it.couponID == coupon?.couponID }
        item?.isSelected = true
        mViewModel.mOrderConfirmReq.value?.platformCouponList = listOfNotNull(item)

        var isNeedShowTips = false
        mViewModel.mMerchantList.value?.forEach {
            val merchantCoupon = it.merchantCouponList?.filter { it.isSelected && it.couponID != "-1" }
            isNeedShowTips = !merchantCoupon.isNullOrEmpty()
        }

        resetMerchantCoupon(isNeedShowTips, isUnused)

        requestConfirm()
    }

    private fun resetPlatformCoupon(isNeedShowTips: Boolean?, isUnused: Boolean?) {
        // Same guard as resetMerchantCoupon: the platform coupon is only reset to ID "-1" when
        // isUnused is false or no platform coupon is selected.
        val isSelected = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.any { it.isSelected } == true
        if (isUnused != false && isSelected) {
            return
        }

        val item = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.find { it.couponID == "-1" }
        if (item != null) {
            item.isSelected = true
            mViewModel.mOrderConfirmReq.value?.platformCouponList = listOfNotNull(item)

            if (isNeedShowTips == true) {
                showToast("订单只可使用一张优惠券，已为您切换为商户优惠券", this, 1)
            }
        }


    }

    private fun updatePlatformSubsidy(item: SubsidyItem?) {
        // Subsidies are matched by name, so two subsidies with the same name resolve to the first
        // one.
        val subsidy = mViewModel.mConfirmOrderInfo.value?.platFormSubsidy?.find { it?.subsidyName == item?.subsidyName }
        subsidy?.isSelected = true
        mViewModel.mOrderConfirmReq.value?.platFormSubsidy = listOfNotNull(subsidy)
        requestConfirm()
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            // The chosen address becomes current and is cached for the current purchase type,
            // which onPurchaseTypeSelected later reuses.
            EventType.SELECTED_ADDRESS_SUCCESS -> {
                (event.obj as AddressItem).apply {
                    mViewModel.mCurrAddress.value = this
                    mViewModel.updatePurchaseAddressMap(this)
                }

                updateAddressView()
            }

            EventType.ADD_ADDRESS_SUCCESS -> {
                requestAddressList()
            }

            // The invoice map is updated first, so updateMerchantInvoice finds the new entry for
            // the merchant stored in currInvoiceInfo.
            EventType.INVOICE_FINISHED -> {
                mViewModel.updateInvoiceMap(event.obj as InvoiceEditInfo)
                updateMerchantInvoice(currInvoiceInfo?.merchantID)
            }

            EventType.CUSTOMS_INFO_CONFIRM -> {
                mCurrCustomsInfo = event.obj as CustomsInfo
                updateCustomsView()
            }

            // Submits the order again without a rid as soon as the binding succeeds.
            EventType.CDF_BEIJING_BIND_SUCCESS -> {
                showDefaultLoading()
                requestCreateOrder()
            }

            // The page reopens itself with no transition and the same routing extras, so pricing
            // restarts for the logged-in user.
            EventType.LOGIN_SUCCESS -> {
                finish()
                overridePendingTransition(0, 0)
                ARouter.getInstance().build("/deal/orderConfirm")
                    .withTransition(0, 0).withBoolean("isFromCart", false)
                    .withString("orderConfirmStr", mOrderConfirmStr)
                    .withObject("reqMerchantList", mReqMerchantList)
                    .navigation()
            }

            EventType.LOGIN_FAIL -> {
                finish()
            }
            else -> {}
        }

    }

    override fun getPageName(): String = "order_confirm"


    // Synchronized with hasReport so only the first call logs; the trace log goes out only when
    // the time is at least two seconds, the metric always. Example: 2500 ms gives 2.5, so both are
    // sent.
    private fun reportTtiCheckLog(traceId: String?, scanText: String?) {
        synchronized(this){
            if (hasReport) return
            hasReport = true
            val endTime = System.currentTimeMillis()
            // 页面 tti 超过 2 秒时上报追踪日志
            val isTtiOverTwoSeconds = (endTime - reportStartTime) / 1000.0 >= 2.0
            if(isTtiOverTwoSeconds){
                val traceValueJson = JSONObject()
                traceValueJson.put("getPageName",getPageName())
                traceValueJson.put("duration",endTime - reportStartTime)
                traceValueJson.put("traceId",traceId)
                traceValueJson.put("scanText",scanText)
                ClientReportManger.reportTraceLog(traceName = "trace_page_tti_check", logType = 2, log = traceValueJson.toString())
            }

            //性能监控：上报页面的tti时间
            val traceValue = "{'longValue':" + (endTime - reportStartTime) + "}"
            ClientReportManger.reportMetricLog(metricType = 1, traceName = "metric_page_tti_order_confirm", log = traceValue)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops a pending countdown so its onFinish cannot write to the button after the page is
        // gone.
        countDownTimer?.cancel()
    }

}
