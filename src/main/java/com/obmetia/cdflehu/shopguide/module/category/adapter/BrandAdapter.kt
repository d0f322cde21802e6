/*
 * Fills a sectioned brand list: header rows use brand_title_item and show the section header,
 * while brand rows use brand_item and show the brand names plus a selected icon whose visibility
 * comes from the shared CategoryViewModel.
 */
package com.obmetia.cdflehu.shopguide.module.category.adapter

import android.view.View
import com.obmetia.cdflehu.base.bean.BrandSectionEntity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.category.vm.CategoryViewModel
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BrandAdapter(data: MutableList<BrandSectionEntity>?,var viewModel: CategoryViewModel?) : BaseSectionQuickAdapter<BrandSectionEntity, BaseViewHolder>(R.layout.brand_item, R.layout.brand_title_item, data) {

    override fun convertHead(helper: BaseViewHolder?, item: BrandSectionEntity?) {
        helper?.setText(R.id.tvHeader, item?.header)
    }

    override fun convert(helper: BaseViewHolder, item: BrandSectionEntity?) {
        item?.let {
            // With no Chinese name only the English name shows; otherwise both names are joined by
            // one space.
            if (item.t.brandChineseName.isNullOrEmpty()) {
                helper.setText(R.id.tvTitle, "${item.t.brandEnglishName}")
            } else {
                helper.setText(R.id.tvTitle, "${item.t.brandChineseName} ${item.t.brandEnglishName}")
            }
            // A null brand ID is checked as an empty string, and a null view model hides the icon.
            if (viewModel?.checkBrandIsSelected(item.t.brandID ?: "") == true){
                helper.getView<View>(R.id.imgSelectedIcon)?.visibility = View.VISIBLE
            }else{
                helper.getView<View>(R.id.imgSelectedIcon)?.visibility = View.GONE
            }
        }
    }
}
