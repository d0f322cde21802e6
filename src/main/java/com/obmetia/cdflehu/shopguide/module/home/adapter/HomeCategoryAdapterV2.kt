/*
 * Binds category config items as text rows. The name is always set, and subName appears on a
 * second line only when it is non-empty.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeCategoryAdapterV2(data: MutableList<HomeConfigItem>?,
                            resID: Int = R.layout.item_home_category_layout_v2) : BaseQuickAdapter<HomeConfigItem, BaseViewHolder>(resID, data) {
    override fun convert(helper: BaseViewHolder, item: HomeConfigItem?) {
        item?.let {
            // Unlike categoryNameEn, categoryName is never hidden, even when the name is null or
            // empty.
            helper.setText(R.id.categoryName, it.name)
            val enName =  helper.getView<TextView>(R.id.categoryNameEn)
            // Visibility is set on every bind, so a reused row does not keep the previous item's state.
            if (!TextUtils.isEmpty(it.subName)) {
                enName.visibility = View.VISIBLE
                enName.text =  it.subName
            } else {
                enName.visibility = View.GONE
            }
        }
    }
}
