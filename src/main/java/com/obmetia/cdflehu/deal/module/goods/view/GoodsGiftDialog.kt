/*
 * A bottom-sheet dialog lists the gifts for a goods item, using data from
 * GoodsViewModel.mGiftListResp. The caller sets the callbacks, shows the dialog and calls
 * requestData. The view model then fetches the list, and the observer in initView hides the
 * loading animation and loads a successful, non-empty result into the adapter together with a
 * single footer. giftResponse holds the last result: requestData skips the fetch once a
 * successful, non-empty list is held, and initView skips the loading animation whenever any
 * response is held. Row taps go to either the promotion-goods callback or the user-guide callback,
 * and closing the dialog reaches the dismiss callback through onDismiss.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GiftListResp
import com.obmetia.cdflehu.deal.module.goods.bean.GiftListItem
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.deal.module.order.adapter.GoodsGiftDialogAdapter
import com.gyf.immersionbar.ImmersionBar

class GoodsGiftDialog(val mContext: Context, val goodsId: String, var mViewModel:GoodsViewModel) :
    BaseDialogFragment(),
    BaseDialogFragment.DialogDismissListener {
    var mAdapter: GoodsGiftDialogAdapter? = null
    private var mUserGuideListener: ((String) -> Unit)? = null
    /**
     * Receives, in this order, the goodsId given to the constructor, the row's gift name, its
     * activity ID and the sale type of its first gift.
     */
    private var mPromotionGoodsListener: ((goodsId: String, giftName: String, activityID:String, giftSaleType: String) -> Unit)? = null
    private var mDismissListener: (() -> Unit)? = null
    /**
     * Set by the observer for every response, including failed or empty ones, and read by
     * requestData and initView.
     */
    var giftResponse: GiftListResp? = null
    override fun setGravity() = Gravity.BOTTOM

    override fun getLayoutId(): Int = R.layout.goods_gift_list_dialog

    override fun setDialogStyle() = R.style.BaseBottomDialogStyle

    override fun initImmersionBar() {

        ImmersionBar.with(this).navigationBarColor(R.color.bg_02_f5f5f5).init()

    }

    override fun setMaxHeightPercent(): Float = -1f

    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = "赠品"
        // Inflated once for each initView call, so at most this one footer instance can be
        // attached.
        val footerView = LayoutInflater.from(context).inflate(
            R.layout.layout_promotion_goods_footer_loading_finished,
            null
        )
        // The animation is shown only when no response is held yet. The observer hides it when
        // data arrives.
        if (giftResponse == null) {
            requireView().findViewById<LottieAnimationView>(R.id.loadingView)
                .setVisibility(View.VISIBLE)
        }
        // Starts with no rows. The observer supplies the data.
        mAdapter = GoodsGiftDialogAdapter(
            emptyList(),

        )

        val gridLayoutManager = LinearLayoutManager(mContext)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.giftRecyclerview).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.giftRecyclerview).adapter = mAdapter
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as GiftListItem
            when (view.id) {
                R.id.promotionGoodsLayout -> {
                    // Only the first gift in the row gives the sale type. A row with no gifts
                    // passes an empty string.
                    val giftSaleType =
                        item?.giftList?.firstOrNull()?.giftSaleType
                            ?: ""


                    mPromotionGoodsListener?.invoke(
                        goodsId,
                        item?.giftName ?: "",
                        item?.activityID ?: "",
                        giftSaleType
                    )
                }

                R.id.userGuideLayout -> {
                    // A missing detail value is passed as an empty string.
                    mUserGuideListener?.invoke(item.detail ?: "")
                }
            }
        }

        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
        }
        // Registering the dialog itself as the listener routes the base class's dismissal into
        // onDismiss below.
        setOnDialogDismissListener(this)

        // The fragment is the lifecycle owner, so updates stop when the dialog is destroyed. When
        // the LiveData already holds a value, a reopened dialog receives that value as soon as it
        // starts observing.
        mViewModel.mGiftListResp.observe(this) {
            giftResponse = it
            requireView().findViewById<LottieAnimationView>(R.id.loadingView)
                .setVisibility(View.GONE)
            // A failed or empty response still hides the loading animation but leaves whatever
            // rows the adapter already shows.
            if (it?.responseHead?.isSuccess == true && it.giftList.isNullOrEmpty() == false) {
                mAdapter?.setNewData(it.giftList)
                // The guard stops a later successful response from adding a second footer.
                if (mAdapter?.footerLayout == null) {
                    //底部
                    mAdapter?.addFooterView(footerView)
                }
            }
        }
    }

    /**
     * The three arguments go to the view model unchanged. The goodsId parameter here is separate
     * from the constructor's goodsId, which is the one the promotion callback receives.
     */
    fun requestData(merchantId: String, goodsId: String, purchaseType: String) {
        // Fetches until a successful, non-empty response has been cached; after that, reopening
        // reuses it.
        if(giftResponse?.responseHead?.isSuccess != true || giftResponse?.giftList.isNullOrEmpty()){
            mViewModel.getGiftList(merchantId,goodsId,purchaseType)
        }
    }

    fun setPromotionGoodsClickListener(btnClickListener: (String, String, String, String) -> Unit) {
        mPromotionGoodsListener = btnClickListener
    }

    fun setUserGuideClickListener(btnClickListener: (String) -> Unit) {
        mUserGuideListener = btnClickListener
    }

    fun setOnDismissListener(listener: () -> Unit) {
        mDismissListener = listener
    }

    /**
     * Reached through the registration made in initView.
     */
    override fun onDismiss() {
        mDismissListener?.invoke()
    }
}
