/*
 * Shows each string of a list as one row, writing it into the row's R.id.text view.
 */
package com.obmetia.cdflehu.user.common.adapter

import com.obmetia.cdflehu.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CompanySelectEmailAdapter constructor(
    data: List<String>,
    idRes: Int = R.layout.item_company_select_email_item_layout
) : BaseQuickAdapter<String, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null item skips the write, so a recycled row keeps its old text.
        item?.let {
            helper.setText(R.id.text, item)
        }
    }
}
