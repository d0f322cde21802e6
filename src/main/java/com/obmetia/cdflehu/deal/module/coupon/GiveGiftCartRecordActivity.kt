/*
 * Shows the current prepaid user's gift-card giving records as a paged list loaded through
 * CouponViewModel, and lets the user edit each record's memo in place. initData reads the mobile
 * number, refreshData and the load-more listener request pages, and the list observer either
 * replaces or appends adapter data and settles the refresh layout. A row tap reaches invoke, which
 * enables that row's EditText and opens the keyboard. When the keyboard-visibility listener sees
 * the keyboard close, closeKeyBoardInit captures the text and modifyGiftMemo sends it. page,
 * isLoadingMore and the selected position and item are shared across these callbacks, and
 * showError rolls page back after a failed load-more.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.adapter.GiveGiftCartRecordListAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordItem
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.ModifyGiftMemoReq
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import kotlinx.android.synthetic.main.gift_cart_give_record_activity.*

class GiveGiftCartRecordActivity : BaseVMActivity<CouponViewModel>(), (Int, GiveGiftCardRecordItem?) -> Unit {
    override fun getLayoutId(): Int = R.layout.gift_cart_give_record_activity
    private val giveGiftCartRecordListAdapter = GiveGiftCartRecordListAdapter(mutableListOf())
    private var prepaidMobile: String? = null
    private val pageSize = 20
    // One-based number of the last requested page. The load-more listener increments it before
    // requesting, and showError decrements it if that request fails.
    var page = 1
    var totalPage = 1
    // True from a load-more request until its result or error arrives. showError uses it to decide
    // whether to undo the page increment.
    private var isLoadingMore = false
    // Set in invoke and never cleared, so closeKeyBoardInit and modifyGiftMemo always act on the
    // most recently tapped row.
    var mGiveGiftCardRecordItemPosition: Int? = null
    var mGiveGiftCardRecordItem: GiveGiftCardRecordItem? = null
    private lateinit var mFooterView: View
    // Memo text captured from the row's EditText when editing ends, then compared with the item's
    // stored memo.
    var mMemo: String? = ""

    override fun initView() {
        super.initView()
        screenHight = getScreenHeight(applicationContext)
        titleBar.findViewById<TextView>(R.id.tvCenter).apply {
            text = resources?.getString(R.string.give_gift_cart_record_title)
            visibility = View.VISIBLE
        }
        titleBar.findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.adapter = giveGiftCartRecordListAdapter
        giveGiftCartRecordListAdapter.mOnClickListener = this
        // The footer is inflated once here and attached by the observer only after the list holds
        // data.
        mFooterView = LayoutInflater.from(this)
            .inflate(R.layout.gift_cart_give_record_footer_layout, null, false)
        LayoutInflater.from(this)
            .inflate(R.layout.item_order_list_empty_layout, recyclerView, false)
            .apply {
                // The adapter shows this view when the list is empty, with a tip saying there are
                // no giving records.
                this.findViewById<TextView>(R.id.tvTips).text = "您还没有赠送记录"
            }.also {
                giveGiftCartRecordListAdapter.setEmptyView(it)
            }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging the list while the keyboard is shown ends the edit, disabling the field
                // and saving its text into mMemo.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (keyBoardVisible) {
                        closeKeyBoardInit()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        initRefreshLayout()

        // Reserve space for the soft keyboard and save the memo once it is hidden
        SoftInputUtil.addOnSoftKeyBoardVisibleListener(this,
            object : SoftInputUtil.OnSoftKeyBoardVisibleListener {
                override fun onSoftKeyBoardVisible(visible: Boolean, softKeyboardHeight: Int) {
                    keyBoardVisible = visible
                    if (visible) {
                        // view_keyboard is a spacer sized to the keyboard height. These visibility
                        // checks turn repeated show or hide notifications into no-ops, so the memo
                        // is saved only once per hide.
                        if (findViewById<View>(R.id.view_keyboard).visibility == View.VISIBLE) {
                            return
                        }
                        (findViewById<View>(R.id.view_keyboard).layoutParams as LinearLayout.LayoutParams).height =
                            softKeyboardHeight
                        findViewById<View>(R.id.view_keyboard).visibility = View.VISIBLE
                    } else {
                        if (findViewById<View>(R.id.view_keyboard).visibility == View.GONE) {
                            return
                        }
                        // closeKeyBoardInit must run first so that mMemo holds the current text
                        // before modifyGiftMemo compares it.
                        closeKeyBoardInit()
                        modifyGiftMemo()
                        findViewById<View>(R.id.view_keyboard).visibility = View.GONE
                    }
                }
            })
    }

    override fun initData() {
        super.initData()
        // If prepaidMobile is null, neither refreshData nor load-more sends a request.
        prepaidMobile = UserManager.prepaidMobile
        refreshData()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mGiveGiftCardRecordListLiveData.observe(this) {
            it?.let {
                isLoadingMore = false
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                // Page 1 replaces the data, and later pages append. For example, with 20 rows
                // already present and 20 new ones, 40 - 20 - 1 = 19 refreshes the last row of the
                // previous page.
                if (page == 1) {
                    giveGiftCartRecordListAdapter.setNewData(it.list)
                } else {
                    giveGiftCartRecordListAdapter.addData(it.list)
                    giveGiftCartRecordListAdapter.notifyItemChanged(giveGiftCartRecordListAdapter.data.size - it.list.size - 1)
                }

                if (giveGiftCartRecordListAdapter.data.isNotEmpty()) {
                    giveGiftCartRecordListAdapter.setFooterView(mFooterView)
                }
                // Load-more is switched off when the server reports zero pages or the current page
                // equals totalPage, for example after page 3 of 3. refreshData switches it back
                // on.
                if (it.totalPage == 0 || page == it.totalPage) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                    refreshLayout?.setEnableLoadMore(false)
                } else {
                    totalPage = it.totalPage ?: 1
                }
            }
        }
        mViewModel.mModifyGiftMemoLiveData.observe(this) {

        }

    }


    private fun initRefreshLayout() {
        refreshLayout?.setRefreshHeader(LHRefreshLottieHeader(this))
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(this))
        refreshLayout?.setOnRefreshListener {
            refreshData()
        }
        refreshLayout?.setOnLoadMoreListener {
            // The page is incremented before the request. A failure is undone in showError.
            page++
            isLoadingMore = true
            prepaidMobile?.let { mobile ->
                mViewModel.giftList(
                    GiveGiftCardRecordListReq(
                        page,
                        pageSize,
                        mobile
                    )
                )
            }
        }
    }

    private fun refreshData() {
        // Refresh restarts at page 1 and re-enables load-more, which the observer may have
        // disabled at the last page.
        page = 1
        isLoadingMore = false
        refreshLayout?.setEnableLoadMore(true)
        prepaidMobile?.let { mobile ->
            mViewModel.giftList(
                GiveGiftCardRecordListReq(
                    page,
                    pageSize,
                    mobile
                )
            )
        }
    }

    override fun invoke(position: Int, item: GiveGiftCardRecordItem?) {
        // A tap while the keyboard is shown only ends the current edit and does not open another
        // row.
        if (keyBoardVisible) {
            closeKeyBoardInit()
            return
        }
        giveGiftCartRecordListAdapter
            .getViewByPosition(recyclerView, position, R.id.editMemo)?.let {

                it as EditText
                it.isEnabled = true
                val length = it.text?.length
                // This moves the cursor to the end of the existing memo.
                length?.run {
                    it.setSelection(it.text!!.length)
                }

                it.hint = "最多输入12个字"
                SoftInputUtil.showInput(it, this@GiveGiftCartRecordActivity)
                // The position and item are kept for closeKeyBoardInit and modifyGiftMemo once the
                // keyboard hides.
                mGiveGiftCardRecordItemPosition = position
                mGiveGiftCardRecordItem = item
            }
    }

    var keyBoardVisible = false
    var screenHight = 0
    // Returns the default display's height in pixels, which initView stores in screenHight.
    fun getScreenHeight(context: Context): Int {

        val outMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    fun closeKeyBoardInit() {
        // This does nothing until a row has been tapped, because the position is still null.
        mGiveGiftCardRecordItemPosition?.let {
            giveGiftCartRecordListAdapter
                .getViewByPosition(recyclerView, it, R.id.editMemo)?.let {
                    it as EditText
                    it.hint = null
                    mMemo = it.text.toString()
                    it.isEnabled = false
                }
        }
    }

    fun modifyGiftMemo() {
        // A request is made only when the captured text differs from the selected item's memo. The
        // adapter's item at that position is updated in place first so the list keeps the new
        // memo.
        if (mMemo != mGiveGiftCardRecordItem?.memo) {
            mGiveGiftCardRecordItem?.let { item ->
                mGiveGiftCardRecordItemPosition?.let {
                    giveGiftCartRecordListAdapter.getItem(it)?.let { item ->
                        item.memo = mMemo
                    }
                }

                mViewModel.modifyGiftMemo(
                    ModifyGiftMemoReq(
                        item.giftId,
                        mMemo!!,
                        prepaidMobile!!
                    )
                )
            }
        }
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)

        // Sending or cancelling a gift card reloads the list from page 1 through initData, which
        // also rereads prepaidMobile.
        if (event.eventType == EventType.GIFT_CART_SEND || event.eventType == EventType.GIFT_CART_CANCEL) {
            initData()
        }

    }

    override fun showError(msg: String, key: String) {
        // Rolling back the page increment lets the next pull retry the same page after a failed
        // load-more. A failed refresh leaves page at 1.
        if (isLoadingMore) {
            page--
            isLoadingMore = false
        }
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun getPageName(): String = "coupons"
}
