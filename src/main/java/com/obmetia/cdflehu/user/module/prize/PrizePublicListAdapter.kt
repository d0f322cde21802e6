/*
 * Binds each prize row from its item: the name, detail, order number and prize number as text, and
 * the level icon loaded with Glide. Each row also has a button that shows the item's cashPrizeWay
 * in a WebDialog. The activity supplies rows through setNewData and addData.
 */
package com.obmetia.cdflehu.user.module.prize

import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.prize.bean.PrizeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PrizePublicListAdapter(data : List<PrizeItem>) : BaseQuickAdapter<PrizeItem, BaseViewHolder>(R.layout
    .item_prize_list_item,data) {
    /**
     * With a null bean nothing is bound, so a recycled row keeps the content it showed before.
     */
    override fun convert(helper: BaseViewHolder, bean: PrizeItem?) {
        val imgIcon = helper.getView<AppCompatImageView>(R.id.imgIcon)
        val tvContent = helper.getView<AppCompatTextView>(R.id.tvContent)
        val btnConfirm = helper.getView<AppCompatTextView>(R.id.btnConfirm)
        val tvOrderId = helper.getView<AppCompatTextView>(R.id.tvOrderId)
        val tvPrizeId = helper.getView<AppCompatTextView>(R.id.tvPrizeId)
        val tvTitle = helper.getView<AppCompatTextView>(R.id.tvTitle)

        bean?.run {
            tvTitle.text = prizeName
            tvContent.text = prizeDetail
            tvOrderId.text = orderNo
            tvPrizeId.text = prizeNo
            Glide.with(mContext).load(prizeLevelIcon).into(imgIcon)
            // Ignore repeated clicks within 800 ms
            btnConfirm.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - btnConfirm.getLastClickTime() > 800L || btnConfirm is Checkable) {
                    btnConfirm.setLastClickTime(currentTimeMillis)
                    (mContext as? BaseActivity)?.supportFragmentManager?.let {
                        WebDialog(cashPrizeWay,"兑奖方式").show(it)
                    }
                }
            }
        }
    }

}
