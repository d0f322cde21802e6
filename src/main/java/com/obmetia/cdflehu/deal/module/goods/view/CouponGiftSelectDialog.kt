/*
 * Shows a bottom sheet where the user picks gifts from grouped sections and confirms the choice.
 * Assigning gifts flattens the groups into header and item rows in list, records each section's
 * pick limit and preloads any gifts already marked selected. Row taps go through
 * updateSelectedState, which checks additions against the group limit and keeps the "-1" entry
 * exclusive of every other pick. Confirming turns mSelectedGift into OrderCartItem lines for
 * listener.onSure, while the close icon only calls onBack.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftSectionEntity
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponSelectGiftAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.coupon_gift_select_dialog_view.view.*

class CouponGiftSelectDialog(
    context: Context,
    var isShowGiftType: Boolean = true,
    var merchantID: String?
) : BottomPopupView(context) {

    // The adapter is built with no rows and receives this dialog and isShowGiftType; bindData
    // later gives it its rows through setNewData.
    val adapter = CouponSelectGiftAdapter(null, this, isShowGiftType)

    // Every assignment, even of the same list, rebuilds the rows through bindData.
    var gifts: List<GiftFirstItem>? = null
        set(value) {
            field = value
            bindData()
        }

    // Flat row list that holds section headers and gift rows in display order, so adapter
    // positions index straight into it.
    val list = mutableListOf<CouponGiftSectionEntity>()
    //最大可选择数量 <groupid,amount>
    private val mMaxSelectedAmount = mutableMapOf<Int, Int>()
    //已选赠品列表
    val mSelectedGift = mutableListOf<GiftItem>()
    var listener: OnCallbackListener? = null

    // The views used in onCreate, such as rcyGiftList, iconClose and tvSure, come from this
    // layout.
    override fun getImplLayoutId(): Int {
        return R.layout.coupon_gift_select_dialog_view
    }

    override fun onCreate() {
        super.onCreate()
        rcyGiftList.adapter = adapter
        rcyGiftList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        iconClose?.setOnClickListener {
            dismiss()
            listener?.onBack()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Adds a blank 20dp row after the last item.
        adapter.addFooterView(View(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20.getDp())
        })
        adapter.setOnItemClickListener { _, _, position ->
            val data = list[position]
            if (!data.isHeader) {
                data.t?.let { giftItem ->
                    if ((giftItem.onSale && giftItem.stock > 0) || giftItem.giftKeyID == "-1") {
                        updateSelectedState(giftItem, false)
                    }
                }
            }
        }

        tvSure.setOnClickListener {
            val validSelectItems = mutableListOf<OrderCartItem>()
            // A gift with a null giftKeyID is skipped and never reaches onSure.
            mSelectedGift.forEach { gift ->
                validSelectItems.add(
                    OrderCartItem(
                        gift.giftID,
                        gift.leFoxID,
                        null,
                        if(gift.giftCount <=0) 1 else gift.giftCount,
                        gift.giftPrice,
                        true,
                        gift.giftKeyID ?: return@forEach
                    )
                )
            }
            // merchantID is passed through unchanged from the constructor.
            listener?.onSure(merchantID, validSelectItems)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 返回 选择项-最大可选数量
     */
    fun updateSelectedState(item: GiftItem, isUpdateNum: Boolean): Int {
        // Returns the group's remaining allowance when an addition goes over the limit, otherwise
        // -1. Example: limit 3, others in the group 2, item count 2, so the new total is 4 and the
        // remainder is 3 - (4 - 2) = 1; the item is added with count 1 and 1 is returned. With
        // others at 3 the remainder is 0 and nothing is added.
        val groupId = item.groupId
        val key = item.giftKeyID ?: ""
        // A group without a recorded limit is allowed one pick.
        val maxSelectAmount = mMaxSelectedAmount[groupId] ?: 1
        val selectedGift = mSelectedGift.find { it.giftKeyID == key }
        val noGift = mSelectedGift.find { it.giftKeyID == "-1" }
        // A count below 1 is raised to 1 before any sum, so a tapped item always counts at least
        // once.
        if (item.giftCount < 1) {
            item.giftCount = 1
        }
        // Tapping "-1" either clears everything, when it was already picked, or replaces all picks
        // with it alone.
        if (key == "-1") {
            //-- 选择不兑换，点击时直接选择
            if (noGift != null) {
                mSelectedGift.clear()
            } else {
                mSelectedGift.clear()
                mSelectedGift.add(item)
            }
            adapter.notifyDataSetChanged()
        } else {
            //-- 点击非不兑换项
            //--  不兑换存在 则移除
            if (noGift != null) {
                // Picking any ordinary gift drops the "-1" entry first, so the two never coexist.
                mSelectedGift.remove(noGift)
            }
            //-- 未选中当前点击项
            if (selectedGift == null || isUpdateNum) {
                //-- 计算可选数量
                val currentGroupSelectAmount =
                    mSelectedGift.filter { it.groupId == groupId && it.giftKeyID != item.giftKeyID }
                        .sumBy {  it.giftCount } //累加已选数量
                // The item's own earlier count is excluded from the sum and replaced by its new
                // count, so a count change is not added twice.
                val newGroupSelectAmount = currentGroupSelectAmount + item.giftCount
                if (newGroupSelectAmount > maxSelectAmount) {
                    //--限定组最大数量 ，都有已存在已选的对象 只能替换，没有已选则重新添加并限定最大值
                    val tips = context.resources.getString(R.string.gift_select_max_tips)
                    val text = String.format(tips, maxSelectAmount)
                    text.showToast(context, 0)
                    // Equals the limit minus what the rest of the group already uses.
                    val remainingAmount = maxSelectAmount - (newGroupSelectAmount - item.giftCount)

                    if (remainingAmount > 0) {
                        if (isUpdateNum && selectedGift != null) {
                            selectedGift.giftCount = item.giftCount
                        }else {
                            item.giftCount = remainingAmount
                            mSelectedGift.add(item)
                        }
                        adapter.notifyDataSetChanged()
                    }

                    // Runs on the over-limit path too, because that path returns before the final
                    // check.
                    emptySelectedProcess()
                    return remainingAmount
                }
                if (isUpdateNum && selectedGift != null) {
                    selectedGift.giftCount = item.giftCount
                }else {
                    mSelectedGift.add(item)
                }
                adapter.notifyDataSetChanged()
            } else {
                //-- 已存在,去除已选状态
                //-- 去除
                mSelectedGift.remove(selectedGift)
                adapter.notifyDataSetChanged()
            }
        }
        emptySelectedProcess()

        // -1 signals that no limit was hit.
        return -1
    }
    //处理无选中项场景
    private fun emptySelectedProcess() {
        //-- 如果没有选中项 -- 则必须选择不兑换
        if (mSelectedGift.isEmpty()) {
            // When no row has giftKeyID "-1", the selection stays empty.
            val group = list.find { it.t?.giftKeyID == "-1" }
            group?.t?.let {
                mSelectedGift.add(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 80% of the screen height.
        return (XPopupUtils.getScreenHeight(context) * .8f).toInt()
    }

    /**
     * 数据处理
     * 功能描述: 不兑换需要置顶显示  giftKeyID -1
     */
    private fun bindData() {
        // Only list is cleared here, while mSelectedGift and mMaxSelectedAmount keep earlier
        // entries.
        list.clear()
        gifts?.forEachIndexed { index, giftFirstItem ->
            //-- 处理不兑换
            if (index == 0 && giftFirstItem.giftList?.firstOrNull()?.giftKeyID == "-1") {
                val currentGift = giftFirstItem.giftList?.first()
                currentGift?.groupId = 0
                if (currentGift?.isSelected == true) {
                    //默认是1
                    if (currentGift.giftCount <= 0) {
                        currentGift.giftCount = 1
                    }
                    mSelectedGift.add(currentGift)
                }
                list.add(CouponGiftSectionEntity(currentGift!!))
                mMaxSelectedAmount[index] = 1 //最大可选数量
            } else {
                list.add(
                    CouponGiftSectionEntity(
                        true,
                        giftFirstItem.giftName ?: "",
                        giftFirstItem.giftType ?: ""
                    )
                )
                // Limits are keyed by section index, the same value passed as the first argument
                // of each GiftItem built below.
                mMaxSelectedAmount[index] = giftFirstItem.amount //最大可选数量
                val maxSize = giftFirstItem.giftList?.size ?: 0
                // Each gift is copied into a new GiftItem; the two boolean arguments are true for
                // the first and the last gift of the section.
                giftFirstItem.giftList?.forEachIndexed { giftIndex, item ->
                    val giftItem = GiftItem(
                        index,
                        item.giftID,
                        item.giftName,
                        item.giftNameSubName,
                        item.giftPic,
                        item.giftPrice,
                        item.giftAmount,
                        item.giftCount,
                        item.isSelected,
                        giftIndex == 0,
                        giftIndex == maxSize - 1,
                        item.stock,
                        item.onSale,
                        item.leFoxID,
                        item.giftKeyID,
                        item.order,
                        item.brandCode,
                        merchantCouponList = item.merchantCouponList
                    )
                    if (giftItem.isSelected == true) {
                        // Preselected gifts with a count of 0 or less start at 1, as in the "-1"
                        // branch.
                        if (giftItem.giftCount <= 0) {
                            giftItem.giftCount = 1
                        }
                        mSelectedGift.add(giftItem)
                    }
                    list.add(CouponGiftSectionEntity(giftItem))
                }

            }
        }
        // An empty result leaves the adapter with whatever rows it already had.
        if (list.isNotEmpty()) {
            adapter.setNewData(list)
        }
    }
}
