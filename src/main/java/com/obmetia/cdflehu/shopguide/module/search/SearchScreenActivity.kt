/*
 * Lets the user build a goods search filter from categories, brands, a price range and merchants,
 * then posts it as JSON on the event bus and closes. initData restores the previous request from
 * intent extras and asks the view model to load categories, brands and merchants. The observers
 * feed those results into the adapters and the more panel. Every click toggles an entry in the
 * view model's shared filter and its selectedData chip list, then rebinds the horizontal chip row
 * through refreshSelectedRcy. The three tabs switch which panel is visible.
 */
package com.obmetia.cdflehu.shopguide.module.search

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.obmetia.cdflehu.base.bean.BrandSectionEntity
import com.obmetia.cdflehu.base.bean.CategorySectionEntity
import com.obmetia.cdflehu.base.bean.ScreenSelectedEntity
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.azlist.AZSideBarView
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.category.adapter.BrandAdapter
import com.obmetia.cdflehu.shopguide.module.category.view.FirstCategoryView
import com.obmetia.cdflehu.shopguide.module.category.vm.CategoryViewModel
import com.obmetia.cdflehu.shopguide.module.search.adapter.ScreenSelectedAdapter
import com.obmetia.cdflehu.shopguide.module.search.adapter.SecondCategoryAdapter
import com.obmetia.cdflehu.shopguide.module.search.view.ScreenMoreView
import com.obmetia.cdflehu.shopguide.module.search.view.ScreenTypeView
import kotlinx.android.synthetic.main.search_screen_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Opened through this ARouter path, with the optional extras filterJson, ReferPageName and from,
 * which initData reads.
 */
@Route(path = "/lehu/screen")
class SearchScreenActivity : BaseVMActivity<CategoryViewModel>() {


    private lateinit var mSecondCategoryAdapter: SecondCategoryAdapter

    private lateinit var mBrandAdapter: BrandAdapter

    /**
     * Created in initRcy and bound into linFirstCategory each time the first-level category list
     * is emitted.
     */
    private lateinit var mFirstCategoryView: FirstCategoryView

    private lateinit var mSelectedAdapter: ScreenSelectedAdapter

    /**
     * Taken from the "from" extra, with an empty string when the extra is absent, and sent as the
     * third argument of FILTER_COMPLETE.
     */
    var from: String? = null

    override fun getLayoutId(): Int = R.layout.search_screen_activity

    override fun initView() {
        super.initView()
        initTitleView()
        initRcy()

        // Fallback referrer, replaced in initData when the ReferPageName extra is present.
        mReferPageName = "home"
    }

    private fun initTitleView() {
        imgBack.visibility = View.VISIBLE

        imgBack.setOnClickListener {
            finish()
        }
        // Sends the filter as JSON, or an empty string when nothing was ever selected or after a
        // reset, then tracks the event and closes.
        tvSure.singleClick {
            if (mViewModel.filter != null) {
                EventBusUtils.notifyEvent(
                    EventType.FILTER_COMPLETE,
                    JsonParseUtils.toJSON(mViewModel.filter),
                    from ?: ""
                )
            } else {
                EventBusUtils.notifyEvent(
                    EventType.FILTER_COMPLETE,
                    "",
                    from ?: ""
                )
            }
            ShopGuideTrackUtil.trackSearchScreenFinish(this@SearchScreenActivity, mViewModel?.filter)
            finish()
        }
        tvReset.singleClick {
            resetData()
        }

        // Tab index 0 shows categories, 1 shows brands and 2 shows the more panel; any other value
        // changes nothing.
        screenTypeView.listener = object : ScreenTypeView.SearchScreenListener {
            override fun onClick(type: Int) {
                when (type) {
                    0 -> {
                        showCategoryRcy()
                    }
                    1 -> {
                        showBrandRcy()
                    }
                    2 -> {
                        showMoreView()
                    }
                }
            }
        }
    }

    private fun initRcy() {
        // After each toggle below the adapters are only told to redraw, so any selection marks
        // they show must come from the view model handed in here.
        mSecondCategoryAdapter = SecondCategoryAdapter(null, mViewModel)
        mBrandAdapter = BrandAdapter(null, mViewModel)
        mSelectedAdapter = ScreenSelectedAdapter(null)

        rcyCategory.layoutManager = GridLayoutManager(this, 3)
        rcyCategory.adapter = mSecondCategoryAdapter

        // Removes at most one decoration, the one at index 0, so the brand list is left with any
        // others.
        if (rcyBrand.itemDecorationCount > 0) {
            rcyBrand.removeItemDecorationAt(0)
        }
        rcyBrand.layoutManager = LinearLayoutManager(this)
        rcyBrand.adapter = mBrandAdapter


        mFirstCategoryView = FirstCategoryView(this)

        // Toggles a second-level category; a null categoryID becomes the key "". The filter is
        // created lazily on the first add, and removals on a null filter do nothing because of the
        // safe calls.
        mSecondCategoryAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as CategorySectionEntity
            if (!item.isHeader) {
                var key = item.t.categoryID ?: ""

                // The check is compared with true, so a null result counts as not selected and
                // leads to an add.
                if (mViewModel.checkCategoryIsSelected(key) == true) {
                    mViewModel.filter?.categoryList?.remove(key)
                    mViewModel.filter?.categoryMap?.remove(key)
                } else {
                    if (mViewModel.filter == null) {
                        mViewModel.filter = SearchFilter()
                    }
                    mViewModel.filter?.categoryList?.add(key)
                    mViewModel.filter?.categoryMap?.put(key, item.t.categoryName ?: "")
                }

                mSecondCategoryAdapter.notifyDataSetChanged()

                // Runs on both branches; the "category-" prefix lets the chip click handler tell
                // the chip's kind from its key.
                mViewModel.addAndDelSelected("category-$key", item.t.categoryName)

                mSelectedAdapter.setNewData(mViewModel.filter?.selectedData)

                refreshSelectedRcy()
            }

        }

        // Mirrors the category toggle, but brandShortList is a map from brandID to the whole brand
        // item, and the chip gets both the Chinese and the English name.
        mBrandAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as BrandSectionEntity
            if (!item.isHeader) {
                var key = item.t.brandID ?: ""
                if (mViewModel.checkBrandIsSelected(key) == true) {
                    mViewModel.filter?.brandList?.remove(key)
                    mViewModel.filter?.brandShortList?.remove(key)
                } else {
                    if (mViewModel.filter == null) {
                        mViewModel.filter = SearchFilter()
                    }
                    mViewModel.filter?.brandList?.add(key)
                    mViewModel.filter?.brandShortList?.put(key, item.t)
                }

                mBrandAdapter.notifyDataSetChanged()

                mViewModel.addAndDelSelected(
                    "brand-${key}",
                    item.t.brandChineseName,
                    item.t.brandEnglishName
                )

                mSelectedAdapter.setNewData(mViewModel.filter?.selectedData)

                refreshSelectedRcy()
            }
        }

        // Removing a chip strips each prefix in turn and checks brand, then category, then
        // merchant, then the literal "price". For example "category-7": the brand check receives
        // "category-7" unchanged, and the category check then receives "7".
        mSelectedAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as ScreenSelectedEntity
            val key = item.key ?: ""
            if (mViewModel.checkBrandIsSelected(key.replace("brand-", "")) == true) {
                mViewModel.filter?.brandList?.remove(key.replace("brand-", ""))
                mViewModel.filter?.brandShortList?.remove(key.replace("brand-", ""))
            } else if (mViewModel.checkCategoryIsSelected(key.replace("category-", "")) == true) {
                mViewModel.filter?.categoryList?.remove(key.replace("category-", ""))
                mViewModel.filter?.categoryMap?.remove(key.replace("category-", ""))
            } else if (mViewModel.checkMerchantIsSelected(key.replace("merchant-", "")) == true) {
                mViewModel.filter?.merchantList?.remove(key.replace("merchant-", ""))
                mViewModel.filter?.merchantMap?.remove(key.replace("merchant-", ""))
            } else if (key == "price") {
                mViewModel.filter?.startPrice = ""
                mViewModel.filter?.endPrice = ""
            }

            // Runs whichever branch matched, so the chip is dropped even when no filter list held
            // its key.
            mViewModel.delSelected(key)

            mSecondCategoryAdapter.notifyDataSetChanged()
            mBrandAdapter.notifyDataSetChanged()

            mSelectedAdapter.setNewData(mViewModel.filter?.selectedData)
            refreshSelectedRcy()

            // Rebinds the merchant panel so its state follows a merchant chip that was just
            // removed.
            moreView?.setData(mViewModel.merchantList.value?.merchantList?.toMutableList(), mViewModel)
        }

        aZListView.setOnLetterChangeListener(object : AZSideBarView.OnLetterChangeListener {
            override fun onLetterChange(letter: String) {

                var position = getLetterPosition(letter)
                if (position >= 0) {
                    // The second call scrolls with offset 0, which pins the header row to the top
                    // instead of merely bringing it into view.
                    rcyBrand?.layoutManager?.scrollToPosition(position)

                    if (rcyBrand?.layoutManager is LinearLayoutManager) {
                        val llm = rcyBrand.layoutManager as LinearLayoutManager?
                        llm?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }

        })

        // The category panel is the one shown when the screen opens.
        showCategoryRcy()

        moreView.listener = object : ScreenMoreView.SearchMoreListener {
            override fun onPriceChange(startPrice: String, endPrice: String) {
                // When both prices are blank, the price chip is taken out of selectedData
                // directly; otherwise the "price" chip is added or updated through the view model.
                if (startPrice.isBlank() && endPrice.isBlank()) {
                    val entity =
                        mViewModel.filter?.selectedData?.firstOrNull { return@firstOrNull it.key == "price" }
                    if (entity != null) {
                        mViewModel.filter?.selectedData?.remove(entity)
                    }
                } else {
                    mViewModel.addAndDelSelected(
                        "price",
                        startPrice,
                        endPrice
                    )
                }
                val data = mViewModel.filter
                mSelectedAdapter.setNewData(data?.selectedData)
                refreshSelectedRcy()
            }

            override fun onMerchantClick(merchantId: String, merchant: String) {
                mViewModel.addAndDelSelected(
                    "merchant-$merchantId",
                    merchant
                )
                val data = mViewModel.filter
                mSelectedAdapter.setNewData(data?.selectedData)
                refreshSelectedRcy()
            }
        }

        rcySelected.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcySelected.adapter = mSelectedAdapter
    }

    /**
     * Shows the chip row only when the filter has chips and scrolls to the newest one; with 3
     * chips it scrolls to index 2. The emptiness check reads the filter, but the scroll target
     * reads the adapter data.
     */
    private fun refreshSelectedRcy() {
        val data = mViewModel.filter
        if ((data?.selectedData?.size ?: 0) > 0) {

            rcySelected.visibility = View.VISIBLE
            if ((mSelectedAdapter.data.size - 1) >= 0) {
                rcySelected.smoothScrollToPosition(mSelectedAdapter.data.size - 1)
            }
        } else {
            rcySelected.visibility = View.GONE
        }
    }

    override fun initData() {
        super.initData()

        val lastReqJson = intent?.extras?.getString("filterJson")

        var pageName = intent?.extras?.getString("ReferPageName")
        mReferPageName = pageName ?: mReferPageName
        from = intent?.extras?.getString("from") ?: ""

        // Restores the earlier request and makes its filter the live one, so mViewModel.filter and
        // lastReq.filter are then the same object.
        if (!lastReqJson.isNullOrBlank()) {
            mViewModel.lastReq = JsonParseUtils.parseObject(lastReqJson, SearchGoodsListReq::class.java)

            if (mViewModel.lastReq != null) {
                mViewModel.filter = mViewModel.lastReq?.filter
            }

            val data = mViewModel.filter
            mSelectedAdapter.setNewData(data?.selectedData)
            refreshSelectedRcy()
        }

        // While loading, the request carries a filter built from the brand/merchant entry; the original filter is restored afterwards
        val oldFilter = mViewModel.lastReq?.filter
        // The load filter copies only the merchant, brand and category lists and the prices from
        // the old filter, with no maps or chips, and adds the entry brandId when it is missing.
        // Example: brandId "B1" with old brandList ["B2"] gives ["B2", "B1"]. With no old filter,
        // only brandId is added.
        val needClearFilter = !mViewModel.lastReq?.brandId.isNullOrBlank() || !mViewModel.lastReq?.merchantID.isNullOrBlank()
        if (needClearFilter) {
            val cleanFilter = SearchFilter()
            if (oldFilter == null) {
                if (!mViewModel.lastReq?.brandId.isNullOrBlank()) {
                    cleanFilter.brandList.add(mViewModel.lastReq?.brandId.orEmpty())
                }
            } else {
                cleanFilter.merchantList.addAll(oldFilter.merchantList)
                cleanFilter.brandList.addAll(oldFilter.brandList)
                cleanFilter.categoryList.addAll(oldFilter.categoryList)

                cleanFilter.startPrice = oldFilter.startPrice
                cleanFilter.endPrice = oldFilter.endPrice

                if (!mViewModel.lastReq?.brandId.isNullOrBlank() &&
                    !cleanFilter.brandList.contains(mViewModel.lastReq?.brandId ?: "")) {
                    cleanFilter.brandList.add(mViewModel.lastReq?.brandId.orEmpty())
                }
            }
            mViewModel.lastReq?.filter = cleanFilter
        }

        // lastReq stays null when the filterJson extra is missing, and these loaders receive that
        // null.
        showDefaultLoading(false, true)
        mViewModel.getCategoryList(mViewModel.lastReq)

        mViewModel.getBrand(mViewModel.lastReq)

        mViewModel.getMerchant()

        // The restore happens as soon as the calls return, so only what the loaders read from
        // lastReq.filter during the calls sees the load filter.
        mViewModel.lastReq?.filter = oldFilter
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Hides the loading view started in initData. Tapping a first-level item asks the view
        // model to build the second level, which then arrives through the secondCategoryList
        // observer.
        mViewModel.firstCategoryList?.observe(this, {
            hideDefaultLoading()
            mFirstCategoryView.bindView(it, linFirstCategory, false, false,
                object : FirstCategoryView.OnItemViewClick {
                    override fun onClick(
                        position: Int,
                        categorySectionEntity: CategorySectionEntity
                    ) {
                        mViewModel.parseSecondCategoryData(position)
                    }
                }
            )
        })

        mViewModel.secondCategoryList?.observe(this, {
            // A null emission is ignored, so the adapter keeps its previous rows.
            it?.let { it1 ->
                mSecondCategoryAdapter.setNewData(it1)
            }
        })

        mViewModel.brandSectionList.observe(this, {
            it?.let { it1 ->
                mBrandAdapter.setNewData(it1)
            }
        })

        mViewModel.merchantList.observe(this, {
            it?.let { data ->
                moreView?.setData(data.merchantList?.toMutableList(), mViewModel)
            }
        })
    }

    /**
     * The three panel functions each show exactly one panel, and the A–Z sidebar is visible only
     * with the brand list.
     */
    private fun showCategoryRcy() {
        aZListView.visibility = View.GONE
        rcyBrand.visibility = View.GONE
        rcyCategory.visibility = View.VISIBLE
        slvFirstCategory.visibility = View.VISIBLE
        moreView.visibility = View.GONE
    }

    private fun showBrandRcy() {
        aZListView.visibility = View.VISIBLE
        rcyBrand.visibility = View.VISIBLE
        rcyCategory.visibility = View.GONE
        slvFirstCategory.visibility = View.GONE
        moreView.visibility = View.GONE
    }

    private fun showMoreView() {
        aZListView.visibility = View.GONE
        rcyBrand.visibility = View.GONE
        rcyCategory.visibility = View.GONE
        slvFirstCategory.visibility = View.GONE
        moreView.visibility = View.VISIBLE
    }

    override fun getPageName(): String {
        return "search_result"
    }

    /**
     * Counts every entry, headers and items alike, until a header equals the letter, which gives
     * an adapter position. For example, in [A header, a1, a2, B header], "B" gives 3. It returns
     * -1 for a null letter, for a brand list that has not loaded, or for a letter with no header.
     */
    fun getLetterPosition(letter: String?): Int {
        if (letter == null) {
            return -1
        }
        var count = 0
        mViewModel.brandSectionList.value?.map {
            if (it.isHeader) {
                if (it.header != null && it.header == letter) {
                    return count
                }
            }
            count++
        }
        return -1
    }

    /**
     * Clearing selectedData before dropping the filter also empties it for any other holder of the
     * same SearchFilter object, such as lastReq.filter after a restore in initData.
     */
    fun resetData() {
        mViewModel.filter?.selectedData?.clear()
        mViewModel.filter = null
        mBrandAdapter.notifyDataSetChanged()
        mSecondCategoryAdapter.notifyDataSetChanged()
        moreView.resetData()
        mSelectedAdapter.setNewData(null)
        refreshSelectedRcy()
    }

}
