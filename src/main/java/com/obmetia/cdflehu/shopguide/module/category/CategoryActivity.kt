/*
 * Shows a category browser where a first-level tab strip (FirstCategoryView) switches one shared
 * RecyclerView, rcyData, between a brand list with an A–Z side bar and a three-column grid of
 * second-level categories. initData sets the view model's brand mode from the intent and asks for
 * the category list. The LiveData observers then fill the adapters and swap the layout manager,
 * adapter and side bar. Tab 0 is the brand list, and every later tab maps to categoryList[index -
 * 1]. setCategoryBannerData stores "linkUrl|resourceName" in the banner image's tag, and the
 * banner's click listener reads it back.
 */
package com.obmetia.cdflehu.shopguide.module.category

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.bean.BrandSectionEntity
import com.obmetia.cdflehu.base.bean.Category
import com.obmetia.cdflehu.base.bean.CategorySectionEntity
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.azlist.AZSideBarView
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.category.adapter.BrandAdapter
import com.obmetia.cdflehu.shopguide.module.category.view.FirstCategoryView
import com.obmetia.cdflehu.shopguide.module.category.vm.CategoryViewModel
import com.obmetia.cdflehu.shopguide.module.search.adapter.SecondCategoryAdapter
import kotlinx.android.synthetic.main.category_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/lehu/category")
class CategoryActivity : BaseVMActivity<CategoryViewModel>() {

    /**
     * Grid adapter for second-level categories. Its header view, mCategoryHeader, holds the banner
     * image.
     */
    private lateinit var mSecondCategoryAdapter: SecondCategoryAdapter

    /**
     * Brand list adapter. Its headerLayoutCount shifts side-bar letter indexes into adapter
     * positions.
     */
    lateinit var mBrandAdapter: BrandAdapter

    private lateinit var mBrandHeader: View

    private lateinit var mCategoryHeader: View

    private lateinit var mFirstCategoryView: FirstCategoryView

    /**
     * Set only when a non-brand tab with a name is picked. While it is null, clicks on the
     * category grid are not tracked.
     */
    var currentCategoryName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.category_activity
    }

    override fun initView() {
        super.initView()
        initTitleView()
        initRcy()
    }

    private fun initTitleView() {
        // The search view is not editable, so tapping the input field or the whole title opens the
        // separate search page with an empty keyword and records a click.
        imgBack.visibility = View.VISIBLE
        tvCancel.visibility = View.GONE
        searchView.isEditAble = false
        searchView.hintText = ""
        imgBack.setOnClickListener {
            finish()
        }

        searchView.findViewById<EditText>(R.id.edtSearchKeys).setOnClickListener {
            Navigation.toSearchPage(SourceFromConstants.SOURCE_FROM_SEARCH_TITLE, "", 0)
            SensorsManager.track("SearchBoxClick", getCommonTrackProperties())
        }

        titleView.setOnClickListener {
            Navigation.toSearchPage(SourceFromConstants.SOURCE_FROM_SEARCH_TITLE, "", 0)
            SensorsManager.track("SearchBoxClick", getCommonTrackProperties())
        }

        ShopGuideTrackUtil.trackSearchBoxExposure(this, "")
    }

    private fun initRcy() {
        // Both headers are inflated with no parent because the adapters attach them as header
        // views further down.
        mBrandHeader = LayoutInflater.from(this).inflate(R.layout.category_brand_header_item, null, false)
        mCategoryHeader = LayoutInflater.from(this).inflate(R.layout.category_category_header_item, null, false)
        mFirstCategoryView = FirstCategoryView(this)

        mSecondCategoryAdapter = SecondCategoryAdapter(null, mViewModel)
        mBrandAdapter = BrandAdapter(null, mViewModel)

        mBrandAdapter.addHeaderView(mBrandHeader)
        mSecondCategoryAdapter.addHeaderView(mCategoryHeader)
        mSecondCategoryAdapter.setOnItemClickListener { adapter, view, position ->
            if (!(adapter.getItem(position) as CategorySectionEntity).isHeader) {
                val categoryName = (adapter.getItem(position) as CategorySectionEntity).t.categoryName ?: ""
                var url = (adapter.getItem(position) as CategorySectionEntity).t.linkUrl ?: ""
                // The suffix starts with "&", so linkUrl is expected to already carry a query. A
                // missing link skips navigation.
                if (url.isNotEmpty()) {
                    url += "&SourceFromPageName=分类搜索"
                    Navigation.to(this, url)
                }
                currentCategoryName?.let {
                    ShopGuideTrackUtil.trackChoiceList(this@CategoryActivity, it, categoryName)
                }
            }
        }

        mBrandAdapter.setOnItemClickListener { adapter, view, position ->
            if (!(adapter.getItem(position) as BrandSectionEntity).isHeader) {
                // If a brand has no link, navigation is skipped, but the tap is still tracked with
                // its brandShortID.
                val brandCode = (adapter.getItem(position) as BrandSectionEntity).t.brandShortID
                (adapter.getItem(position) as BrandSectionEntity).t.linkUrl?.let {
                    Navigation.to(this, it + "&SourceFromPageName=品牌搜索")
                }
                ShopGuideTrackUtil.trackChoiceBrandList(this@CategoryActivity, getString(R.string.all_brand), brandCode)
            }
        }

        aZListView.setOnLetterChangeListener(object : AZSideBarView.OnLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // getLetterPosition gives an index into brandSectionList, and adding the header
                // count turns it into an adapter position. For example, letter "B" at index 5 with
                // one header view scrolls to 6. A result of -1 stays -1, so nothing scrolls.
                val position = getLetterPosition(letter).let { if (it >= 0) it + mBrandAdapter.headerLayoutCount else it }
                if (position >= 0) {
                    rcyData.layoutManager?.scrollToPosition(position)
                    // The offset of 0 pins the letter's section header to the top, instead of only
                    // bringing it into view.
                    if (rcyData.layoutManager is LinearLayoutManager) {
                        (rcyData.layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })

        mBrandHeader.setOnClickListener {
            ShopGuideTrackUtil.trackEnterBrand(this@CategoryActivity, "品牌馆")
            Navigation.toBrandStore()
        }

        //一级页点击跳转逻辑
        mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader).setOnClickListener {
            // tag format: "linkUrl|resourceName"
            val tagStr = it.tag?.toString() ?: ""

            // For a tag "a|b", the listener opens "a" and tracks the click with "b". A tag without
            // "|" yields one element, so the link is opened but no banner click is tracked.
            val list = tagStr.split("|")
            if (list.isNotEmpty()) {
                Navigation.to(this@CategoryActivity, list[0])
                if (list.size > 1) {
                    ShopGuideTrackUtil.trackCategoryBannerClick(this@CategoryActivity, list[1], list[0])
                }

            }
        }

    }

    override fun initData() {
        super.initData()
        // Brand mode is on only when the "isBrand" extra is exactly "1". A missing or different
        // value turns it off.
        val from = intent?.extras?.getString("isBrand")
        if (from == "1") {
            ShopGuideTrackUtil.trackEnterBrand(this, "品牌馆")
        }
        mViewModel.isBrand = from == "1"
        mViewModel.getCategoryList()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Each emission rebuilds the tab strip and then shows the brand list.
        mViewModel.firstCategoryList?.observe(this, { firstList ->
            mFirstCategoryView.bindView(
                firstList,
                findViewById<LinearLayout>(R.id.linFirstCategory),
                true,
                mViewModel.isBrand,
                object : FirstCategoryView.OnItemViewClick {
                    override fun onClick(
                        index: Int,
                        firstCategoryData: CategorySectionEntity
                    ) {
                        // For the brand tab, cached sections are shown at once. Otherwise getBrand
                        // is called, and the brandSectionList observer fills the adapter when the
                        // data arrives.
                        if (index == 0) {
                            initBrandRcy()
                            if (!mViewModel.brandSectionList.value.isNullOrEmpty()) {
                                mViewModel.brandSectionList.value?.let {
                                    mBrandAdapter.setNewData(it)
                                }
                            } else {
                                mViewModel.getBrand()
                            }
                            ShopGuideTrackUtil.trackChoiceTab(this@CategoryActivity, getString(R.string.all_brand))
                        } else {
                            // Tabs after the brand tab are shifted by one, so tab 3 reads
                            // categoryList[2] and its banner.
                            mViewModel.parseSecondCategoryData(index - 1)
                            val tempCategory = mViewModel.categoryList?.value?.categoryList?.get(index - 1)
                            tempCategory?.let {
                                it.categoryName?.let { name ->
                                    currentCategoryName = name
                                    ShopGuideTrackUtil.trackChoiceTab(this@CategoryActivity, name)
                                }
                                setCategoryBannerData(it)
                            }
                        }
                    }
                }
            )
            initBrandRcy()
            // Outside brand mode, the first entry's banner is loaded. It shows only once the grid
            // adapter, which owns that header, is swapped in.
            if (!mViewModel.isBrand && firstList.size > 0) {
                setCategoryBannerData(firstList.first()?.t)
            }
        })
        // Swapping the grid in after setNewData means the category grid replaces whatever list was
        // on screen whenever second-level data arrives.
        mViewModel.secondCategoryList?.observe(
            this,
            {
                it?.let {
                    mSecondCategoryAdapter.setNewData(it)
                    initCategoryRcy()
                }
            }
        )
        // Whenever brand data arrives, the screen switches back to the brand list layout.
        mViewModel.brandSectionList.observe(this, {
            it?.let {
                mBrandAdapter.setNewData(it)
                initBrandRcy()
            }
        })
    }

    /**
     * If the category is null or its icon is blank, the banner is hidden. Otherwise the icon is
     * loaded with Glide, the "linkUrl|resourceName" tag is stored for the click listener (a null
     * resourceName becomes empty), and an exposure is tracked.
     */
    fun setCategoryBannerData(category: Category?) {
        if (category != null && !category?.categoryIcon.isNullOrBlank()) {
            Glide.with(baseContext)
                .load(category.categoryIcon)
                .into(mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader))

            mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader).tag =
                category.linkUrl + "|" + (category.resourceName ?: "")
            mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader).visibility = View.VISIBLE
            ShopGuideTrackUtil.trackCategoryBannerExposure(this, category.resourceName)
        } else {
            mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader).visibility = View.GONE
        }
    }

    private fun initCategoryRcy() {
        // Three columns. The brand header and the A–Z bar are hidden because they belong only to
        // the brand list.
        rcyData.layoutManager = GridLayoutManager(this, 3)
        mBrandHeader.visibility = View.GONE
        rcyData.adapter = mSecondCategoryAdapter
        aZListView.visibility = View.GONE
    }

    fun initBrandRcy() {
        // Removes the first item decoration, if there is one, before switching to the linear brand
        // layout.
        if (rcyData.itemDecorationCount > 0) {
            rcyData.removeItemDecorationAt(0)
        }
        rcyData.layoutManager = LinearLayoutManager(this)
        // Hides the category banner, shows the brand header, and puts back the A–Z bar that the
        // grid mode hid.
        mCategoryHeader.findViewById<ImageFilterView>(R.id.imgCategoryHeader).visibility = View.GONE
        mBrandHeader.visibility = View.VISIBLE
        rcyData.adapter = mBrandAdapter
        aZListView.visibility = View.VISIBLE
    }

    /**
     * Scans brandSectionList linearly for the first header row whose text equals the letter. It
     * returns -1 for a null letter, for no data, or when nothing matches.
     */
    fun getLetterPosition(letter: String?): Int {
        if (null == letter) return -1
        mViewModel.brandSectionList.value?.let {
            it.forEachIndexed { index, sell ->
                if (sell.isHeader && sell.header == letter) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Fixed page name that the base activity can read.
     */
    override fun getPageName(): String {
        return "category"
    }
}
