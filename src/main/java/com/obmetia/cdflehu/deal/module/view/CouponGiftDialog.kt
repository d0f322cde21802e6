/*
 * A bottom popup built on XPopup's BottomPopupView that lists gift items and is capped at 80% of
 * the screen height. Assigning gifts rebuilds the section entities and hands them to the adapter.
 * The close icon dismisses the popup and then notifies the listener's onBack.
 */
package com.obmetia.cdflehu.deal.module.view

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftSectionEntity
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.OnBackListener
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

class CouponGiftDialog(context: Context) : BottomPopupView(context) {
    /**
     * Created with the dialog, so gifts can be assigned before onCreate attaches the adapter to
     * the RecyclerView.
     */
    val adapter = CouponGiftAdapter(null)
    val list: MutableList<CouponGiftSectionEntity> = arrayListOf()
    var listener: OnBackListener? = null
    override fun getImplLayoutId(): Int {
        return R.layout.coupon_gift_dialog_view
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.rcyGiftList).adapter = adapter
        findViewById<RecyclerView>(R.id.rcyGiftList)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<AppCompatImageView>(R.id.iconClose)?.setOnClickListener {
            dismiss()
            listener?.onBack()
        }
    }

    /**
     * 最大高度
     */
    override fun getMaxHeight(): Int {
        // For example, a screen 2000 px tall caps the popup at 1600 px.
        return (XPopupUtils.getScreenHeight(context) * .8f).toInt()
    }

    var gifts: List<GiftItem>? = null
        set(value) {
            field = value
            bindData()
        }

    private fun bindData() {
        list.clear()
        // A null gifts value adds nothing, leaving the list empty.
        gifts?.forEach {
            list.add(CouponGiftSectionEntity(it))
        }
        // Only a non-empty list is passed to setNewData. An empty one just triggers a refresh of
        // whatever the adapter already holds.
        if (list.isNotEmpty()) {
            adapter.setNewData(list)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

}
