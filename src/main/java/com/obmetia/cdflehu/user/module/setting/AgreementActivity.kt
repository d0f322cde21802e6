/*
 * Lists the app's legal documents: a title bar, two row labels taken from remote config, and rows
 * that each open a document page. The agreement, privacy and certificate rows open fixed H5
 * addresses, and certificate taps are debounced by 800 ms. The shopping-notice row reads config
 * again at tap time and passes its URL to the general router.
 */
package com.obmetia.cdflehu.user.module.setting

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel

class AgreementActivity : BaseVMActivity<SettingViewModel>() {
    private val layoutId: Int = R.layout.setting_agreement_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = resources.getString(R.string.setting_agree)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        // With no config, both labels are set to null and the rows show empty text.
        val config = ApolloConfigUtils.getApolloConfig(this)
        findViewById<TextView>(R.id.tvLoginText).text =
            config?.login
        findViewById<TextView>(R.id.tvPrivacyText).text =
            config?.privacy
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        findViewById<RelativeLayout>(R.id.viewAgreement).setOnClickListener {
            Navigation.toH5("https://static.example/html/statement/agreement.html", false)
        }
        findViewById<RelativeLayout>(R.id.viewPrivacy).setOnClickListener {
            Navigation.toH5("https://static.example/html/statement/privacy.html", false)
        }
        findViewById<RelativeLayout>(R.id.viewShoppingNotice).setOnClickListener {
            // Config is fetched again on each tap; with no config or no noticeToBuyUrl, the tap
            // does nothing.
            ApolloConfigUtils.getApolloConfig(this)?.noticeToBuyUrl?.let { noticeToBuyUrl ->
                Navigation.to(this, noticeToBuyUrl)
            }
        }
        val viewCertificate = findViewById<RelativeLayout>(R.id.viewCertificate)
        viewCertificate.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated taps within 800 ms
            if (currentTimeMillis - viewCertificate.getLastClickTime() > 800L || viewCertificate is Checkable) {
                // The time is recorded before navigating, so a second tap within the window is
                // dropped even if the page has not opened yet.
                viewCertificate.setLastClickTime(currentTimeMillis)
                Navigation.toH5("https://static.example/html/statement/certificate.html", false)
            }
        }
    }

}
