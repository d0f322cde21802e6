/*
 * Shows the installed version on an update-check screen and sends it to SettingViewModel when the
 * check row is tapped. The answer comes back through versionLiveData, observed in
 * initDataObserver. If a newer version is reported, the message and download URL go to
 * AppUpDataManager; otherwise a "latest version" dialog appears. Tapping the title opens a debug
 * window.
 */
package com.obmetia.cdflehu.user.module.setting

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.common.AppUpDataManager
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.DefaultTextDialog
import com.obmetia.cdflehu.debugtool.DebugWindowManager
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel

/**
 * 检查升级
 */
class CheckUpDataActivity : BaseVMActivity<SettingViewModel>() {

    private val layoutId = R.layout.setting_check_updata_activity

    /**
     * Lazy, so the dialog is built on the first result with no update and the same instance is
     * shown again on later checks.
     */
    private val checkHintPanel by lazy {
        DefaultTextDialog(this, content = "当前已是最新版本")
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView() {
        super.initView()
        val tvTitle = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)

        //点击这里测试，调出debug工具应用
        tvTitle.setOnClickListener {
            DebugWindowManager.openDebugStep2(this@CheckUpDataActivity)
        }

        tvTitle.text = resources.getString(R.string.setting_up_data)

        tvTitle.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener { finish() }
        // The same versionName is both shown on screen and passed to the view model for each
        // check.
        val versionName = packageManager.getPackageInfo(packageName, 16384).versionName

        findViewById<AppCompatTextView>(R.id.tvVersion).text = "当前版本  ${versionName}"
        findViewById<RelativeLayout>(R.id.viewCheck).setOnClickListener {
            mViewModel.version(versionName)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.versionLiveData.observe(this) {
            //有最新版本
            if (it?.hasNewVersion == true) {
                AppUpDataManager.downLoad(
                    this@CheckUpDataActivity,
                    "发现新版本可升级\nV${it.latestVersion}",
                    it.downloadUrl
                )
            } else {
                checkHintPanel.show()
            }
        }
    }
}
