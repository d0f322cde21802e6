/*
 * Shows the account-removal screen: a list of removal rules parsed from remote-config JSON, an
 * agreement line whose tail is a colored, underline-free link, and a remove button enabled only
 * while the agreement box is checked. The bind key arrives as an intent extra in initData and
 * controls whether the confirm dialog appears. Confirming shows loading and asks SettingViewModel
 * to remove the account. initDataObserver watches accountRemoveLiveData and, on a non-null result,
 * clears the user session and returns to the home page once the clear callback fires.
 */
package com.obmetia.cdflehu.user.module.setting

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.router.UserMangerCallBack
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.setting.adapter.AccountRemoveContentListAdapter
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveContentResp
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveReq
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel
import com.google.gson.Gson

class AccountRemoveActivity : BaseVMActivity<SettingViewModel>() {

    private val layoutId: Int = R.layout.account_remove_activity

    /**
     * Read from the "bindKey" extra; while it is null, tapping remove does nothing.
     */
    var bindKey: String? = null

    private val accountRemoveContentListAdapter: AccountRemoveContentListAdapter =
        AccountRemoveContentListAdapter(mutableListOf())

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initData() {
        super.initData()
        bindKey = intent.getStringExtra("bindKey")
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = resources.getString(R.string.account_remove_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this).apply {
                orientation = RecyclerView.VERTICAL
            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = accountRemoveContentListAdapter
        // Config may be null, and every use below goes through a safe call. Missing values give
        // null rules, an empty link label and link taps that do nothing.
        val config = ApolloConfigUtils.getApolloConfig(this)
        val accountRemoveContentResp = Gson().fromJson(
            config?.destroyAccountRules,
            AccountRemoveContentResp::class.java
        )
        accountRemoveContentListAdapter.setNewData(accountRemoveContentResp)
        val checkTxt = "已阅读并同意" + config?.logout.orEmpty()
        val spannableString = SpannableString(checkTxt)
        // Offset 6 is the length of the fixed six-character prefix, so the color covers only the
        // appended config.logout label. A four-character label gives a span from 6 to 10, and an
        // empty label gives an empty span.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_db322e)),
            6,
            checkTxt.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Uses the same range as the color span, so only the label is tappable; a tap opens
        // config.logoutUrl as an H5 page when it is present.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                config?.logoutUrl?.let {
                    Navigation.toH5(it, false)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 6, checkTxt.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<AppCompatTextView>(R.id.tvAgree).text = spannableString
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the press flash.
        findViewById<AppCompatTextView>(R.id.tvAgree).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tvAgree).highlightColor =
            Color.TRANSPARENT
        val btnRemove = findViewById<Button>(R.id.btnRemove)
        btnRemove.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated taps within 800 ms
            if (currentTimeMillis - btnRemove.getLastClickTime() > 800L || btnRemove is Checkable) {
                // The time is stored on the view itself, so the 800 ms window is measured from the
                // last accepted tap.
                btnRemove.setLastClickTime(currentTimeMillis)
                bindKey?.let {
                    CommonDialog(this, "注销账号", "取消", "注销", "注销后将无法恢复").apply {
                        setPositiveClick {
                            showDefaultLoading()
                            // Loading stays visible until the clear callback in initDataObserver
                            // hides it.
                            mViewModel.accountRemove(AccountRemoveReq(UserManager.mobile, it))
                        }
                    }.show()
                }
            }
        }
        // Removal therefore needs explicit agreement; the button's initial enabled state comes
        // from the layout.
        findViewById<AppCompatCheckBox>(R.id.checkAgree).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnRemove).isEnabled = isChecked
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.accountRemoveLiveData.observe(this) {
            if (it != null) {
                // Navigation runs inside the clear callback, so the session is cleared before the
                // activity finishes and the home page opens; the token string is ignored.
                UserManager.clear(object : UserMangerCallBack {
                    override fun getClientToken(string: String) {
                        hideDefaultLoading()
                        finish()
                        Navigation.toHomePage()
                    }
                })

            }
        }
    }

}
