/*
 * Shows a bottom popup listing a goods item's promotion goods, one page at a time. A response
 * arrives through setData, which stores it and its page count; bindData turns its goods into
 * adapter rows and advances pageNumber, then checkNoMoreData enables or ends load-more. Scrolling
 * to the bottom asks mViewModel for the page pageNumber points to. A response set before onCreate
 * is held and bound once the views exist. dismiss clears the paging state.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftSectionEntity
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsResp
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 促销商品列表，底部弹窗，支持分页加载
 */
class PromotionGoodsDialog(context: Context, var  goodsId: String, var saleType: String? = null) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.coupon_promotion_goods_dialog_view
    }

    /**
     * A single adapter serves all pages: page 1 replaces its rows and later pages append to them.
     */
    val adapter = CouponGiftAdapter(null,true)

    private lateinit var  mFooterView: View

    var promotionGoodsResp : PromotionGoodsResp? = null

    var mViewModel : GoodsViewModel? = null

    /**
     * The next page to bind and to request; it starts at 1 and bindData advances it after every
     * response, even an empty one.
     */
    var pageNumber = 1

    /**
     * The page count from the latest response, or 0 when the response gives none; checkNoMoreData
     * compares pageNumber against it.
     */
    var totalPage = 0

    private fun initRecycleView(){
        contentView?.findViewById<RecyclerView>(R.id.rcyGiftList)
            ?.adapter = adapter
        contentView?.findViewById<RecyclerView>(R.id.rcyGiftList)
            ?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Caps the popup at 80% of the screen height, e.g. 1600 px on a 2000 px screen.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .8f).toInt()
    }

    fun setData(promotionGoodsResp: PromotionGoodsResp) {
        this.promotionGoodsResp = promotionGoodsResp
        totalPage = promotionGoodsResp.totalPages?:0
        // Before onCreate the views do not exist yet, so the response is only stored and onCreate
        // binds it.
        if (isCreated) {
            bindData()
        }
    }

    private fun bindData() {
        promotionGoodsResp?.let {
            // Stops any pending load-more animation first, so it also ends when the page brings no
            // goods.
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.finishLoadMore()
            it.goodsList?.apply {
                // A null or empty list leaves the adapter untouched, but the page counter below
                // still advances.
                if (this.size > 0) {
                    val list = ArrayList<CouponGiftSectionEntity>()
                    it.goodsList?.forEach{ item ->
                        run {
                            list.add(
                                CouponGiftSectionEntity(
                                    GiftItem(
                                        1,
                                        item.goodsID,
                                        item.chineseBrandName + " " + item.englishBrandName + " "+ item.goodsName,
                                        item.goodsSubName,
                                        item.smallPic,
                                        item.price,
                                        1,
                                        1,
                                        false,
                                        false,
                                        false,
                                        item.stock,
                                        item.onSale,
                                        item.leFoxID,
                                        merchantCouponList = item.merchantCouponList
                                    )
                                )
                            )
                        }
                    }

                    // pageNumber still holds the page this response is for, since it is only
                    // advanced after the rows are placed.
                    if (pageNumber == 1) {
                        adapter.setNewData(list)
                    } else {
                        adapter.addData(list)
                    }
                }
            }
            // With totalPages 2, the first bind moves pageNumber to 2 and load-more stays on; the
            // next bind moves it to 3, past 2, so loading ends. With totalPages missing, the first
            // bind already ends it.
            pageNumber += 1
            this.checkNoMoreData()
        }

    }

    private fun initRefreshLayout(){
        // Inflated without a parent; it is shown as the adapter footer only once the last page is
        // passed.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_promotion_goods_footer_loading_finished,null)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setRefreshFooter(LHRefreshLottieFooter(context))
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableAutoLoadMore(true)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableLoadMore(true)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableRefresh(false)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setDisableContentWhenRefresh(false)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setDisableContentWhenLoading(false)
        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnLoadMoreListener {
                promotionGoodsResp?.apply {
                    // No request is made when the stored response has no activity id or no view
                    // model is set.
                    this.activityId ?.let { activeId ->
                        mViewModel?.getPromotionGoodsData(goodsId,activeId, pageNumber, saleType)
                    }
                }
            }
    }

    private fun checkNoMoreData(){
        if(pageNumber > totalPage){
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.setEnableLoadMore(false)
            // Removing before adding keeps the footer from appearing twice when this branch runs
            // for several responses.
            adapter.removeFooterView(mFooterView)
            adapter.addFooterView(mFooterView)
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                 ?.finishRefreshWithNoMoreData()
        }else{
            adapter.removeFooterView(mFooterView)
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.setEnableLoadMore(true)
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.setNoMoreData(false)
        }
    }

    override fun onCreate() {
        super.onCreate()
        initRecycleView()
        contentView?.findViewById<AppCompatImageView>(R.id.iconClose)?.apply {
            setOnClickListener {
                dismiss()
                listener?.onBack()
            }
        }
        initRefreshLayout()
        // Binds a response that setData stored before creation; with none stored, nothing happens.
        bindData()
    }

    override fun dismiss() {
        // Resets paging so a reshown instance starts at page 1 again. mViewModel is kept, so load
        // more still works when the same instance is shown again.
        super.dismiss()
        pageNumber = 1
        totalPage = 0
        promotionGoodsResp = null
    }

    /**
     * Called only from the close icon, after dismissing; other ways of dismissing do not notify
     * it.
     */
    var listener : OnBackListener? = null
}
