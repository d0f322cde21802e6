/*
 * Binds each point change record to a row: a title built from the type text and the remark, the
 * time, and the score change.
 */
package com.obmetia.cdflehu.user.module.memberpoints.adapter

import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetail
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PointsDetailAdapter(data: MutableList<PointDetail>) : BaseQuickAdapter<PointDetail, BaseViewHolder>(R.layout.item_member_points_record_item, data) {

    override fun convert(helper: BaseViewHolder, item: PointDetail?) {
        val tvTitle = helper.getView<AppCompatTextView>(R.id.tvTitle)
        val tvTime = helper.getView<AppCompatTextView>(R.id.tvTime)
        val tvPoints = helper.getView<AppCompatTextView>(R.id.tvPoints)

        item?.apply {
            // Each part falls back to empty, so a null never shows up as "null" in the joined
            // text; for example, type "Earn" with a null remark gives "Earn".
            tvTitle.text = (pointTypeText ?: "") + (remark ?: "")
            tvTime.text = createTime
            tvPoints.text = changeScore
        }
    }

}
