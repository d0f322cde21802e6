/*
 * Shows a brand's categories in one list and the selected category's goods in a second, paged
 * list, with both lists driven by the activity-scoped BrandShopViewModel. initData asks the view
 * model for categories. Tapping a category stores its ID, requests the first goods page and marks
 * the row selected. The categoryResult observer either replaces or appends goods, depending on
 * categoryGoodsResultReload, and ends paging with a footer once the adapter holds totalCount
 * items. Goods exposure is tracked only for positions beyond the highest one already reported.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.obmetia.cdflehu.base.bean.Category
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.brandstore.adapter.BrandCategoryGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.brandstore.adapter.BrandCategoryListAdapter
import com.obmetia.cdflehu.shopguide.module.brandstore.vm.BrandShopViewModel
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import kotlinx.android.synthetic.main.brand_category_fragment.*

class BrandCategoryFragment : BaseVMFragment<BrandShopViewModel>() {


    companion object {
        fun newInstance(): BrandCategoryFragment {
            return BrandCategoryFragment()
        }
    }

    // Both adapters start empty and are filled only by the observers in initDataObserver.
    private val brandCategoryListAdapter = BrandCategoryListAdapter(mutableListOf())

    private val brandCategoryGoodsAdapter = BrandCategoryGoodsAdapter(mutableListOf())

    private lateinit var mFooterView: View

    private val layoutId: Int = R.layout.brand_category_fragment
    override fun getLayoutId(): Int = layoutId

    // Holds at most the one selected categoryID. The load-more listener reuses this same list, so
    // later pages stay on the selected category.
    private var arrayListOf: ArrayList<String> = ArrayList()
    private var mExpHelper: RecyclerViewExposeHelper? = null

    // Highest goods position already reported as exposed, where -1 means none. For example, after
    // positions 0 to 3 are reported, scrolling back to 2 sends nothing.
    private var positionExposure = -1


    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(layoutId, container, false)
        // Taken from the activity's provider rather than the fragment's, so this view model
        // instance is shared with the host activity.
        mViewModel = getActivityViewModelProvider(activity as BaseActivity).get<BrandShopViewModel>(
            CommonUtils.getClass<BrandShopViewModel>(this)
        )
        return view
    }

    override fun initView() {
        super.initView()

        recyclerViewCategory.apply {
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = brandCategoryListAdapter
        }
        recyclerViewGoods.apply {
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = brandCategoryGoodsAdapter
        }

        initRefreshLayout()

        brandCategoryListAdapter.setOnItemClickListener { adapter, view, position ->
            val category: Category = brandCategoryListAdapter.data[position] as Category
            arrayListOf.clear()
            // A category without an ID sends no request and shows no loading, and the filter list
            // stays empty. Tracking and row selection below still run.
            category.categoryID?.let {
                resetRefreshLayout()
                showDefaultLoading()
                arrayListOf.add(it)
                // Passing true asks for a reload, which means the first page of the chosen
                // category.
                mViewModel.getCategoryGoodsList(true, arrayListOf)
            }
            ShopGuideTrackUtil.brandSceneAllSortPageSortClick(
                activity as BaseActivity,
                category.categoryName,
                mViewModel.brandID.value
            )
            brandCategoryListAdapter.select(position)
        }

        brandCategoryGoodsAdapter.setOnItemClickListener { adapter, view, position ->
            val goods: Goods =
                adapter?.data?.get(position) as Goods
            // Goods without an ID skip navigation but are still tracked as a click.
            goods.goodsID?.let {
                val couponIds = ShopGuideTrackUtil.getGoodsActivityIds(goods.merchantCouponList)
                Navigation.toGoodsDetailPage(
                    it,
                    couponIds,
                    goods.brandCode ?: "",
                    goods.onSale == true,
                    goods.stock,
                    leFoxId = goods.leFoxID,
                    brandNew = goods.brandNew
                )
            }

            // Positions are sent 1-based to tracking.
            ShopGuideTrackUtil.brandSceneAllSortPageGoodsClick(
                activity as BaseActivity,
                goods.leFoxID,
                mViewModel.brandID.value,
                position + 1
            )
        }
        mExpHelper = RecyclerViewExposeHelper(recyclerViewGoods,
            object : OnExposeListener {
                override fun onItemExpose(
                    view: View,
                    position: Int,
                    logicVisible: Boolean,
                    needExposePoint: Boolean
                ) {
                    if (needExposePoint) {
                        activity?.let { activity ->
                            if (position < brandCategoryGoodsAdapter.data.size && position > positionExposure) {
                                val goods: Goods? =
                                    brandCategoryGoodsAdapter.getItem(position)
                                positionExposure = position
                                ShopGuideTrackUtil.brandSceneAllSortPageGoodsExposure(
                                    activity as BaseActivity,
                                    goods?.leFoxID,
                                    mViewModel.brandID.value,
                                    position + 1
                                )
                            }
                        }
                    }
                }
            })

    }

    override fun initData() {
        super.initData()
        showDefaultLoading(isTransparentBg = true)
        mViewModel.fetchBrandCategory()
    }

    override fun initDataObserver() {
        super.initDataObserver()

        mViewModel.brandCategory.observe(this, Observer {
            // An empty list only hides the loading view. Otherwise the loading shown by initData
            // stays until a goods result arrives.
            if (it.categoryList.isNullOrEmpty()) {
                hideDefaultLoading()
            } else {
                brandCategoryListAdapter.setNewData(it.categoryList)
            }
        })

        mViewModel.categoryResult.observe(this, Observer {

            hideDefaultLoading()
            // A reload result replaces the goods. Any other result is a load-more page and is
            // appended.
            if (mViewModel.categoryGoodsResultReload.value == true) {
                refreshLayout.finishRefresh()
                if (it?.goodsList.isNullOrEmpty()) {
                    brandCategoryGoodsAdapter.setNewData(emptyList())
                    // The footer is only inflated by loadMoreFinished, so the check is needed
                    // before removing a footer from an earlier category.
                    if (::mFooterView.isInitialized) {
                        brandCategoryGoodsAdapter.removeAllFooterView()
                    }
                } else {
                    brandCategoryGoodsAdapter.setNewData(it?.goodsList)
                    // Exposure tracking restarts from the top for the new category's goods.
                    positionExposure = -1
                    recyclerViewGoods.scrollToPosition(0)
                    refreshLayout.setEnableLoadMore(true)
                    //移除上一个分类最后的footerView
                    if (::mFooterView.isInitialized) {
                        brandCategoryGoodsAdapter.removeAllFooterView()
                    }
                }
            } else {
                // Ends the load-more animation after a 300 ms delay.
                refreshLayout.finishLoadMore(300)
                if (!it.goodsList.isNullOrEmpty()) {
                    brandCategoryGoodsAdapter.addData(it.goodsList as Collection<Goods>)
                }
            }

            // Example: with totalCount 25, a first page of 20 keeps paging open, and a second page
            // of 5 reaches 25 and ends it. An empty reload with totalCount 0 also lands here, but
            // no footer is added.
            if (brandCategoryGoodsAdapter.data.size >= it.totalCount) {
                loadMoreFinished()
            }
        })
    }

    private fun initRefreshLayout() {
        // Refresh stays off, and load-more stays off until a category's first page arrives.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setRefreshFooter(LHRefreshLottieFooter(activity))
        // Passes false to request the next page for the IDs in arrayListOf.
        refreshLayout?.setOnLoadMoreListener {
            mViewModel.getCategoryGoodsList(false, arrayListOf)
        }
    }

    // Clears the no-more-data state left by the previous category, so the new one can page again.
    private fun resetRefreshLayout() {
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setNoMoreData(false)
    }

    private fun loadMoreFinished() {

        val size = brandCategoryGoodsAdapter.data.size

        // The "finished" footer is added only when there are goods to sit under.
        if (size > 0) {
            mFooterView = LayoutInflater.from(context)
                .inflate(R.layout.layout_footer_loading_finished, null, false)
            brandCategoryGoodsAdapter.setFooterView(mFooterView)
        }

        // Marks paging as complete and disables further load-more until resetRefreshLayout or a
        // non-empty reload enables it again.
        refreshLayout?.finishRefreshWithNoMoreData()
        refreshLayout?.setEnableLoadMore(false)
    }

}
