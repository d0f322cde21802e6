/*
 * Shows the shopping cart as a sectioned list with pull-to-refresh, a bottom bar (select-all,
 * total price, discount detail, checkout) and a sticky gift strip over the list. Adapter callbacks
 * send selection, quantity, delete and gift choices to CartViewModel, and each change ends in
 * getCartList. The LiveData results then rebind the list and bottom bar through the observers set
 * up in initDataObserver. GoodsViewModel feeds the specs panel and promotion goods, and the
 * coupon, gift, promotion and rules bottom dialogs hand control to each other through the shared
 * type field. Login changes, hidden state and event-bus messages decide when the cart reloads and
 * when selection and totals reset.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.base.widget.view.PriceView
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.AddCartHistoryManager
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.cart.adapter.CartListAdapter
import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.bean.CartAdapterItemType
import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.cart.bean.CartListResp
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.bean.Merchant
import com.obmetia.cdflehu.deal.module.cart.bean.NewCoupon
import com.obmetia.cdflehu.deal.module.cart.bean.SelectedGiftBean
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.cart.view.CartCouponDialog
import com.obmetia.cdflehu.deal.module.cart.view.CartCouponUseListener
import com.obmetia.cdflehu.deal.module.cart.view.GiftItemView
import com.obmetia.cdflehu.deal.module.cart.vm.CartViewModel
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.CallbackListener
import com.obmetia.cdflehu.deal.module.goods.view.CouponGiftSelectDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsGiftDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsSpecsView
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.obmetia.cdflehu.deal.module.goods.view.OnCallbackListener
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsDialog
import com.obmetia.cdflehu.deal.module.goods.view.RulesDialog
import com.obmetia.cdflehu.deal.module.goods.view.SpecsPageSourceFrom
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.obmetia.cdflehu.deal.module.view.CartDiscountInfoView
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cart screen built on BaseVMFragment, so mViewModel is the CartViewModel. GoodsViewModel is
 * created lazily alongside it for specs and promotion data.
 */
class CartFragment : BaseVMFragment<CartViewModel>() {
    /**
     * Callback handed to showDeleteDialog; onDelete runs only when the user confirms the removal
     * dialog.
     */
    interface DeleteListener {
        fun onDelete()
    }

    companion object {
        /**
         * Builds the fragment with its two arguments in a Bundle. The keys "isShowBackImg" and
         * "from" must match the ones read back in onCreateView.
         */
        fun newInstance(
            isShowBackImg: Boolean,
            from: String?
        ): CartFragment {
            val fragment = CartFragment()
            val args = Bundle()
            args.apply {
                putBoolean("isShowBackImg", isShowBackImg)
                putString("from", from)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.cart_fragment
    /**
     * Read from arguments in onCreateView. When true, initView shows the back image, which
     * finishes the hosting activity.
     */
    var isShowBackImg: Boolean? = null
    /**
     * Holds the last gift-selection dialog so its listener stays reachable. It is replaced each
     * time showSelectGiftDialog runs.
     */
    var mGiftSelectDialog: CouponGiftSelectDialog? = null
    /**
     * Specs panel created in showSpecsDialog. A successful cart update dismisses it in the
     * mUpdateState observer.
     */
    private var goodsSkusView: GoodsSpecsView? = null
    /**
     * Local copy of the select-all state. It is toggled by selectedAll, recomputed from the view
     * model after each list result, and cleared by reset.
     */
    private var isSelectedAll: Boolean = false
    private var mListAdapter: CartListAdapter? = null
    /**
     * Last request passed to openSpecsPanelProcess. It is kept while GoodsViewModel loads goods
     * detail for the specs panel.
     */
    private var mUpdateCartReq: UpdateCartReq? = null
    /**
     * Set by pull-down refresh and by login or order events. loadData passes it to getCartList as
     * isClearSelected, then sets it back to false, so only the next load uses it.
     */
    private var isRefresh: Boolean = false
    private var checkBoxImg: AppCompatImageView? = null
    var goodsGiftDialog: GoodsGiftDialog? = null

    var promotionDialog: PromotionGoodsDialog? = null
    private var tvArrowDown: AppCompatImageView? = null
    var couponDialog: CartCouponDialog? = null
    /**
     * Title of the last promotion request, set in requestPromotionGoods.
     */
    var couponTitle: String = ""
    /**
     * Sale type and goods id from the last promotion request. They are read when the
     * mPromotionGoods observer builds a new PromotionGoodsDialog.
     */
    var giftSaleType: String? = null
    var giftGoodsId: String? = null
    /**
     * Makes sure the coupon-entrance exposure event is tracked at most once per fragment instance.
     */
    var hasCartCouponReport = false
    /**
     * When true, the next cart list result starts one more silent loadData and clears the flag, so
     * the extra load happens only once.
     */
    var needRepeatLoad: Boolean = false
    /**
     * Scoped to this fragment through ViewModelProvider(this). It is shared by the specs panel,
     * the gift dialog and the promotion dialog, so their data survives between dialog openings.
     */
    private val mGoodsViewModel by lazy {
        ViewModelProvider(this)[GoodsViewModel::class.java]
    }
    /**
     * Login state at the last load. loadData compares it with UserManager.isLogin to find a login
     * or logout since then.
     */
    private var loginState = UserManager.isLogin

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments fall back to false and an empty string, so later code never sees null
        // from these keys.
        isShowBackImg = arguments?.getBoolean("isShowBackImg") ?: false
        from = arguments?.getString("from") ?: ""
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        super.initView()
        // Remembers the previous screen from the analytics SDK as the referring page.
        mReferPageName = SensorsDataAPI.sharedInstance().lastScreenUrl
        initRefreshLayout()
        initRecycleView()
        requireView().findViewById<PriceView>(R.id.tvTotalPrice).isShowLine = false
        checkBoxImg = requireView().findViewById(R.id.checkBox)
        tvArrowDown = requireView().findViewById(R.id.tvArrowDown)
        checkBoxImg?.singleClick {
            selectedAll()
        }
        requireView().findViewById<TextView?>(R.id.tvTitleName)?.singleClick {
            showDiscountDetail()
        }
        tvArrowDown?.singleClick {
            showDiscountDetail()
        }
        requireView().findViewById<View?>(R.id.tvDetail)?.singleClick {
            showDiscountDetail()
        }
        // Swallows clicks so they do not reach the list below
        requireView().findViewById<View>(R.id.bottomView).singleClick {}
        // Checkout: CheckoutClickListener throttles, then goes to order confirmation or to login.
        requireView().findViewById<TextView>(R.id.tvBalance).let {
            it.setOnClickListener(CheckoutClickListener(it, 800, this))
        }
        // Sets the bottom bar to its zero state (0 selected, price "0", checkout disabled) until
        // the first cart amount response arrives.
        val string = getString(R.string.selected_tips)
        val tips = String.format(string, 0)
        requireView().findViewById<TextView>(R.id.tvSelectTips).text = tips
        requireView().findViewById<PriceView>(R.id.tvTotalPrice).price = "0"
        updateBalanceState(false)
        if (isShowBackImg == true) {
            requireView().findViewById<AppCompatImageView>(R.id.imgBack).visibility = View.VISIBLE
            // The back image finishes the activity itself, so the context must be a BaseActivity.
            requireView().findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
                ((context as BaseActivity).finish())
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imgBack).visibility = View.GONE
        }
    }

    /**
     * Toggles select-all. The view model and icon are updated first. When selecting, quantities
     * above stock or purchase limits are clamped before the list is reloaded without clearing
     * selections. When deselecting, the add-to-cart history is also cleared.
     */
    fun selectedAll() {
        isSelectedAll = !isSelectedAll
        mViewModel.updateSelectedAllState(isSelectedAll)
        setSelectedAllUI(isSelectedAll)
        if (isSelectedAll) {
            processAllGoodsNoEnoughTips()
        }
        getCartList(false)
        if (!isSelectedAll) {
            AddCartHistoryManager.setAllNotSelected()
        }
    }

    /**
     * The tag mirrors the state on the checkbox view, and the icon switches between the filled and
     * the empty circle.
     */
    private fun setSelectedAllUI(isSelectedAll: Boolean) {
        checkBoxImg?.tag = isSelectedAll
        if (isSelectedAll) {
            checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle_fill)
        } else {
            checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle)
        }
    }


    /**
     * Runs initView and initData here instead of calling the base implementation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    /**
     * Scrolls to the top and plays the refresh header animation without firing the refresh
     * listener. The real load then runs on the main thread after 1000 ms, so the header animation
     * stays visible before data arrives.
     */
    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rcyCart).scrollToPosition(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefreshAnimationOnly()
        // Uses the view model's scope, so the delayed load is cancelled only when the view model
        // is cleared.
        mViewModel.viewModelScope.launch(Dispatchers.Main) {
            delay(1000)
            loadData(false)
        }
    }

    override fun getPageName(): String {
        return "cart"
    }

    /**
     * Common reload path for first load, resume, unhide and pull-down refresh. If the login state
     * changed since the last load, the bottom bar and select-all are reset first. The cart list
     * and coupon data are then requested.
     */
    private fun loadData(isShowLoading: Boolean = true) {
        if (loginState != UserManager.isLogin) {
            loginState = UserManager.isLogin
            reset()
        }
        // isRefresh becomes isClearSelected. Example: after pull-down refresh the call is
        // getCartList(true, ...), which also suppresses the loading dialog. The flag is then
        // cleared for later loads.
        getCartList(isRefresh, isShowLoading)
        isRefresh = false
        mViewModel.getCouponData()
    }

    /**
     * Registers every LiveData observer. Cart list, amount, update, remove, coupon and
     * goods-detail results all feed back into the UI here.
     */
    override fun initDataObserver() {

        mViewModel.mCartListSectionEntity.observe(this) { result ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            // A null or empty list, or a list holding only the coupon row, counts as an empty
            // cart. The empty view shows and the bottom bar and gift strip are hidden, while the
            // coupon row can still render.
            if (result.isNullOrEmpty() || (result.size == 1 && result.first().itemType == CartAdapterItemType.COUPON)) {
                mListAdapter?.data = result
                mListAdapter?.notifyDataSetChanged()
                setEmptyState(true)
                requireView().findViewById<View>(R.id.bottomView).visibility = View.GONE
                requireView().findViewById<GiftItemView>(R.id.giftItemView).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.bottomView).visibility = View.VISIBLE

                bindData(result)
                setEmptyState(false)
                // Select-all is recomputed from the fresh data rather than kept from the toggle,
                // so it stays true only if the view model reports every item selected.
                isSelectedAll = mViewModel.checkIsSelectedAll()
                setSelectedAllUI(isSelectedAll)
            }
            if (needRepeatLoad) {
                needRepeatLoad = false
                loadData(false)
            }
            // The sticky gift strip is rebound 1000 ms later, after the list has laid out, so the
            // first visible item is known. The view check stops this from running after the view
            // is destroyed.
            requireView().findViewById<GiftItemView>(R.id.giftItemView)?.postDelayed({
                if (view != null) {
                    bindStickyGiftViewData()
                }
            }, 1000)

        }

        // Fires after openSpecsPanelProcess asks GoodsViewModel to load the goods. Once detail
        // arrives, the loading dialog hides and the specs panel opens.
        mGoodsViewModel.mGoodsDetailInfo.observe(this) {
            if (it != null) {
                hideDefaultLoading()

                showSpecsDialog()
            }
        }
        // A successful update (quantity, specs or clamping) reloads the cart and closes the specs
        // panel if one is open.
        mViewModel.mUpdateState.observe(this) {
            if (it.isSuccess) {
                getCartList(false)
                goodsSkusView?.dismiss()
            }
        }
        // After a successful delete, the list is reloaded and the select-all icon is filled when
        // the remaining items are all selected. On failure, only a toast is shown.
        mViewModel.mRemoveState.observe(this) {
            if (!it.isSuccess) {
                "删除购物车失败".showToast(context, 0)
            } else {
                getCartList(false)
                isSelectedAll = mViewModel.checkIsSelectedAll()
                if (isSelectedAll) {
                    checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle_fill)
                }
            }
        }

        // The amount response drives the bottom bar: selected count, total price, discount hint
        // and checkout state.
        mViewModel.mCartListResp.observe(this) {
            hideDefaultLoading()
            updateTotalPrice(it)
        }

        // A new PromotionGoodsDialog is built only when requestPromotionGoods has nulled the old
        // one. Later results only refresh the data, and the dialog is shown only if it is not
        // already on screen.
        mGoodsViewModel.mPromotionGoods.observe(this) { bean ->
            context?.let {
                if (promotionDialog == null) {
                    promotionDialog = PromotionGoodsDialog(
                        it,
                        giftGoodsId ?: "", giftSaleType
                    )
                    promotionDialog!!.mViewModel = mGoodsViewModel
                    // Going back from the promotion dialog reopens whichever dialog led to it.
                    // Type 1 reopens the goods gift dialog and type 2 reopens the coupon dialog
                    // with the current coupon list.
                    promotionDialog!!.listener = (object : OnBackListener {
                        override fun onBack() {
                            if (type == 1) {
                                this@CartFragment.showGoodsGiftDialog("", "", "")
                            } else if (type == 2) {
                                mViewModel.mCouponBean.value?.let { bean ->
                                    bean.couponList?.let { list ->
                                        showCouponDialog(bean.hasReceive, list)
                                    }
                                }
                            }
                        }
                    })
                }
                if (!promotionDialog!!.isShow()) {
                    // Height limit example: with a screen 2000 px tall and 170.dp equal to 510 px,
                    // maxHeight is 1490 px.
                    DialogHelper.showBottomDialog(
                        promotionDialog!!,
                        maxHeight = (XPopupUtils.getScreenHeight(it) - 170.dp)
                    )
                }
                promotionDialog!!.setData(bean)
            }
        }
        // Keeps a COUPON row at index 0 of the cart list. If row 0 is already a coupon row, its
        // title is updated. If not, a new coupon row is inserted in the LiveData's list without
        // posting a new value, so only the adapter is notified.
        mViewModel.mCouponBean.observe(this) { couponBean ->
            mGoodsViewModel.isSwitch = (couponBean?.isSwitch == true)
            if (couponBean?.hasReceive == true) {
                val list =
                    mViewModel.mCartListSectionEntity.value
                if (list != null && list.firstOrNull()?.itemType == CartAdapterItemType.COUPON) {
                    list.first()?.apply {
                        couponTitle = couponBean.title ?: ""
                    }
                    mListAdapter?.notifyDataSetChanged()
                } else {
                    val bean = CartListSectionEntity()
                    bean.apply {
                        adapterItemType = CartAdapterItemType.COUPON
                        this.couponTitle = couponBean.title ?: ""
                    }
                    mViewModel.mCartListSectionEntity.value?.add(0, bean)
                    mListAdapter?.notifyDataSetChanged()
                }
                // The exposure is tracked the first time a coupon has been received, and never
                // again for this fragment.
                if (!hasCartCouponReport) {
                    hasCartCouponReport = true
                    DealTrack.trackCartEventCouponEntranceExposure(this)
                }
            } else {
                val list =
                    mViewModel.mCartListSectionEntity.value
                if (list != null && list.firstOrNull()?.itemType == CartAdapterItemType.COUPON) {
                    list.first()?.apply {
                        couponTitle = ""
                    }
                } else {
                    // Without a received coupon, the coupon row still exists but with an empty
                    // title.
                    mViewModel.mCartListSectionEntity.value?.add(0,
                        CartListSectionEntity().apply {
                            couponTitle = ""
                            this.adapterItemType = CartAdapterItemType.COUPON
                        })
                }
                mListAdapter?.notifyDataSetChanged()
            }
            // An open coupon dialog gets the new received flag and coupon list in place instead of
            // being rebuilt.
            if (couponDialog?.isShow() == true) {
                couponDialog?.hasReceive = couponBean?.hasReceive ?: false
                couponDialog?.mCouponList = couponBean?.couponList
            }
        }

        // The loading started in onUseClick hides here. The message is shown as a toast only when
        // it is not blank.
        mViewModel.mUseCouponState.observe(this) {
            hideDefaultLoading()
            if (it?.message.isNullOrBlank()) {
                return@observe
            }
            it?.message?.showToast(context, 0)
        }
    }

    /**
     * If the coupon dialog is already showing, only its list is replaced. Otherwise a new dialog
     * is built with the switch flag, list, received flag and use listener, then shown as a bottom
     * dialog.
     */
    fun showCouponDialog(hasReceive: Boolean, list: List<NewCoupon>) {
        if (couponDialog?.isShow() == true) {
            couponDialog?.mCouponList = list
        } else {
            couponDialog = context?.let { CartCouponDialog(it) }
            couponDialog?.isSwitch = mViewModel.isSwitch
            couponDialog?.mCouponList = list
            couponDialog?.hasReceive = hasReceive
            couponDialog?.couponUseListener = (object : CartCouponUseListener {
                override fun onUseClick(couponID: String?, activityID: String?) {
                    // When logged in, coupons are claimed only if a specific coupon id was given
                    // or at least one coupon has status "1". The loading dialog hides in the
                    // mUseCouponState observer. When logged out, the login flow starts instead.
                    val login = UserManager.isLogin
                    if (login) {
                        val firstCanCouponBean =
                            mViewModel.mCouponBean.value?.couponList?.firstOrNull {
                                "1" == it.couponStatus
                            }
                        if (firstCanCouponBean != null || !couponID.isNullOrBlank()) {
                            showDefaultLoading()
                            mViewModel.getAllCoupon(couponID)
                        }
                    } else {
                        YJDLManager.login(context)
                    }
                    // The click is tracked in every case. It uses the given activity id, or, when
                    // that is blank, the activity ids of all coupons with status "1".
                    val activityIds = arrayListOf<String>()
                    if (activityID.isNullOrBlank()) {
                        mViewModel.mCouponBean.value?.let { couponBean ->
                            couponBean.couponList?.forEach {
                                if (it.couponStatus == "1") {
                                    it.activityID?.let {
                                        activityIds.add(it)
                                    }
                                }
                            }
                        }
                    } else {
                        activityIds.add(activityID)
                    }
                    DealTrack.discountClick(
                        activity as BaseActivity,
                        activityIds, "优惠券"
                    )
                }

                override fun onUseGuidClick(detail: String) {
                    couponDialog?.dismiss()
                    // Type 2 tells the rules dialog's back action to reopen the coupon dialog.
                    type = 2
                    this@CartFragment.showUseGuidDialog(detail)
                }

                override fun onBack() {

                }

                override fun onShowPromotionGoods(
                    couponName: String?,
                    activityID: String?
                ) {
                    goodsGiftDialog?.dismiss()
                    type = 2
                    // With the switch off, promotion goods open in the in-page dialog with sale
                    // type "1". With it on, the app navigates to the promotion goods page.
                    if (!mViewModel.isSwitch) {
                        this@CartFragment.requestPromotionGoods(
                            "",
                            couponName ?: "",
                            activityID ?: "",
                            "1"
                        )
                    } else {
                        Navigation.toGoodsPromotionPage("", activityID ?: "", "1", couponName ?: "")
                    }
                }

            })
            // Heights scale from an 812-unit reference. Example: on a 1600 px screen, a list of
            // fewer than 5 coupons gets 1600*437/812 = 861 px, and 5 or more get 1600*576/812 =
            // 1134 px.
            val height =
                (XPopupUtils.getScreenHeight(context) * 437 / 812.0).toInt()
            val newHeight =
                if (list.size >= 5) (XPopupUtils.getScreenHeight(context) * 576 / 812.0).toInt() else height
            DialogHelper.showBottomDialog(
                couponDialog!!,
                maxHeight = newHeight
            )
        }
    }

    /**
     * Sets the Lottie refresh header and routes a pull-down to pullDownRefresh.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setRefreshHeader(LHRefreshLottieHeader(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener {
                pullDownRefresh()
            }
    }

    /**
     * Builds the adapter with the view model and wires its item callbacks to the view model and
     * the dialogs. It also adds the scroll listener that keeps the sticky gift strip in step with
     * the first visible row.
     */
    private fun initRecycleView() {
        context?.run {
            mListAdapter = CartListAdapter(this, mViewModel)
            requireView().findViewById<RecyclerView>(R.id.rcyCart).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcyCart).adapter =
                mListAdapter
            mListAdapter?.listener = (object : ItemClickListener {
                override fun delete(
                    cartId: String,
                    merchantId: String?,
                    position: Int,
                    goodsId: String?,
                    needTips: Boolean,
                    purchaseType: String?
                ) {
                    // Items that need a prompt are deleted only after the confirm dialog.
                    // Otherwise deletion goes straight to the view model.
                    if (needTips) {
                        showDeleteDialog(object : DeleteListener {
                            override fun onDelete() {
                                mViewModel.deleteCartById(
                                    cartId,
                                    merchantId,
                                    position,
                                    goodsId,
                                    purchaseType
                                )
                            }
                        })
                    } else {
                        mViewModel.deleteCartById(
                            cartId,
                            merchantId,
                            position,
                            goodsId,
                            purchaseType
                        )
                    }
                }

                // Only items with a goods id open detail. The purchase mode falls back to an empty
                // string, and the commodity click is tracked with its leFox id and brand code.
                override fun gotoDetailPage(item: CartGoodsItem) {
                    item.goodsID?.let { goodsID ->
                        Navigation.toGoodsDetailPage(
                            goodsID,
                            purchaseType = item.purchaseType?.purchaseModeType ?: "",
                            leFoxId = item.leFoxID,
                            brandNew = item.brandNew
                        )
                        DealTrack.trackCartCommodityClick(
                            this@CartFragment,
                            item.leFoxID,
                            item.brandCode
                        )
                    }
                }

                override fun openSpecsPanel(updateCartReq: UpdateCartReq) {
                    openSpecsPanelProcess(updateCartReq)
                }

                override fun updateNum(updateCartReq: UpdateCartReq) {
                    // Quantities of 0 or less are ignored, so the stepper can't send an empty
                    // quantity.
                    if (updateCartReq.quantity > 0) {
                        mViewModel.updateCart(updateCartReq, false, true)
                    }
                }

                override fun showGiftGoodsDialog(
                    merchantId: String,
                    goodsId: String,
                    purchaseType: String
                ) {
                    // The cached gift dialog is dropped so showGoodsGiftDialog builds a new one
                    // for this merchant and goods. The back action from other dialogs reuses the
                    // cached one instead.
                    goodsGiftDialog = null
                    this@CartFragment.showGoodsGiftDialog(merchantId, goodsId, purchaseType)
                }

                override fun showGiftSelectedDialog(
                    merchantID: String?,
                    useGift: String?,
                    merchantGiftItems: List<GiftFirstItem>?
                ) {
                    this@CartFragment.showSelectGiftDialog(
                        merchantGiftItems, merchantID, useGift
                    )
                }

                // Long-pressing a goods row that has a cart id asks for confirmation, then deletes
                // it without a merchant id.
                override fun onItemLongClick(position: Int) {
                    mViewModel.mCartListSectionEntity.value?.get(position)?.let { itemData ->
                        if (itemData.itemType == CartAdapterItemType.CONTENT) {
                            itemData.goodsItem?.let { goodsItem ->
                                if (goodsItem.cartID != null) {
                                    this@CartFragment.showDeleteDialog(object : DeleteListener {
                                        override fun onDelete() {
                                            mViewModel.deleteCartById(
                                                goodsItem.cartID ?: "",
                                                null,
                                                position,
                                                goodsItem.goodsID,
                                                goodsItem.purchaseType?.purchaseModeType
                                            )
                                        }
                                    })
                                }
                            }
                        }
                    }
                }

                // Deselecting clears select-all right away. Selecting first runs
                // processNoEnoughTips, and the item is marked selected and the cart reloaded only
                // when it returns true. If it opened the specs panel, the selection waits for that
                // flow.
                override fun onSelectedChange(position: Int, isSelected: Boolean) {
                    if (!isSelected) {
                        isSelectedAll = false
                        checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle)
                    }
                    if (isSelected) {
                        isSelectedAll = mViewModel.checkIsSelectedAll()
                        val isShowDialog =
                            this@CartFragment.processNoEnoughTips(position)
                        if (isShowDialog) {
                            if (isSelectedAll) {
                                checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle_fill)
                            }
                            mViewModel.updateSelectedState(position, true)
                            getCartList(false)
                        }
                    } else {
                        // Checked before the state change. The empty icon is set only if the view
                        // model reported nothing selected beforehand.
                        val isNotSelectedAll = mViewModel.checkIsNotSelectedAll()
                        mViewModel.updateSelectedState(position, false)
                        if (isNotSelectedAll) {
                            checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle)
                        }
                        getCartList(false)
                    }
                }

                // Opens the coupon dialog only when coupon data exists and its list is not empty.
                // The entrance click is tracked first.
                override fun showCouponDialog() {
                    val couponBean = mViewModel.mCouponBean.value
                    if (couponBean != null) {
                        val couponList = couponBean.couponList
                        if (couponList?.isNotEmpty() == true) {
                            DealTrack.trackCartEventCouponEntranceClick(this@CartFragment)
                            showCouponDialog(couponBean.hasReceive, couponList)
                        }
                    }

                }

            })

            // Every scroll rebinds the sticky gift strip to the merchant of the first visible row.
            requireView().findViewById<RecyclerView>(R.id.rcyCart)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int
                    ) {
                        super.onScrolled(recyclerView, dx, dy)
                        this@CartFragment.bindStickyGiftViewData()
                    }
                })
        }
    }

    /**
     * Reads the first visible adapter position and looks it up in the current section list.
     * Positions outside 0 until size are ignored. The strip shows when that row has lastIsShowGift
     * set and its merchant has gifts, and it hides in every other case.
     */
    fun bindStickyGiftViewData() {
        requireView().findViewById<RecyclerView>(R.id.rcyCart)?.let { listView ->
            listView.layoutManager?.let {
                val itemPosition =
                    (it as LinearLayoutManager).findFirstVisibleItemPosition()
                val dataList =
                    mViewModel.mCartListSectionEntity.value
                val dataLength = dataList?.size ?: 0
                if (dataLength > 0 && itemPosition >= 0 && itemPosition < dataLength) {
                    dataList?.get(itemPosition)?.let { firstItemData ->
                        val isShowGift = firstItemData.lastIsShowGift
                        val merChantGiftListLength =
                            firstItemData.merchant?.merchantGiftList?.size ?: 0
                        if (isShowGift && merChantGiftListLength > 0) {
                            bindGiftItemView(firstItemData.merchant)
                        } else {
                            requireView().findViewById<GiftItemView>(R.id.giftItemView).visibility =
                                View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs an attached activity. A new selection dialog is built each time, with a "no gift"
     * group placed before the merchant's gift groups.
     */
    internal fun showSelectGiftDialog(
        merchantGiftItems: List<GiftFirstItem>?,
        merchantID: String?,
        useGift: String?
    ) {
        if (activity != null) {
            merchantGiftItems?.let { items ->
                mGiftSelectDialog =
                    CouponGiftSelectDialog(activity!!, true, merchantID)
                // This option uses the key "-1", and it starts selected when useGift is "0", so
                // the user's earlier refusal of a gift shows as the current choice.
                val noNeedGiftList = arrayListOf<GiftItem>()
                // Leading "no gift needed" option
                noNeedGiftList.add(
                    GiftItem(
                        0,
                        "-1",
                        "不需要赠品",
                        "",
                        "",
                        "",
                        0,
                        0,
                        useGift == "0",
                        true,
                        false,
                        0,
                        false,
                        0L,
                        "-1",
                        0,
                        ""
                    )
                )
                val newGiftItems = arrayListOf<GiftFirstItem>()
                newGiftItems.add(GiftFirstItem(0, noNeedGiftList, "", "", ""))
                newGiftItems.addAll(items)
                mGiftSelectDialog?.gifts = newGiftItems
                mGiftSelectDialog?.listener = (object : OnCallbackListener {
                    // A single picked item with key "-1" means no gift: useGift becomes "0" with a
                    // null list. Anything else stores useGift "1" with the picked items. The
                    // merchant's entry in selectedGiftList is updated or added, and the cart
                    // reloads so the view model can use it.
                    override fun onSure(merchantID: String?, data: List<OrderCartItem>) {
                        data?.let {
                            merchantID?.let { mID ->
                                val useGift: String
                                val giftList: MutableList<OrderCartItem>?
                                if (data.size == 1 && data.first().giftKeyID == "-1") {
                                    useGift = "0"
                                    giftList = null
                                } else {
                                    useGift = "1"
                                    giftList = data.toMutableList()
                                }
                                val selectedGift =
                                    this@CartFragment.mViewModel.selectedGiftList.firstOrNull {
                                        it.merchantID == mID
                                    }
                                if (selectedGift != null) {
                                    selectedGift.useGift = useGift
                                    selectedGift.giftList = giftList
                                } else {
                                    this@CartFragment.mViewModel.selectedGiftList.add(
                                        SelectedGiftBean(
                                            mID,
                                            giftList,
                                            useGift
                                        )
                                    )
                                }
                                this@CartFragment.getCartList(false)
                            }
                        }
                    }

                    override fun onBack() {

                    }

                })
                // The formula works out to screenHeight minus 120 px. Example: 2000 * (1880/2000)
                // = 1880 px.
                val screenHeight = XPopupUtils.getScreenHeight(activity!!)
                DialogHelper.showBottomDialog(
                    mGiftSelectDialog!!,
                    maxHeight = (screenHeight * ((screenHeight - 120.00) / screenHeight)).toInt()
                )
            }
        }
    }

    /**
     * Starts the specs-panel flow. Giving the request to GoodsViewModel triggers goods detail
     * loading, which mGoodsDetailInfo answers by opening the panel. Requests without a goods id do
     * nothing beyond being stored.
     */
    private fun openSpecsPanelProcess(updateCartReq: UpdateCartReq) {
        mUpdateCartReq = updateCartReq
        mUpdateCartReq?.let {
            it.goodsID?.let { goodsId ->
                mGoodsViewModel.viewModelScope.launch(Dispatchers.Main) {
                    showDefaultLoading()
                    mGoodsViewModel.setUpdateCartReq(updateCartReq)
                }
            }
        }
    }

    /**
     * Prepares a tapped row before selection. Goods rows whose purchase mode is "-1" open the
     * specs panel and make the method return false. Otherwise quantities are clamped to stock or
     * purchase limit, with a toast and a silent cart update. A merchant row checks each of its
     * items this way.
     */
    private fun processNoEnoughTips(position: Int): Boolean {
        var isShowDialog = false
        mViewModel.mCartListSectionEntity.value?.get(position)?.let { entity ->
            var isUpdateData = false
            if (entity.itemType == CartAdapterItemType.MERCHANT) {
                entity.merchant?.let { merchant ->
                    merchant.itemList?.let { itemList ->
                        var isShowPurchaseModeDialog = false
                        var mayBeUpdateCart = false
                        itemList.forEach {
                            // Within a merchant, only the first item with mode "-1" opens the
                            // specs panel. return@forEach only skips the stock checks for that
                            // item.
                            if (!isShowPurchaseModeDialog && it.purchaseType?.purchaseModeType == "-1") {
                                isShowPurchaseModeDialog = true
                                val updateCartReq = it.toUpdateCartReq()
                                updateCartReq.needUpdateSelected = true
                                openSpecsPanelProcess(updateCartReq)
                                return@forEach
                            }
                            // Example: stock 3, quantity 5, availableStock 4. noStock is false (4
                            // < 3 fails) and 3 is in 1..<5, so a toast says 3 remain and quantity
                            // becomes 3.
                            val noStock = it.availableStock < it.stock
                            if (it.stock in 1..<it.quantity && !noStock) {
                                "${it.chineseBrandName}${it.goodsName}库存仅剩${it.stock}件".showToast(
                                    context
                                )
                                it.quantity = it.stock
                                mViewModel.updateCart(it.toUpdateCartReq(), false)
                                isUpdateData = true
                                mayBeUpdateCart = true
                            }
                            // Limit example: limitStock 2, availableStock 1, quantity 3. Since 3 >
                            // 1 and 2-1 = 1 > 0, the toast says limit 2 with 1 already bought, and
                            // quantity drops to 1.
                            if (!mayBeUpdateCart && it.limitStock > 0 && it.quantity > it.availableStock) {
                                if (it.limitStock - it.availableStock > 0) {
                                    "${it.chineseBrandName}${it.goodsName}限购${it.limitStock}件,已购买${it.limitStock - it.availableStock}件".showToast(
                                        context
                                    )
                                } else {
                                    "本商品限购${it.limitStock}件".showToast(context)
                                }
                                it.quantity = it.availableStock
                                mViewModel.updateCart(it.toUpdateCartReq(), false)
                                isUpdateData = true
                            }
                        }
                    }
                }
            } else {
                // A single goods row follows the same rules, but a stock clamp skips the limit
                // check for that item through isOut.
                val purchaseModeType = entity.goodsItem?.purchaseType?.purchaseModeType
                if (purchaseModeType == "-1") {
                    val updateCartReq = entity.goodsItem?.toUpdateCartReq()
                    if (updateCartReq != null) {
                        isShowDialog = true
                        updateCartReq.needUpdateSelected = true
                        openSpecsPanelProcess(updateCartReq)
                    }
                } else {
                    val goodsItem = entity.goodsItem
                    goodsItem?.let {
                        val noStock = it.availableStock < it.stock
                        var isOut = false
                        if (!noStock && it.stock in 1..<it.quantity) {
                            "${it.chineseBrandName}${it.goodsName}库存仅剩${it.stock}件".showToast(
                                context
                            )
                            it.quantity = it.stock
                            mViewModel.updateCart(it.toUpdateCartReq(), false)
                            isUpdateData = true
                            isOut = true
                        }
                        if (!isOut && it.limitStock > 0 && it.quantity > it.availableStock) {
                            if (it.limitStock - it.availableStock > 0) {
                                "本商品限购${it.limitStock}件,已购买${it.limitStock - it.availableStock}件".showToast(
                                    context
                                )
                            } else {
                                "本商品限购${it.limitStock}件".showToast(context)
                            }
                            it.quantity = it.availableStock
                            mViewModel.updateCart(it.toUpdateCartReq(), false)
                            isUpdateData = true
                        }
                    }
                }
            }
            if (isUpdateData) {
                mListAdapter?.notifyDataSetChanged()
            }
        }
        // True means the caller may mark the row selected now. False means the specs panel was
        // opened instead.
        return !isShowDialog
    }

    /**
     * Runs the same clamping as processNoEnoughTips over every goods row before select-all
     * reloads. Only the first row with purchase mode "-1" opens the specs panel, and later ones
     * are still counted but skip the stock checks.
     */
    fun processAllGoodsNoEnoughTips(): Boolean {
        var isShowDialog = false
        var isUpdateData = false
        mViewModel.mCartListSectionEntity.value?.forEach {
            it.apply {
                if (it.itemType == CartAdapterItemType.CONTENT) {
                    val goodsItem = it.goodsItem
                    goodsItem?.let {
                        var isOut = false
                        if (it.purchaseType?.purchaseModeType == "-1") {
                            if (!isShowDialog) {
                                val updateCartReq = it.toUpdateCartReq()
                                updateCartReq.needUpdateSelected = true
                                openSpecsPanelProcess(updateCartReq)
                            }
                            isShowDialog = true
                            isOut = true
                        }
                        if (!isOut) {
                            val noStock = it.availableStock < it.stock
                            // Same stock clamp as for a single row, written as stock > 0 and
                            // quantity > stock. Example: stock 2, quantity 4, availableStock 2
                            // sets quantity to 2.
                            if (it.stock > 0 && it.quantity > it.stock && !noStock) {
                                "${it.chineseBrandName}${it.goodsName}库存仅剩${it.stock}件".showToast(
                                    context
                                )
                                it.quantity = it.stock
                                mViewModel.updateCart(it.toUpdateCartReq(), false)
                                isUpdateData = true
                                isOut = true
                            }
                            if (!isOut && it.limitStock > 0 && it.quantity > it.availableStock) {
                                if (it.limitStock - it.availableStock > 0) {
                                    "${it.chineseBrandName}${it.goodsName}限购${it.limitStock}件,已购买${it.limitStock - it.availableStock}件".showToast(
                                        context
                                    )
                                } else {
                                    "${it.chineseBrandName}${it.goodsName}限购${it.limitStock}件".showToast(
                                        context
                                    )
                                }
                                it.quantity = it.availableStock
                                mViewModel.updateCart(it.toUpdateCartReq(), false)
                                isUpdateData = true
                            }
                        }
                    }
                }
                if (isUpdateData) {
                    mListAdapter?.notifyDataSetChanged()
                }
            }
        }
        return !isShowDialog
    }

    /**
     * Builds a fresh specs panel on the shared GoodsViewModel in the specs-change mode. Submitting
     * goes to updateCart, whose success closes the panel through mUpdateState. The panel height is
     * limited to 80% of the screen.
     */
    fun showSpecsDialog() {
        context?.let {
            goodsSkusView = GoodsSpecsView(it)
            goodsSkusView?.setViewModule(SpecsPageSourceFrom.SPECS_CHANGE, mGoodsViewModel)
            goodsSkusView?.setMCallbackListener(object :
                CallbackListener {
                override fun onSubmitClick(updateCartReq: UpdateCartReq) {
                    mViewModel.updateCart(updateCartReq)
                }

            })
            DialogHelper.showBottomDialog(
                goodsSkusView!!,
                true,
                maxHeight = (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()
            )
        }
    }

    /**
     * isRefresh must be set before initData, because the delayed loadData reads it to clear
     * selections on this load.
     */
    private fun pullDownRefresh() {
        isRefresh = true
        initData()
    }

    /**
     * Shows or hides the empty-cart text and image together.
     */
    private fun setEmptyState(isVisibility: Boolean) {
        if (isVisibility) {
            requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.imgEmpty).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.imgEmpty).visibility =
                View.GONE
        }
    }


    /**
     * Replaces the adapter data wholesale and redraws every row.
     */
    private fun bindData(data: List<CartListSectionEntity>) {
        mListAdapter?.run {
            this.data = data
            notifyDataSetChanged()
        }
    }

    /**
     * Starts true, so the first onResume loads without the loading dialog. onHiddenChanged keeps
     * it current.
     */
    var hidden = true
    var from: String? = null
    /**
     * Becoming visible again reloads the cart with the loading dialog.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (!hidden) {
            loadData()
        }
    }

    /**
     * Each resume reloads, and the loading dialog shows only while the fragment is not hidden.
     */
    override fun onResume() {
        super.onResume()
        loadData(!hidden)
    }

    /**
     * With a response, the selected count, the amount and the checkout button are set. The first
     * discount's money is shown when any discounts exist. A null response restores the zero state
     * with checkout disabled and the discount views hidden.
     */
    private fun updateTotalPrice(getCartAmountResp: CartListResp?) {
        getCartAmountResp
            ?.let {
                val string = getString(R.string.selected_tips)
                // A missing quantity is formatted as "0" and a missing amount becomes an empty
                // price.
                val tips = String.format(string, it.quantity ?: "0")
                requireView().findViewById<TextView>(R.id.tvSelectTips).text = tips
                requireView().findViewById<PriceView>(R.id.tvTotalPrice)
                    .price = it.amount ?: ""
                if (it.discountList?.isNotEmpty() == true) {
                    requireView().findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                    tvArrowDown?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinPrice).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.priceIcon).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinPriceTips).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinPrice).text =
                        it.discountList?.firstOrNull()?.discountMoney
                } else {
                    requireView().findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                    tvArrowDown?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvMinPrice).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.priceIcon).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvMinPriceTips).visibility =
                        View.GONE
                }
                updateBalanceState(true)
            } ?: run {
            val string = getString(R.string.selected_tips)
            val tips = String.format(string, 0)
            requireView().findViewById<TextView>(R.id.tvSelectTips).text = tips
            requireView().findViewById<PriceView>(R.id.tvTotalPrice).price = "0"
            updateBalanceState(false)
            requireView().findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
            tvArrowDown?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMinPrice).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.priceIcon).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvMinPriceTips).visibility =
                View.GONE
        }
    }

    /**
     * The checkout button gets a color and clickability from this flag. When it can't be clicked,
     * taps never reach its listener.
     */
    private fun updateBalanceState(isCanBuy: Boolean) {
        context?.let {
            if (isCanBuy) {
                requireView().findViewById<TextView>(R.id.tvBalance).setBackgroundColor(
                    ContextCompat.getColor(it, R.color.color_db322e)
                )
                requireView().findViewById<TextView>(R.id.tvBalance).isClickable = true
            } else {
                requireView().findViewById<TextView>(R.id.tvBalance).setBackgroundColor(
                    ContextCompat.getColor(it, R.color.color_d6d6d6)
                )
                requireView().findViewById<TextView>(R.id.tvBalance).isClickable = false
            }
        }
    }

    /**
     * Binds the current amount response into the discount panel, then toggles it, closing it if it
     * is open and opening it if it is closed.
     */
    fun showDiscountDetail() {
        val cartAmountResp = mViewModel.mCartListResp.value
        requireView().findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)
            ?.bindData(cartAmountResp)
        if (!requireView().findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)
                .isShowing
        ) {
            requireView().findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)?.show()
        } else {
            requireView().findViewById<CartDiscountInfoView>(R.id.cartDiscountInfoView)
                ?.dismiss()
        }
    }

    /**
     * Login success, order created and order-confirm failure all mark the next load as a refresh
     * and reset the bottom bar. A login that came from the home or cart route also continues
     * straight to order confirmation.
     */
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if (event.eventType == EventType.LOGIN_SUCCESS
            || event.eventType == EventType.CREATE_ORDER_SUCCESS || event.eventType == EventType.CONFIRM_ORDER_FAILED
        ) {
            if (event.eventType == EventType.LOGIN_SUCCESS && (event.from == "/app/home" || event.from == "/deal/cart")) {
                mViewModel.goOrderConfirm(context)
            }
            isRefresh = true
            reset()
        }
    }

    /**
     * Clears totals, disables checkout, unchecks select-all and empties the add-to-cart history.
     * The list data stays until the next load.
     */
    private fun reset() {
        updateTotalPrice(null)
        updateBalanceState(false)
        isSelectedAll = false
        checkBoxImg?.tag = isSelectedAll
        checkBoxImg?.setSvgImageResource(R.drawable.svg_icon_circle)
        AddCartHistoryManager.clear()
    }

    /**
     * The loading dialog is shown only for normal, non-clearing loads. It hides when the amount
     * response or an error arrives.
     */
    fun getCartList(isClearSelected: Boolean, isShowLoading: Boolean = true) {
        if (!isClearSelected && isShowLoading) {
            showDefaultLoading()
        }
        mViewModel.getCartList(isClearSelected)
    }

    /**
     * Errors are shown only while the fragment is visible, but the loading dialog always hides so
     * it can't stay stuck.
     */
    override fun showError(msg: String, key: String) {
        if (!isHidden) {
            super.showError(msg, key)
        }
        hideDefaultLoading()
    }

    /**
     * Confirm dialog for deleting. It needs a BaseActivity context, and the positive button calls
     * the listener.
     */
    private fun showDeleteDialog(listener: DeleteListener) {
        context?.let {
            val dialog =
                CommonDialog(
                    it as BaseActivity,
                    getString(com.obmetia.cdflehu.base.R.string.cart_del_tips),
                    getString(com.obmetia.cdflehu.base.R.string.cancel),
                    getString(com.obmetia.cdflehu.base.R.string.remove)
                )
            dialog.setPositiveClick { listener.onDelete() }
            dialog.show()
        }
    }

    /**
     * Which dialog led into the promotion or rules dialog: 1 for the goods gift dialog, 2 for the
     * coupon dialog. Back actions read it to reopen that dialog.
     */
    var type = 1
    /**
     * Reuses the cached gift dialog when there is one, so the back action can pass empty ids. Data
     * is requested only when a new dialog is built, after the gift list LiveData is cleared so old
     * gifts don't show.
     */
    internal fun showGoodsGiftDialog(
        merchantId: String,
        goodsId: String,
        purchaseType: String
    ) {
        context?.let { context ->
            if (goodsGiftDialog == null) {
                mGoodsViewModel.mGiftListResp.value = null
                goodsGiftDialog = GoodsGiftDialog(context, goodsId, mGoodsViewModel)

                // Promotion clicks set type 1, then either load promotion goods into the in-page
                // dialog or, with the switch on, go to the promotion goods page.
                goodsGiftDialog?.setPromotionGoodsClickListener { goodsId: String, title: String, activityId: String, saleType: String ->
                    goodsGiftDialog?.dismiss()
                    type = 1
                    if (!mGoodsViewModel.isSwitch) {
                        this@CartFragment.requestPromotionGoods(
                            goodsId, title, activityId,
                            saleType
                        )
                    } else {
                        Navigation.toGoodsPromotionPage(
                            goodsId,
                            activityId,
                            saleType,
                            title
                        )
                    }
                }
                goodsGiftDialog?.setUserGuideClickListener { detail: String ->
                    goodsGiftDialog?.dismiss()
                    type = 1
                    this@CartFragment.showUseGuidDialog(detail)
                }
                goodsGiftDialog?.requestData(merchantId, goodsId, purchaseType)
            }
            goodsGiftDialog?.show(parentFragmentManager)
        }
    }

    /**
     * Shows the usage rules in a bottom dialog limited to half the screen height. Going back
     * reopens the gift dialog or the coupon dialog, according to type.
     */
    private fun showUseGuidDialog(detail: String) {
        context?.let { context ->
            val dialog = RulesDialog(context)
            dialog.content = detail
            dialog.onBackListener = (object : OnBackListener {
                override fun onBack() {
                    if (type == 1) {
                        this@CartFragment.showGoodsGiftDialog("", "", "")
                    } else if (type == 2) {
                        mViewModel.mCouponBean.value?.let { bean ->
                            bean.couponList?.let { list ->
                                showCouponDialog(bean.hasReceive, list)
                            }
                        }
                    }
                }

            })
            DialogHelper.showBottomDialog(
                dialog,
                maxHeight = (XPopupUtils.getScreenHeight(context) * 0.5f).toInt()
            )
        }
    }

    /**
     * Stores the values the promotion observer needs and drops the old dialog, so the next
     * mPromotionGoods result builds a new dialog for this goods and sale type.
     */
    private fun requestPromotionGoods(
        goodsId: String,
        title: String,
        activityId: String,
        saleType: String? = null
    ) {
        couponTitle = title
        giftSaleType = saleType
        giftGoodsId = goodsId
        promotionDialog = null
        mGoodsViewModel.getPromotionGoodsData(goodsId, activityId, 1, saleType)
    }

    /**
     * Shows the sticky gift strip for a merchant, tagged with its merchant id. The empty click
     * handler consumes taps on the strip.
     */
    fun bindGiftItemView(merchant: Merchant?) {
        requireView().findViewById<GiftItemView>(
            R.id.giftItemView
        ).run {
            visibility = View.VISIBLE
            merchant?.let {
                requireView().findViewById<GiftItemView>(R.id.giftItemView).tag =
                    it.merchantID
                requireView().findViewById<GiftItemView>(R.id.giftItemView).bindData(
                    it, null
                )
            }
            singleClick {

            }
        }
    }
}
