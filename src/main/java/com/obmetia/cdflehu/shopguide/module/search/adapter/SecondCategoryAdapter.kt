/*
 * Binds a sectioned category list. BaseSectionQuickAdapter routes header entries to convertHead
 * with category_header_item and normal entries to convert with second_category_item, deciding from
 * each CategorySectionEntity. Normal entries wrap their category in t. Selection marks come from
 * the optional CategoryViewModel on each bind.
 */
package com.obmetia.cdflehu.shopguide.module.search.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.bean.CategorySectionEntity
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.category.vm.CategoryViewModel
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SecondCategoryAdapter(
    data: MutableList<CategorySectionEntity>?,
    private var viewModel: CategoryViewModel?
) : BaseSectionQuickAdapter<CategorySectionEntity, BaseViewHolder>(R.layout.second_category_item , R.layout.category_header_item,data){

    /**
     * A null header makes the check null rather than true, so it falls to the else branch and
     * tvHeader is shown with a null text; only "" hides it. Hidden headers give frmHeader
     * getDp(17) top padding, and shown headers give it getDp(34).
     */
    override fun convertHead(helper: BaseViewHolder?, item: CategorySectionEntity?) {

        // 只有标题为空字符串时隐藏标题
        if (item?.header?.isEmpty() == true){
            helper?.getView<View>(R.id.tvHeader)?.visibility = View.GONE
            helper?.getView<View>(R.id.frmHeader)?.setPadding(0, getDp(17), 0, 0)
        }else{
            helper?.setText(R.id.tvHeader, item?.header)
            helper?.getView<View>(R.id.tvHeader)?.visibility = View.VISIBLE
            helper?.getView<View>(R.id.frmHeader)?.setPadding(0, getDp(34), 0, 0)
        }
    }

    /**
     * Each bind sets the title, loads the icon with a placeholder and then sets the selection
     * views.
     */
    override fun convert(helper: BaseViewHolder, item: CategorySectionEntity?) {
        if (item != null) {
            helper.setText(R.id.tvTitle, item.t.categoryName)
            Glide.with(mContext).load(item.t.categoryIcon)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(helper.getView<ImageView>(R.id.ivIcon))

            // A missing view model, or a null categoryID looked up as "", yields no explicit true,
            // so both selection views are hidden. Both are set in every bind, so reused holders
            // drop stale marks.
            if (viewModel?.checkCategoryIsSelected(item.t.categoryID?:"") == true) {

                helper.getView<View?>(R.id.imgSelectedBg)?.visibility = View.VISIBLE
                helper.getView<View?>(R.id.imgSelectedIcon)?.visibility = View.VISIBLE

            } else {
                helper.getView<View?>(R.id.imgSelectedBg)?.visibility = View.GONE
                helper.getView<View?>(R.id.imgSelectedIcon)?.visibility = View.GONE
            }
        }
    }
}
