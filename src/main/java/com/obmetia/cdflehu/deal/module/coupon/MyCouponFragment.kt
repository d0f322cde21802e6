/*
 * Shows a paged list of the user's coupons for one status, with a header of history and
 * exchange-code actions only when the status is "1". refreshData resets to page 1 and asks
 * CouponViewModel for coupons, and each load-more raises the page and asks again. The
 * mMyCouponList observer then replaces the list, appends to it, or shows the empty view or the
 * no-more footer. An exchange code entered in ExchangeCouponDialog goes through exchangeCoupon,
 * and a success reloads from page 1. A coupon's promotion tap either opens a promotion page or
 * fetches goods through GoodsViewModel, whose observer fills a bottom PromotionGoodsDialog.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.DefaultLoadingDialog
import com.obmetia.cdflehu.base.widget.recycleview.RecyclerViewVItemDecoration
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.view.ExchangeCouponDialog
import com.obmetia.cdflehu.deal.module.coupon.view.ExchangeCouponListener
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.CouponUseListener
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.obmetia.cdflehu.deal.module.goods.view.PromotionGoodsDialog
import com.obmetia.cdflehu.deal.module.goods.view.RulesDialog
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.network.viewstate.StateType
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.my_coupon_list_fragment.*
import kotlinx.android.synthetic.main.my_coupon_list_header_layout.view.*

class MyCouponFragment() : BaseVMFragment<CouponViewModel>() {

    companion object{
        /**
         * Routes through the secondary constructor, so the status ends up in the arguments bundle.
         */
        fun newInstance(status:String):MyCouponFragment{
            return MyCouponFragment(status)
        }
    }

    private val layoutId: Int = R.layout.my_coupon_list_fragment
    override fun getLayoutId(): Int = layoutId
    lateinit var adapter: CouponAdapter
    // Every request asks for 10 coupons per page.
    private val pageSize:Int =10
    private lateinit var mHeaderView: View
    // Set to 1 by refreshData and raised by one on each load-more; the list observer uses it to
    // choose between replacing and appending.
    var page = 1
    var totalCount = 1
    private lateinit var mFooterView: View
    var exchangeCouponDialog: ExchangeCouponDialog? = null
    // Scoped to this fragment and shared with the adapter and the promotion dialog, so the
    // isSwitch flag and promotion results reach all three.
    private val mGoodsViewModel by lazy {
        ViewModelProvider(this).get(GoodsViewModel::class.java)
    }
    // Created on first use and needs the fragment to be attached to a BaseActivity. refreshData
    // and the exchange action show it, and both coupon observers dismiss it.
    val loadingView by lazy {
        DefaultLoadingDialog(context as BaseActivity, false)
    }

    // Kept in the arguments, so a fragment the system rebuilds with the no-argument constructor has it.
    var status : String?
        get() = arguments?.getString("status")
        set(value) { arguments = Bundle().apply { putString("status", value) } }

    // Writing status replaces the whole arguments bundle with one holding only "status".
    constructor(status:String?):this(){
        this.status=status
    }

    override fun initView() {
        super.initView()
        // A missing status is passed to the adapter as "".
        adapter = CouponAdapter(status?:"",null,mGoodsViewModel)
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_footer_loading_finished, null)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Puts 10dp of vertical spacing between items.
        recyclerView.addItemDecoration(RecyclerViewVItemDecoration(10.getDp()))
        recyclerView.adapter = adapter

        adapter.couponUseListener = object : CouponUseListener {
            override fun onUseGuidClick(detail: String) {
                showUseGuidDialog(detail)
            }

            override fun onShowPromotionGoods(title: String, activityId: String) {
                // isSwitch comes from the last coupon-list response and is false when that
                // response gave none.
                if(!mGoodsViewModel.isSwitch){
                    // Requests goods with an empty goods id and sale type "1". The dialog itself
                    // is built later, in the mPromotionGoods observer.
                    requestPromotionGoods("", title, activityId, "1")
                }else{
                    Navigation.toGoodsPromotionPage("",activityId,"1",title)
                }

            }

            override fun onShowGift(gifts: List<GiftItem>) {
            }

            override fun onUserClick(couponID: String) {

            }
        }
        initRefreshLayout()
        // Only status "1" gets the header, so mHeaderView stays uninitialised for every other
        // status.
        if(status=="1"){
            mHeaderView = LayoutInflater.from(context).inflate(R.layout.my_coupon_list_header_layout,null)

            mHeaderView.tvHistory?.singleClick {
                DealTrack.discountHistory(activity as BaseActivity)
                Navigation.toMyCouponHistoryPage()
            }

            mHeaderView.tvExchange?.singleClick {
                if(context!=null) {
                    DealTrack.discountConvert(activity as BaseActivity)
                    // Kept in a field so the exchange-result observer can close it after a
                    // successful exchange.
                    exchangeCouponDialog = ExchangeCouponDialog(context!!)
                    exchangeCouponDialog?.couponUseListener = object : ExchangeCouponListener {
                        override fun onExchange(code: String) {
                            // The observer dismisses the loading view whatever the result, but it
                            // closes the dialog only on success. After a failed exchange the
                            // dialog stays open for another try.
                            loadingView.show()
                            mViewModel?.exchangeCoupon(code)
                        }
                    }
                    DialogHelper.showBottomDialog(exchangeCouponDialog as BottomPopupView)
                }
            }
            adapter.addHeaderView(mHeaderView)

        }
        // Sets the message the empty view shows when the first page has no coupons.
        emptyView.findViewById<AppCompatTextView>(R.id.tvTips).setText(getString(R.string.has_no_coupon))
    }

    var promotionDialog: PromotionGoodsDialog? = null
    var couponTitle = ""
    var giftSaleType: String? = null
    var giftGoodsId: String? = null
    var isShowBackImg: Boolean? = null
    var from: String? = null

    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun initDataObserver() {
        mViewModel.mMyCouponList.observe(this, Observer {
            loadingView.dismiss()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            // Updated on every emission, including a null one, before any list handling.
            mGoodsViewModel.isSwitch = it?.isSwitch?:false
            if(it!=null){
                totalCount=it.amount
                // True when the list is null or empty, despite the name. For example, an empty
                // list on page 1 shows the empty view, while an empty list on page 3 adds the
                // no-more footer.
                val hasListData=it.myCouponList?.isEmpty() ?: true
                if(page==1){
                    if (hasListData){
                        emptyView.visibility = View.VISIBLE
                        adapter.removeFooterView(mFooterView)
                        refreshLayout.setEnableLoadMore(false)
                    }else{
                        refreshLayout.setEnableLoadMore(true)
                        emptyView.visibility = View.GONE
                        adapter.setNewData(it.myCouponList)
                    }
                }else{
                    // Load-more is enabled first; noMoreData turns it off again when the page came
                    // back empty.
                    refreshLayout.setEnableLoadMore(true)
                    if (!hasListData){
                        // The double-bang is safe here because the list was just found to be
                        // non-null.
                        adapter.addData(it.myCouponList!!)
                    }else{
                        noMoreData()
                    }
                }

            }
        })

        // On success, reloads from page 1 so the newly exchanged coupon appears.
        mViewModel.mExchangeCouponResult.observe(this, Observer {
            loadingView.dismiss()
            if (it?.responseHead?.isSuccess==true){
                resources.getText(R.string.exchange_code_success).showToast(context, Toast.LENGTH_SHORT)
                refreshData()
                exchangeCouponDialog?.dismiss()
            }
        })

        mGoodsViewModel.mPromotionGoods.observe(this, Observer {
            if (context != null) {
                // A dialog is reused across emissions until requestPromotionGoods or the dialog's
                // back action sets it to null. A rebuilt dialog picks up the current giftGoodsId
                // and giftSaleType.
                if (promotionDialog == null) {
                    promotionDialog = PromotionGoodsDialog(context!!,
                        giftGoodsId?:"",giftSaleType)
                    promotionDialog?.mViewModel = mGoodsViewModel
                    promotionDialog?.listener = object : OnBackListener {
                        override fun onBack() {
                            promotionDialog = null
                        }
                    }
                }
                // Shown only when it is not already visible, so a repeated emission just refreshes
                // the dialog's data. Its height is capped at the screen height minus 170dp.
                if(promotionDialog?.isShow() == false){
                    DialogHelper.showBottomDialog(promotionDialog as BottomPopupView, maxHeight = XPopupUtils.getScreenHeight(context!!) - 170.getDp())
                }
                promotionDialog?.setData(it)
            }
        })
    }
    // Marks the end of the list: adds the footer once and stops further load-more calls until
    // refreshData re-enables them.
    private fun noMoreData(){
        adapter.addFooterView(mFooterView)
        refreshLayout.setEnableLoadMore(false)
    }

    private fun initRefreshLayout() {
        refreshLayout?.setRefreshHeader(LHRefreshLottieHeader(activity))
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(activity))
        // Pull-to-refresh is off; reloads come only from refreshData, which runs in initData and
        // after a successful exchange.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setOnLoadMoreListener {
            // The page is raised before the request, so the observer already sees the new number
            // when the result arrives.
            page++
            mViewModel.getCouponList(status?:"",page,pageSize)
        }
    }

    // Removes any no-more footer left from the last load and re-enables load-more before asking
    // for page 1.
    private fun refreshData(){
        loadingView.show()
        page=1
        adapter.removeFooterView(mFooterView)
        refreshLayout?.setEnableLoadMore(true)
        mViewModel.getCouponList(status?:"",page,pageSize)
    }

    // Also stops the header and footer animations so they do not keep spinning on an empty result.
    override fun showEmpty(key: String) {
        super.showEmpty(key)
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    fun showUseGuidDialog(detail:String){
        val dialog = if (context != null){
            RulesDialog(context!!)
        }else{
            null
        }
        dialog?.content = detail
        dialog?.onBackListener = object : OnBackListener {
            override fun onBack() {

            }
        }
        // Height is capped at half the screen, for example 960px on a 1920px-tall screen.
        DialogHelper.showBottomDialog(dialog as BottomPopupView, maxHeight = (XPopupUtils.getScreenHeight(context) * 0.5f).toInt())
    }
    override fun showError(msg: String, key: String) {
        // A coupon-list error or a network error shows the empty view and stops paging. Every
        // other key goes to the base handling.
        if(key=="coupon" || StateType.NETWORK_ERROR.toString()==key){
            emptyView.visibility = View.VISIBLE
            adapter.removeFooterView(mFooterView)
            refreshLayout.setEnableLoadMore(false)
        }else{
            super.showError(msg, key)
        }
    }

    // Remembers the promotion request and drops the old dialog so the observer builds a new one
    private fun requestPromotionGoods(goodsId: String, title: String, activityId: String, saleType: String? = null) {
        couponTitle = title
        giftSaleType = saleType
        giftGoodsId = goodsId
        promotionDialog = null
        mGoodsViewModel.getPromotionGoodsData(goodsId, activityId, 1, saleType)
    }
}
