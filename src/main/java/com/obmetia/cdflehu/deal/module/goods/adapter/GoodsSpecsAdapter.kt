/*
 * Shows a goods item's specifications as sections: each header row carries a specification name,
 * and each body row fills a ChipGroup with one chip per value. Selection lives in the view model's
 * mSpecsSelectedMap, keyed by specification type and holding the chosen value; headers seed
 * missing keys and chips compare against them. Taps are forwarded to onSkuSelectedListener with a
 * select or deselect flag.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsSpecsSectionEntity
import com.obmetia.cdflehu.deal.module.goods.bean.Specification
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.chip.ChipGroup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GoodsSpecsAdapter(
    data: MutableList<GoodsSpecsSectionEntity>?,
    var mViewModel: GoodsViewModel?,
) : BaseSectionQuickAdapter<GoodsSpecsSectionEntity, BaseViewHolder>(
    R.layout.goods_skus_item,
    R.layout.goods_skus_title_item,
    data
) {

    /**
     * 点击sku
     */
    var onSkuSelectedListener: OnSkuSelectedListener? = null

    /**
     * Besides setting the title, this makes sure the selection map has an entry for the section's
     * specification name, writing an empty value only when none or an empty one is stored, so an
     * existing choice is kept.
     */
    override fun convertHead(helper: BaseViewHolder?, item: GoodsSpecsSectionEntity?) {
        helper?.setText(R.id.tvTitleName, item?.header)

        val specificationType = item?.t?.specificationName
        if (specificationType != null) {
            val defaultSkuId = mViewModel?.mSpecsSelectedMap?.get(specificationType)
            if (defaultSkuId.isNullOrEmpty()) {
                mViewModel?.mSpecsSelectedMap?.put(specificationType, "")
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: GoodsSpecsSectionEntity?) {
        if (item != null) {
            val skuChipGroup = helper.getView<ChipGroup>(R.id.skuChipGroup)
            // Clearing first is needed because holders are reused; without it chips from an
            // earlier bind would pile up next to the new ones.
            skuChipGroup.removeAllViews()
            item.t?.specificationValue?.forEach { specs ->
                createChipItem(skuChipGroup.context, specs, skuChipGroup)
            }
        }
    }

    /**
     * Inflates one chip, styles it from the view model's match, stock and selection answers, wires
     * a click handler only when it is selectable, adds it to the group and returns its name
     * TextView.
     */
    private fun createChipItem(
        context: Context,
        item: Specification,
        skuChipGroup: ChipGroup
    ): TextView {
        val inflate = LayoutInflater.from(context).inflate(R.layout.goods_skus_chipgroup_item, null)
        val chipImage = inflate.findViewById<TextView>(R.id.tvSkuName)
        val chipTextNoStock = inflate.findViewById<TextView>(R.id.tvNoStock)
        chipImage.text = item.specificationValue

        //无库存灰色显示
        val hasMatchGoods = if (mViewModel?.isFirstSkuGroup(item.specificationType) == false) {
            // Reached only with a non-null mViewModel, since a null view model makes the
            // comparison null rather than false; the first group and a missing view model both
            // count as matched.
            mViewModel!!.hasMatchGoods(item)
        } else {
            true
        }

        CLog.e("hasMatchGoods:${hasMatchGoods}", item.specificationValue)
        // Unmatched chips get the disabled look, no no-stock label and no click listener, so they
        // cannot be picked.
        if (!hasMatchGoods) {
            chipTextNoStock.visibility = View.GONE
            setItemViewDisable(inflate)
            inflate.setOnClickListener(null)
        } else {
            // A null view model gives stock 0, which shows the no-stock label; a chip with zero
            // stock still stays clickable.
            val stockBySpecs = mViewModel?.getStockBySpecs(item) ?: 0
            CLog.e("getStockBySpecs","结束 stock=${stockBySpecs} name=${item.specificationValue}")
            if (stockBySpecs > 0) {
                chipTextNoStock.visibility = View.GONE
            } else {
                chipTextNoStock.visibility = View.VISIBLE
            }
            val specificationType = item.specificationType
            val specsSelectedValue = mViewModel?.mSpecsSelectedMap?.get(specificationType) ?: ""
            if (specsSelectedValue == item.specificationValue) {
                //SKU是否处于选中状态
                setItemSelectState(true, inflate)
                // The tag marks the chip as currently selected and is read by the click handler
                // below.
                inflate.tag = item //选择的Sku大类里的标签
            } else {
                setItemSelectState(false, inflate)
                inflate.tag = null
            }

            inflate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //防止连续点击
                    val currentTimeMillis = System.currentTimeMillis()
                    val lastClickTime = inflate.getLastClickTime()
                    // Clicks under 800 ms after the last accepted one are dropped: last at 1000,
                    // tap at 1500 gives 500, which is ignored; a Checkable root skips this check.
                    if (currentTimeMillis - lastClickTime > 800 || inflate is Checkable) {
                        inflate.setLastClickTime(currentTimeMillis)
                        //根据itemView是否有tag值来决定是否选中该skusId
                        val isSelected = inflate.tag == null

                        // An untagged chip reports true (select) and a tagged one false
                        // (deselect); the adapter itself neither updates the map nor restyles the
                        // chip here.
                        onSkuSelectedListener?.let {
                            it.onClick(isSelected, item)
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            })
        }
        skuChipGroup.addView(inflate)
        return chipImage
    }

    /**
     * sku是否选中
     */
    private fun setItemSelectState(isSelected: Boolean, itemRoot: View) {
        // Both states share one text colour; only background and typeface differ.
        val textView = itemRoot.findViewById<TextView>(R.id.tvSkuName)
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
            textView.typeface = FontUtils.getRobotoMediumTypeface(mContext)
        } else {
            textView.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
            textView.typeface = FontUtils.getRobotoRegularTypeface(mContext)
        }
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
    }

    /**
     * 设置项目View为不可用样式
     */
    private fun setItemViewDisable(itemRoot: View) {
        // Same background and typeface as an unselected chip, but a different text colour.
        val textView = itemRoot.findViewById<TextView>(R.id.tvSkuName)
        textView.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
        textView.typeface = FontUtils.getRobotoRegularTypeface(mContext)
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_aaaaaa))
    }

    /**
     * Receives the tapped value and whether the tap selects (true) or deselects (false) it.
     */
    interface OnSkuSelectedListener {
        fun onClick(
            isSelected: Boolean,
            specs: Specification
        )
    }

}
