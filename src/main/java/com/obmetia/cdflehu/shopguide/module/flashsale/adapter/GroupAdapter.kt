/*
 * Binds each flash-sale time group as a tab sized to a third of the screen width minus 60 dp,
 * highlighted when its gid matches the view model's current group. Tapping a different group shows
 * loading and asks the view model for that group's list, and every tap is tracked.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.adapter

import android.view.ViewGroup
import android.widget.FrameLayout

import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.debugtool.widget.ball.utils.ScreenUtils
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.Group
import com.obmetia.cdflehu.shopguide.module.flashsale.view.GroupItemView
import com.obmetia.cdflehu.shopguide.module.flashsale.vm.FlashSaleViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupAdapter(data: MutableList<Group>?, var mViewModel: FlashSaleViewModel?) :
    BaseQuickAdapter<Group, BaseViewHolder>(R.layout.flash_group_item, data) {

    override fun convert(helper: BaseViewHolder, item: Group?) {
        val view = helper.getView<GroupItemView>(R.id.groupItemView)
        // A null item has a null gid, which matches only when no current group is set.
        view.setData(
            mViewModel?.curGroup?.value?.gid == item?.gid,
            item?.displayTime ?: "",
            item?.title ?: ""
        )
        // Example: a 1080 px screen with 60 dp at density 3 (180 px) gives (1080 - 180) / 3 = 300
        // px per tab.
        view.layoutParams = FrameLayout.LayoutParams(
            (ScreenUtils.getAppScreenWidth() - 60.getDp()) / 3,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.setOnClickListener {
            // Tapping the group already shown skips the reload; a null item requests gid 0.
            if (mViewModel?.curGroup?.value?.gid != item?.gid) {
                (mContext as BaseActivity).showDefaultLoading()
                mViewModel?.getFlashSaleList(item?.gid ?: 0)
            }
            ShopGuideTrackUtil.trackSecondSalesTabClick(mContext as BaseActivity)
        }
    }
}
