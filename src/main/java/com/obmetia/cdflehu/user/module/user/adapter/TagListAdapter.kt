/*
 * Binds each CompanyTagEntity to its row by loading its tinyIcon into imgIcon with Glide. No other
 * view is set and no click handling is attached.
 */
package com.obmetia.cdflehu.user.module.user.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.bean.CompanyTagEntity
import com.obmetia.cdflehu.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TagListAdapter(data: MutableList<CompanyTagEntity>, @LayoutRes idRes: Int = R.layout.item_company_tags_item_layout):BaseQuickAdapter<CompanyTagEntity, BaseViewHolder>(idRes,data) {

    /**
     * 将item里面的组件和相关操作都放到此方法里实现，控制item的布局以及初始化数据。
     */
    override fun convert(helper: BaseViewHolder, item: CompanyTagEntity?) {
        //只要得到的item对象不为空，就可以用来做相关的操作啦
        val imgIcon = helper.getView<ImageView>(R.id.imgIcon)
        // For a null item Glide is not called, so a recycled row keeps the image from its previous
        // binding.
        item?.let {
            Glide.with(mContext)
                .load(it.tinyIcon)
                .into(imgIcon)
        }

    }
}
