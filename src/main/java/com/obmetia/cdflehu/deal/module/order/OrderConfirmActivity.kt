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

@Suppress("DEPRECATION")
class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {

    companion object {
        const val IS_CREATED_ORDER = "is_created_order"
    }

    lateinit var  mOrderConfirmStr:String

    @JvmField
    var  isFromCart:Boolean? = false
    @JvmField
    var mReqMerchantList:List<OrderCartMerchantItem>? = null

    private var createOrderReq:CreateOrderReq?=null

    var mMerchantAdapter: OrderMerchantAdapter? = null

    var mCurrCustomsInfo: CustomsInfo? = null

    var mOrderDiscountDialog: OrderDiscountDialog? = null
    var mGiftSelectDialog: CouponGiftSelectDialog? = null
    private var mOrderIntegralDialog:OrderIntegralDialog? = null
    private var mOrderLimitDialog:OrderLimitDialog? = null
    private var mGiftCardDialog:OrderGiftCardDialog? = null
    private var mOrderSubsidyDialog: OrderSubsidyDialog? = null

    var isShowGiftCard: Boolean = false

    var mIsAddressControl: Boolean = false

    var mAddressControlInfo: String = ""

    var currInvoiceInfo: InvoiceEditInfo? = null

    var reportStartTime: Long = 0L

    var hasReport: Boolean = false

    private var countDownTimer: CountDownTimer? = null

    private val errorDialog by lazy {
        CommonDialog(this, "", "确定").setCanClose(0)
    }

    override fun getLayoutId(): Int = R.layout.order_confirm_activity

    var mOrderPurchaseTypeAdapter:OrderPurchaseTypeAdapter?=null

    private lateinit var mFooterView: View  //list的FooterView

    private lateinit var mHeaderView: View

    override fun initView() {
        // Taken first so the reported duration includes injection and all view setup below.
        reportStartTime = System.currentTimeMillis()
        // ARouter injects before super.initView() so that isFromCart and mReqMerchantList already
        // hold the route extras when base setup runs. Its injector writes fields directly, hence
        // @JvmField.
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

        findViewById<View>(R.id.bottomBar)?.findViewById<AppCompatTextView>(R.id.tvBuyNow)?.singleClick {
            mViewModel.clickPlaceOrderButton()
        }

    }



    private fun initCustomsView() {
        // A null from UserManager keeps the previous mCurrCustomsInfo rather than clearing it; the
        // view is refreshed either way.
        UserManager.getCustomsInfo()?.let {
            mCurrCustomsInfo = it
        }
        updateCustomsView()
    }

    val headerLayoutCount = 1 //header 数量

    /**
     * 初始化header
     */
    private fun initHeaderView() {
        // Inflated with no parent, so the root's layout params are not applied from a container.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.order_confirm_list_header, null)
        mHeaderView.findViewById<LinearLayout>(R.id.addressInfoLayout)?.singleClick(500L) {
            // Address taps are ignored until customs info exists, because the address flow follows
            // from the customs choice.
            mCurrCustomsInfo?.let {
                mViewModel.clickAddressView(mAddressControlInfo)
            }
        }
        mHeaderView.findViewById<ConstraintLayout>(R.id.customsContainer)?.singleClick(500L) {
            mViewModel.selectUserCustomsInfo()
        }
        val purchaseListView = mHeaderView.findViewById<RecyclerView>(R.id.purchaseList)
        mOrderPurchaseTypeAdapter = OrderPurchaseTypeAdapter(emptyList())
        mOrderPurchaseTypeAdapter?.setOnItemClickListener { adapter, _, position ->
            val currPurchase = mViewModel.mCurrPurchaseType?.value?.purchaseTypeID
            // Items are PurchaseTypeItem; a purchase type that already has an order only shows a
            // toast, and tapping the current type does not re-request.
            val item = adapter?.getItem(position) as PurchaseTypeItem
            if (item.isCreated) {
                showToast("已下单", this)
                return@setOnItemClickListener
            }
            if (item.purchaseTypeID != currPurchase) {
                requestPurchaseConfirm(item.purchaseTypeID)
            }
        }
        // Purchase types scroll horizontally inside the header, separate from the vertical
        // merchant list.
        purchaseListView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        purchaseListView?.adapter = mOrderPurchaseTypeAdapter
    }

    private fun initMerchantList() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.order_confirm_list_footer, null)
        // Same key as IS_CREATED_ORDER. The agreement box is cleared only when no order has been
        // created yet; otherwise it keeps its layout state.
        val isCreated = KVUtils.getData("is_created_order", false) as Boolean
        if(!isCreated) {
            mFooterView.findViewById<CheckBox>(R.id.checkAgree)?.isChecked = false
        }
        mFooterView.findViewById<AppCompatTextView>(R.id.tvRead)?.setOnClickListener {
            mViewModel.checkProtocol(it)
        }
        mFooterView.findViewById<RelativeLayout>(R.id.giftCardLayout)?.setOnClickListener {
            showGiftCardList()
        }
        mFooterView.findViewById<AppCompatTextView>(R.id.tvTotalNotice)?.setOnClickListener {
            showOrderPriceDetail()// 展示价格明细弹窗
        }
        mMerchantAdapter = OrderMerchantAdapter(
            emptyList(),
            mViewModel,
            {   //更多优惠券
                // Each callback opens its dialog only when both the merchant row and its list are
                // present, and yields null otherwise.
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
                // May be null when no promotion has isIntegral == true; it is still passed on so
                // the dialog can open with no current selection.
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
        // The footer is attached before the adapter is set on the list, so the first layout
        // already includes it.
        mMerchantAdapter?.addFooterView(mFooterView)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.merchantList)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.merchantList)?.adapter = mMerchantAdapter
        mMerchantAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.deleteImg) {
                // The delete icon reuses the check handler with false for that merchant row.
                mViewModel.clickCheckBtn(adapter.getItem(position) as OrderCartMerchantItem, false)
            }
        }
    }

}
