/*
 * Shows the user's gift cards as a pull-to-refresh list with a total balance, lets the user bind a
 * new card through a bottom dialog, and opens the record screen. initView builds the empty view,
 * wires the buttons and the list, and shows the loading view. initData then asks the view model
 * for cards by UserManager.mobile, and initDataObserver fills the balance and list when
 * mGiftCartLiveData emits. Pull-to-refresh, a successful bind and the send/cancel events each
 * reload by calling initData again. The fragment also serves as the adapter's note-click callback,
 * which opens the usage rules.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.adapter.GiftCartListAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.BindGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.view.BindGiftCartDialog
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Implementing (String) -> Unit lets the fragment itself be assigned to the adapter's
 * mOnClickNoteListener; invoke ignores the string it receives.
 */
class GiftCartFragment : BaseVMFragment<CouponViewModel>(), (String) -> Unit {

    private val layoutId: Int = R.layout.my_gift_cart_list_fragment
    override fun getLayoutId(): Int = layoutId

    /**
     * Starts with an empty list; setNewData replaces its contents each time the card list emits.
     */
    private val giftCartListAdapter = GiftCartListAdapter(mutableListOf())

    /**
     * Inflated in initView and read by the list observer, so initView must run before the first
     * emission.
     */
    private lateinit var mEmptyView: View

    /**
     * Kept so the bind-success observer can dismiss the dialog; it stays null until the exchange
     * button is first tapped.
     */
    private var showBottomDialog: BasePopupView? = null

    override fun initView() {
        super.initView()
        mEmptyView = LayoutInflater.from(context).inflate(
            R.layout.item_order_list_empty_layout,
            null,
            false
        )
        mEmptyView.findViewById<TextView>(R.id.tvTips).text = "您还没有礼品卡"
        val imgEmpty = mEmptyView.findViewById<ImageView>(R.id.imgEmpty)
        imgEmpty.setImageResource(R.drawable.svg_icon_gift_cart_empty)
        // The cast only works if imgEmpty's parent in that layout is a LinearLayout; otherwise the
        // exception is swallowed and the layout's own margin is kept.
        try {
            val layoutParams =
                (imgEmpty.layoutParams as LinearLayout.LayoutParams)
            layoutParams.topMargin = 70.getDp()
            imgEmpty.layoutParams = layoutParams
        } catch (e: Exception) {
        }


        // The !! throws if the fragment's view is not created yet, so initView must run after the
        // view exists.
        view?.findViewById<AppCompatTextView>(R.id.tvExchange)!!.let {
            it.setOnClickListener { _ ->
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Example: last accepted click at 1000 ms, a new one at 1500 ms gives 500 ≤ 800
                // and is dropped, one at 1900 ms gives 900 and is accepted; Checkable views skip
                // the check.
                if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                    it.setLastClickTime(currentTimeMillis)
                    activity?.let { act ->
                        DealTrack.BindPresentCard(activity as BaseActivity)
                        // The bind listener shows loading before sending code, password and
                        // UserManager.prepaidMobile; the loading view is hidden either by the bind
                        // observer or by showError.
                        showBottomDialog = DialogHelper.showBottomDialog(
                            BindGiftCartDialog(act)
                                .setBindClickListener { code: String, pwd: String ->
                                    showDefaultLoading()
                                    mViewModel.bindCard(
                                        BindGiftCardReq(
                                            code, pwd,
                                            UserManager.prepaidMobile
                                        )
                                    )
                                }, true
                        )
                    }
                }
            }
        }
        view?.findViewById<AppCompatTextView>(R.id.tvRecord)!!.let {
            it.setOnClickListener { _ ->
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                    it.setLastClickTime(currentTimeMillis)
                    // Casting activity to BaseActivity throws if the host is not a BaseActivity or
                    // the fragment is detached.
                    DealTrack.givePresentCardHistory(activity as BaseActivity)
                    startActivity(Intent(activity, GiveGiftCartRecordActivity::class.java))
                }
            }
        }

        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.let {
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            it.layoutManager = layoutManager
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = giftCartListAdapter
        giftCartListAdapter.mOnClickNoteListener = this

        initRefreshLayout()
        // Loading is only shown while attached; it is hidden by the list observer, by the
        // no-mobile branch of initData, or by showError.
        if (isAdded) {
            showDefaultLoading()
        }
    }

    override fun initData() {
        super.initData()
        // With no stored mobile no request is made, so the loading view and refresh are stopped here.
        val mobile = UserManager.mobile
        if (mobile != null) {
            mViewModel.getGiftCart(mobile)
        } else {
            hideDefaultLoading()
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.finishRefresh()
        }
    }

    override fun initDataObserver() {
        // Null emissions are ignored; the content container becomes visible only after the first
        // non-null result.
        mViewModel.mGiftCartLiveData.observe(this) {
            it?.let {
                hideDefaultLoading()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishRefresh()
                view?.findViewById<LinearLayoutCompat>(R.id.viewContent)!!
                    .visibility =
                    View.VISIBLE
                view?.findViewById<AmountTextView>(R.id.tvBalance)!!
                    .text = it.remainAmount
                giftCartListAdapter.setEmptyView(mEmptyView)
                giftCartListAdapter.setNewData((it.list))
            }
        }
        mViewModel.mBindCardLiveData.observe(this) {
            it?.let {
                hideDefaultLoading()
                "绑定成功".showToast(activity)
                showBottomDialog?.let { dialog -> dialog.dismiss() }
                // Refetches the card list so the newly bound card and the new balance appear.
                initData()
            }
        }
    }

    /**
     * Each call looks up refreshLayout again; load-more is turned off because the whole list comes
     * from one request.
     */
    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setRefreshHeader(LHRefreshLottieHeader(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableRefresh(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableLoadMore(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener {
                initData()
            }
    }

    /**
     * Ends the refresh spinner and loading view after a failed request, whether it was a fetch or
     * a bind.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.finishRefresh()
        hideDefaultLoading()
    }


    /**
     * Nothing is shown if the fragment has no activity or the remote config has no giftCardRule.
     */
    override fun invoke(note: String) {
        activity?.let {
            ApolloConfigUtils.getApolloConfig(context)?.giftCardRule?.let { rule ->
                WebDialog(
                    rule,
                    "使用须知"
                ).show(it.supportFragmentManager)
            }
        }

    }

    companion object {
        fun newInstance(): GiftCartFragment {
            return GiftCartFragment()
        }
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Gift sends and cancellations change the card list, so they trigger a reload.
        if (event.eventType == EventType.GIFT_CART_SEND || event.eventType == EventType.GIFT_CART_CANCEL
        ) {//赠送成功、撤销成功
            initData()
        }
    }


}
