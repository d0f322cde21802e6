/*
 * Binds brand chips in the search screen, showing a primary name, an optional secondary name and a
 * background that marks selection. Selection state is read from SearchViewModel on every bind, so
 * a change there appears only after the affected positions are bound again. Taps on itemView are
 * reported through the adapter's child click callback.
 */
package com.obmetia.cdflehu.shopguide.module.search.adapter

import android.view.View
import com.obmetia.cdflehu.base.bean.Brand
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.search.vm.SearchViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchBrandAdapter(
    data: MutableList<Brand>?,
    var viewModel: SearchViewModel
) : BaseQuickAdapter<Brand, BaseViewHolder>(R.layout.search_brand_item, data) {

    override fun convert(helper: BaseViewHolder, item: Brand?) {
            if (item != null) {
                // Only position 0 shows firstDiver; every other position hides it so reused
                // holders stay correct.
                if (helper.adapterPosition == 0) {
                    helper.getView<View>(R.id.firstDiver).visibility = View.VISIBLE
                } else {
                    helper.getView<View>(R.id.firstDiver).visibility = View.GONE
                }

                // 没有中文名时用英文名代替
                if (item.brandChineseName.isNullOrBlank()) {
                    // The swap writes into the Brand object itself, so it persists. On later binds
                    // the Chinese name is already non-blank and the English name is "", so
                    // tvSubTitle stays hidden.
                    item.brandChineseName = item.brandEnglishName
                    item.brandEnglishName = ""
                }

                helper.setText(R.id.tvTitle, item.brandChineseName)

                if (item.brandEnglishName.isNullOrBlank()){
                    helper.getView<View>(R.id.tvSubTitle).visibility = View.GONE
                }else{
                    helper.getView<View>(R.id.tvSubTitle).visibility = View.VISIBLE
                    helper.setText(R.id.tvSubTitle, item.brandEnglishName)
                }

                // A null brandID is looked up as "". Only an explicit true from the view model
                // gives the selected background; any other result gives the default one.
                if (viewModel.checkBrandIsSelected(item.brandID ?: "") == true) {
                    helper.getView<View>(R.id.itemView)
                        .setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
                } else {
                    helper.getView<View>(R.id.itemView)
                        .setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
                }

                helper.addOnClickListener(R.id.itemView)
            }
    }
}
