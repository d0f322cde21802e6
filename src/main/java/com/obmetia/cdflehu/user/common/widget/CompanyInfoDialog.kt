/*
 * Bottom-anchored dialog that shows CompanyTagEntity pages in a Banner with a rectangle indicator,
 * and closes from a throttled close button or when paused. initView finds the close button and the
 * banner. setCurrentItem must run after that: it attaches the adapter, jumps to a page without
 * animation and adds the indicator, and each banner call is skipped while banner is still null.
 */
package com.obmetia.cdflehu.user.common.widget

import android.view.Gravity
import android.widget.Checkable
import android.widget.ImageView
import com.obmetia.cdflehu.base.bean.CompanyTagEntity
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.adapter.CompanyBannerAdapter
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import java.util.concurrent.TimeUnit

class CompanyInfoDialog(var list: List<CompanyTagEntity>): BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_company_info_layout
    }


    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }

    private var banner: Banner<*, CompanyBannerAdapter>? = null

    override fun initView() {
        super.initView()
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.let {
            it.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Example: a last click at 1000 ms and this one at 1500 ms give 500, which is not
                // above 800, so the tap is ignored unless the view is Checkable, which always
                // passes.
                if (currentTimeMillis - it.getLastClickTime() > TimeUnit.MILLISECONDS.toMillis(800) ||
                    it is Checkable
                ) {
                    it.setLastClickTime(currentTimeMillis)
                    dismiss()
                }
            }
        }

        banner = mRootView?.findViewById(R.id.viewPager)
    }

    fun setCurrentItem(position:Int) {
        // The adapter is rebuilt from list on every call, so a reassigned list shows on the next
        // call.
        banner?.setAdapter(CompanyBannerAdapter(list),false)
        banner?.setCurrentItem(position,false)
        banner?.setIndicator(RectangleIndicator(requireContext()))
    }

    /**
     * Dismisses whenever the host pauses, so the dialog is gone once the screen goes to the
     * background or another screen opens.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }
}
