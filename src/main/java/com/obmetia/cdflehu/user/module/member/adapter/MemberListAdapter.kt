/*
 * Binds each MemberEntity into one row, by default the item_tab_list_layout layout. Glide loads
 * the icon, tvName joins memberType, memberName and a 已关联/去关联 label, and a row click forwards only
 * unbound members to the listener set by setMBindListener.
 */
package com.obmetia.cdflehu.user.module.member.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmetia.cdflehu.base.bean.MemberEntity
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.user.R

/**
 * Member cards of the account: icon, program, mobile and bind state; tapping an unbound card hands it and its memberType to mBindListener.
 */
class MemberListAdapter(data: List<MemberEntity>, layoutResId: Int = R.layout.item_tab_list_layout) :
    BaseQuickAdapter<MemberEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Null until setMBindListener is called, so taps before that do nothing.
     */
    private var mBindListener: ((MemberEntity, String) -> Unit)? = null

    fun setMBindListener(listener: (MemberEntity, String) -> Unit) {
        mBindListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: MemberEntity?) {
        item ?: return
        Glide.with(mContext).load(item.iconUrl).into(helper.getView<ImageView>(R.id.imgLogo))
        // A null isBound counts as unbound, so such a row shows 去关联 and reacts to taps.
        val bound = item.isBound == true
        helper.getView<TextView>(R.id.tvName).text =
            "${item.memberType.orEmpty()}  ${item.memberName.orEmpty()}  ${if (bound) "已关联" else "去关联"}"
        // The click uses bound as captured at bind time, so it follows the label shown in the row
        // rather than a later change to item.
        helper.itemView.singleClick {
            if (!bound) mBindListener?.invoke(item, item.memberType.orEmpty())
        }
    }
}
