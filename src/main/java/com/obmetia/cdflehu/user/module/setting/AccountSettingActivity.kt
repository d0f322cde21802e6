/*
 * Shows the account settings screen, whose only action besides back is the removal row. A tap on
 * that row is debounced by a timestamp stored on the view. An accepted tap records a click event
 * labelled with the row's visible text, then routes to verification with the ACCOUNT_REMOVE type.
 */
package com.obmetia.cdflehu.user.module.setting

import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel

class AccountSettingActivity : BaseVMActivity<SettingViewModel>() {
    private val layoutId: Int = R.layout.account_setting_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = resources.getString(R.string.account_setting_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        val viewRemove = findViewById<RelativeLayout>(R.id.viewRemove)
        viewRemove.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated taps within 800 ms
            if (currentTimeMillis - viewRemove.getLastClickTime() > 800L || viewRemove is Checkable) {
                viewRemove.setLastClickTime(currentTimeMillis)
                // The tracked label is the row's current text, so changing that text also changes
                // the reported event name.
                UserTrack.setClick(this, findViewById<TextView>(R.id.tvRemoveText).text.toString())
                Navigation.toVerify(VerifyTypeConstants.ACCOUNT_REMOVE)
            }
        }
    }

}
