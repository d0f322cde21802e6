/*
 * Binds each account-removal content item to a list row by putting its title in tvTitle and its
 * detail text in tvContent.
 */
package com.obmetia.cdflehu.user.module.setting.adapter

import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveContentEntityItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AccountRemoveContentListAdapter(
    data: MutableList<AccountRemoveContentEntityItem>,
    ids: Int=R.layout.item_account_remove_list_item
) : BaseQuickAdapter<AccountRemoveContentEntityItem, BaseViewHolder>(ids, data) {

    override fun convert(helper: BaseViewHolder, item: AccountRemoveContentEntityItem?) {
       // A null item skips both setText calls, so the row keeps whatever text it already had.
       item?.let {
            helper.setText(R.id.tvTitle, it.title)
            helper.setText(R.id.tvContent, it.detail)
       }
    }

}
