/*
 * Shows a merchant store page: a header with a banner image, a search entry and a five-column
 * category grid, above a two-column goods grid with pull-to-refresh and load-more. initView builds
 * the header and wires both lists and the refresh layout, and initData asks the view model for the
 * store. initDataObserver sends view model results to the screen: the store LiveData fills the
 * header, and each search result either replaces the goods list or is appended to it, depending on
 * whether the refresh layout is loading more. Load-more starts disabled and is turned on only
 * after a replacing result arrives. Once the list holds totalCount items or more, the end footer
 * is shown and load-more is turned off again.
 */
package com.obmetia.cdflehu.shopguide.module.merchant

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.recycleview.GridDividerItemDecoration
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeCategoryAdapter
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.obmetia.cdflehu.shopguide.module.merchant.vm.MerchantViewModel
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MerchantStoreFragment: BaseVMFragment<MerchantViewModel>() {

    private val layoutId: Int = R.layout.merchant_store_fragment
    override fun getLayoutId(): Int = layoutId

    companion object {
        /**
         * The string may be null and is stored under the "merchantJson" argument key.
         */
        fun newInstance(data: String?): MerchantStoreFragment {
            var fragment = MerchantStoreFragment()
            val bundle = Bundle()
            bundle.putString("merchantJson", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var recyclerViewCategory: RecyclerView
    private lateinit var imgMerchant: AppCompatImageView
    private lateinit var mHeaderView: View
    /**
     * Inflated once in initView and reused as the end-of-list footer by loadMoreFinished.
     */
    private var mFooterView: View? =null

    /**
     * Both adapters start with no data and are filled only by the observers in initDataObserver.
     */
    private val mHeadCategoryAdapter = HomeCategoryAdapter(null)
    private val mListAdapter = HomeGoodsAdapter(null)

    override fun initView() {
        super.initView()
        // Inflated without a parent. It is attached only later, through setFooterView.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_footer_loading_finished, null, false);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.merchant_store_header_item, null)
        recyclerViewCategory = mHeaderView.findViewById(R.id.recyclerViewCategory)
        mHeaderView.findViewById<LinearLayoutCompat>(R.id.viewSearch).singleClick {
            //跳转到搜索页
            Navigation.toSearchPage(SourceFromConstants.SOURCE_FROM_SEARCH_MERCHANT_SHOP, "", 0)
        }
        imgMerchant = mHeaderView.findViewById(R.id.imgMerchant)

        mListAdapter.pageSource = 105
        // 设置列表
        view!!.findViewById<RecyclerView>(R.id.recyclerViewGoods).layoutManager = GridLayoutManager(context, 2)
        // As on the line above, view!! throws if the fragment's view does not exist yet, so
        // initView needs the view to be created first.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = mListAdapter
        // 列表Item点击事件
        mListAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as Goods).let {
                // 取出商品ID
                val goodsID = it.goodsID ?: return@let
                // This runs only for items that have a goodsID, because the line above returns
                // from let without navigating when it is null.
                val ids = ShopGuideTrackUtil.getGoodsActivityIds(it.merchantCouponList)
                // The price falls back to price when buyPrice is null or blank. For example, a
                // blank buyPrice sends the item's price instead.
                Navigation.toGoodsDetailPage(
                    goodsId = goodsID,
                    activityId = ids,
                    brandId = it.brandCode ?: "",
                    onSale = it.onSale == true,
                    stock = it.stock,
                    leFoxId = it.leFoxID,
                    price = if (it.buyPrice.isNullOrBlank()) it.price else it.buyPrice,
                    brandNew = it.brandNew
                )
            }
        }
        mListAdapter.addHeaderView(mHeaderView)
        // 顶部图标导航
        initHeaderCategory()
        // 刷新
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        //加载店铺数据
        mViewModel.getMerchantStore("")
    }

    private fun initHeaderCategory() {
        // Ten dp of spacing between category cells, laid out five per row.
        val itemDecoration = GridDividerItemDecoration(getDp(10))
        recyclerViewCategory.run {
            addItemDecoration(itemDecoration)
            layoutManager = GridLayoutManager(activity, 5)
            adapter = mHeadCategoryAdapter
        }
        mHeadCategoryAdapter.setOnItemClickListener { adapter, _, position ->
            //分类点击事件
            (adapter.data[position] as HomeConfigItem).linkUrl?.let {
                // Category items without a linkUrl are ignored on click.
                Navigation.to(mContext, it)
            }
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.run {
            // 监听门店广告
            mMerchantDFS.observe(this@MerchantStoreFragment, Observer {
                // The image is loaded only when DFSImage is non-empty, so an empty value leaves
                // the previous image in place. The category list is still passed on, even when it
                // is null.
                if(!it?.DFSImage.isNullOrEmpty()){
                    Glide.with(this@MerchantStoreFragment).load(it?.DFSImage).into(imgMerchant)
                }

                mHeadCategoryAdapter.setNewData(it?.category?.categoryList)
            })
            // 监听结果
            searchResult.observe(this@MerchantStoreFragment, Observer   {
                //刷新状态下
                val isLoadMore = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isLoading ?: false
                // If the view is gone, isLoadMore defaults to false and the result is handled as a
                // refresh.
                if (!isLoadMore) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // A refresh replaces all items, turns load-more back on and removes any end
                    // footer left from an earlier last page.
                    mListAdapter.setNewData(it.goodsList)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    if (mFooterView != null) {
                        mListAdapter.removeAllFooterView()
                    }
                } else{
                    //加载状态下
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // A null or empty page adds nothing, but load-more is still finished above.
                    if (!it.goodsList.isNullOrEmpty()) {
                        mListAdapter.addData(it.goodsList)
                    }
                }
                // For example, with totalCount 20 and 20 items held, the list ends here. A refresh
                // with 0 items and totalCount 0 also ends it, because 0 >= 0.
                if(mListAdapter.data.size >= it.totalCount){
                    loadMoreFinished()
                }
            })
        }
    }

    //初始化刷新组件
    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LHRefreshLottieHeader(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(LHRefreshLottieFooter(activity))
        //初始化不允许load，等第一次请求成功后在允许load
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)

        //下拉刷新
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            //刷新列表数据
            mViewModel.getMerchantStore("")
        }

        //上拉加载
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The result arrives while the layout is loading, so the observer appends it.
            mViewModel.getMerchantGoods("")
        }
    }

    private fun loadMoreFinished() {
        // The unbraced if guards only setFooterView, so an empty list gets no footer. The two
        // refresh layout calls below always run.
        if (mListAdapter.data.size > 0)
        mListAdapter.setFooterView(mFooterView)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefreshWithNoMoreData()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
    }

}
