/*
 * Lists the spending records of one gift card, whose code arrives as the "giftCartCode" intent
 * extra. initData sends that code with UserManager.prepaidMobile to cardLog. initDataObserver puts
 * the records into the adapter, or installs an empty-state view when the result is empty. initView
 * sets the title bar text, the back button and the vertical list.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.adapter.GiftCartUsageRecordListAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordReq
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel

class GiftCartUsageRecordActivity : BaseVMActivity<CouponViewModel>() {
    override fun getLayoutId(): Int = R.layout.gift_cart_usage_record_activity

    private val adapter = GiftCartUsageRecordListAdapter(mutableListOf())

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)!!
            .let {
                it.text = this.resources?.getString(R.string.gift_cart_usage_record_title)
                it.visibility = View.VISIBLE
            }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)!!
            .setOnClickListener {
                finish()
            }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // If the extra is missing no request is made and the list stays empty; prepaidMobile!!
        // throws when it is null.
        intent.getStringExtra("giftCartCode")?.let {
            mViewModel.cardLog(
                GiftCardUsageRecordReq(
                    it,
                    UserManager.prepaidMobile!!
                )
            )
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mGiftCardUsageRecordLiveData.observe(this) {
            it?.let {
                // On an empty result setNewData is not called, so only the empty view is set.
                if (it.isEmpty()) {
                    // Inflating with the RecyclerView as parent, without attaching, gives the
                    // empty view layout params from that parent.
                    val view = LayoutInflater.from(this)
                        .inflate(
                            R.layout.item_order_list_empty_layout,
                            findViewById<RecyclerView>(R.id.recyclerView),
                            false
                        )
                    view.findViewById<TextView>(R.id.tvTips).text = "您还没有支出记录"
                    adapter.setEmptyView(view)
                } else {
                    adapter.setNewData(it)
                }
            }
        }
    }

    override fun getPageName(): String {
        // A fixed page name, returned regardless of the card shown.
        return "coupons"
    }
}
