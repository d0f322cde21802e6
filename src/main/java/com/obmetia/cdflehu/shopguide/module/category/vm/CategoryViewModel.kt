/*
 * Loads category, brand and merchant data through the repository inside initiateRequest and
 * reshapes it into header-and-item section lists that are published through LiveData.
 * getCategoryList stores the raw response, derives the first-level list from it, and then either
 * fetches brands (when isBrand is set) or builds the second-level list for the first category. The
 * view can rebuild the second level for any position with parseSecondCategoryData. Separately, the
 * filter object is created lazily by addAndDelSelected and holds the user's selections, which the
 * check methods query.
 */
package com.obmetia.cdflehu.shopguide.module.category.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.BrandGroup
import com.obmetia.cdflehu.base.bean.BrandListResp
import com.obmetia.cdflehu.base.bean.BrandSectionEntity
import com.obmetia.cdflehu.base.bean.CategoryListResp
import com.obmetia.cdflehu.base.bean.CategorySectionEntity
import com.obmetia.cdflehu.base.bean.ScreenSelectedEntity
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.category.repository.CategoryRepository
import com.obmetia.cdflehu.shopguide.module.search.bean.MerchantResp

class CategoryViewModel : BaseViewModel<CategoryRepository>() {
    var categoryList: MutableLiveData<CategoryListResp>? = MutableLiveData()
    var filter: SearchFilter? = null
    var firstCategoryList: MutableLiveData<List<CategorySectionEntity>>? = MutableLiveData()
    var secondCategoryList: MutableLiveData<List<CategorySectionEntity>>? = MutableLiveData()
    var brandList = MutableLiveData<BrandListResp>()
    var merchantList = MutableLiveData<MerchantResp>()
    var brandSectionList = MutableLiveData<List<BrandSectionEntity>>()
    var lastReq: SearchGoodsListReq? = null
    var isBrand = false     //是否是品牌分类

    /**
     * Fetches only while the cached brandList is null or its brandList is empty, so after one
     * successful load, later calls reuse the cache even when a different req is passed. With no
     * req it calls getBrand; otherwise it calls getFilterBrand. The result is flattened through
     * parseBrandData.
     */
    fun getBrand(req: SearchGoodsListReq? = null) {
        if (brandList.value?.brandList.isNullOrEmpty()) {
            initiateRequest({
                if (req == null) {
                    brandList.value = mRepository.getBrand()
                } else {
                    brandList.value = mRepository.getFilterBrand(req)
                }
                brandList.value?.brandList?.apply {
                    parseBrandData(this)
                }
            }, loadState)
        }
    }

    /**
     * Always replaces categoryList and rebuilds the first-level list. In brand mode it then calls
     * getBrand() with no request; otherwise it builds the second level for index 0.
     */
    fun getCategoryList(req: SearchGoodsListReq? = null) {
        initiateRequest({
            categoryList?.value = if (req == null) {
                mRepository.getCategory()
            } else {
                mRepository.getFilterCategory(req)
            }
            parseFirstCategoryData()
            if (isBrand) {
                getBrand()
            } else {
                // The emptiness check keeps parseSecondCategoryData from calling get(0) on an
                // empty list, which would throw.
                if (!categoryList?.value?.categoryList.isNullOrEmpty()) {
                    parseSecondCategoryData(0)
                }
            }
        }, loadState)
    }

    /**
     * Unlike getBrand, this has no cache and requests merchants on every call.
     */
    fun getMerchant() {
        initiateRequest({
            merchantList.value = mRepository.getMerchant()
        }, loadState)
    }


    /**
     * position must be within categoryList, because get throws when it is out of range. A child
     * with no group becomes an item. A child with a group adds a header named after the child
     * (skipped when the name is blank), followed by one item per grandchild. Example: [A, B with
     * group [b1, b2]] gives [header "", A, header B, b1, b2].
     */
    fun parseSecondCategoryData(position: Int) {
        categoryList?.value?.categoryList?.get(position)?.apply {
            val hasIndex = categoryGroup
            val list = arrayListOf<CategorySectionEntity>()
            hasIndex?.forEach {
                if (it.categoryGroup.isNullOrEmpty()) {
                    list.add(CategorySectionEntity(it))
                } else {
                    if (!it.categoryName.isNullOrBlank()) {
                        list.add(CategorySectionEntity(true, it.categoryName))
                    }
                    it.categoryGroup!!.forEach { info ->
                        list.add(CategorySectionEntity(info))
                    }
                }
            }

            // Guarantees a non-empty second-level list opens with a section header, adding one with
            // an empty title when the first entry is an item.
            if (list.firstOrNull()?.isHeader == false) {
                list.add(0, CategorySectionEntity(true, ""))
            }
            secondCategoryList?.value = list
        }
    }

    /**
     * Produces one item entity per top-level category, with no headers.
     */
    internal fun parseFirstCategoryData() {
        categoryList?.value?.apply {
            val list = arrayListOf<CategorySectionEntity>()
            categoryList?.forEach {
                list.add(CategorySectionEntity(it))
            }
            firstCategoryList?.value = list
        }
    }

    /**
     * A group whose brands are null or empty is dropped entirely, so no header appears without
     * items. Each header is titled with the group's index.
     */
    internal fun parseBrandData(list: List<BrandGroup>) {
        val entityList = arrayListOf<BrandSectionEntity>()
        list.forEach {
            if (!it.brands.isNullOrEmpty()) {
                entityList.add(BrandSectionEntity(true, it.index))
                it.brands!!.forEach { brand ->
                    entityList.add(BrandSectionEntity(brand))
                }
            }
        }
        brandSectionList.value = entityList
    }

    /**
     * These checks return null rather than false when filter or the relevant list is null.
     */
    fun checkCategoryIsSelected(categoryId: String) = filter?.categoryList?.contains(categoryId)

    fun checkBrandIsSelected(brandId: String) = filter?.brandList?.contains(brandId)

    fun checkMerchantIsSelected(merchantId: String) = filter?.merchantList?.contains(merchantId)

    /**
     * Creates filter on first use. Matching is by key through firstOrNull. Example: choosing
     * "price" twice with different ranges leaves one entry holding the second range, while
     * choosing another key twice adds the entry and then removes it.
     */
    fun addAndDelSelected(key: String, title: String?, subTitle: String? = null) {
        if (filter == null) filter = SearchFilter()
        val selected = filter!!.selectedData.firstOrNull { key == it.key }
        // 价格只保留一条，其余条件再次选择即取消
        if (key == "price") {
            if (selected != null) {
                filter!!.selectedData.remove(selected)
                filter!!.selectedData.add(ScreenSelectedEntity(key, title, subTitle))
            } else {
                filter!!.selectedData.add(ScreenSelectedEntity(key, title, subTitle))
            }
        } else {
            if (selected != null) {
                filter!!.selectedData.remove(selected)
            } else {
                filter!!.selectedData.add(ScreenSelectedEntity(key, title, subTitle))
            }
        }
    }

    /**
     * filter must already exist, because the !! throws if addAndDelSelected was never called.
     */
    fun delSelected(key: String) {
        val selected = filter!!.selectedData.firstOrNull { key == it.key }
        filter!!.selectedData.remove(selected)
    }
}
