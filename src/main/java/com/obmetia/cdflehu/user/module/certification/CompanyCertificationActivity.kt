/*
 * Runs the enterprise-certification screen. It takes a CompanyItem from the launching intent and
 * lists the mobile number plus the company's verification fields in an editable RecyclerView, and
 * it can also ask for a company email with a code. When the company wants a mail suffix, initData
 * first asks CertificationViewModel for suffixes, and the companyEmailLiveData observer then
 * builds the list and shows the email row; otherwise the list is built at once. Every edit,
 * whether from the adapter callback or the two text watchers, works out again whether the confirm
 * button is enabled. Confirm sends the field values as a key map, and the success observer stores
 * the company name, posts an event and closes the screen.
 */
package com.obmetia.cdflehu.user.module.certification

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.widget.CompanySelectEmailPopup
import com.obmetia.cdflehu.user.module.certification.adapter.CompanyEditListAdapter
import com.obmetia.cdflehu.user.module.certification.bean.CompanyCertificationReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyItem
import com.obmetia.cdflehu.user.module.certification.bean.VerifyFieldItem
import com.obmetia.cdflehu.user.module.certification.vm.CertificationViewModel
import com.lxj.xpopup.XPopup

/**
 * Implementing (Int, String) -> Unit lets the activity itself be handed to the adapter as
 * mTextListener, so invoke runs whenever a list field's text changes.
 */
class CompanyCertificationActivity : BaseVMActivity<CertificationViewModel>(), (Int, String) -> Unit {
    override fun getLayoutId(): Int = R.layout.company_certification_activity
    val companyEditListAdapter = CompanyEditListAdapter(emptyList())
    /**
     * Created by the first code response and reused afterwards, so later sends restart the same
     * 60-second countdown instead of stacking timers.
     */
    var countDownTimer: CountDownTimerUtils? = null
    /**
     * Filled in initData from the intent; while it is null, confirm does nothing and the list is
     * never built.
     */
    private var companyInfo: CompanyItem? = null
    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = resources?.getString(R.string.company_certification_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener { finish() }
        //重置企业
        val tvCompany = findViewById<TextView>(R.id.tvCompany)
        // Tapping the company name closes this screen and posts COMPANY_CERTIFICATION_RESET with
        // empty arguments; the 800 ms gap check drops double taps.
        tvCompany.setOnClickListener {
            // ignore repeated clicks within 800ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvCompany.getLastClickTime() > 800L || tvCompany is Checkable) {
                tvCompany.setLastClickTime(currentTimeMillis)
                finish()
                EventBusUtils.notifyEvent(EventType.COMPANY_CERTIFICATION_RESET,"","")
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = companyEditListAdapter
        // Must be set after the adapter is attached and before the user types, or edits in list
        // fields would not update the confirm button.
        companyEditListAdapter.mTextListener = this
        findViewById<EditText>(R.id.edCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Confirm is enabled only when no list field is null or empty and both the email and
            // code boxes hold text.
            override fun afterTextChanged(s: Editable?) {
                val list =
                    companyEditListAdapter.data.filter { entry: VerifyFieldItem -> entry.value.isNullOrEmpty() }
                findViewById<Button>(R.id.btnConfirm).isEnabled =
                    !(list.isNotEmpty() || findViewById<EditText>(R.id.edEmail).text.toString().isEmpty() || findViewById<EditText>(
                        R.id.edCode
                    ).text.toString().isEmpty())
            }

        })
        findViewById<EditText>(R.id.edEmail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Enables and darkens the get-code text as soon as the email box holds any text, then
            // applies the same confirm rule as the code watcher.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tvGetVerificationCode).apply {
                    val value = s.toString().isNotEmpty()
                    isEnabled =  value
                    setTextColor(ContextCompat.getColor(this@CompanyCertificationActivity,
                        if (value) R.color.color_777777 else R.color.color_dddddd))
                }
                val list =
                    companyEditListAdapter.data.filter { entry: VerifyFieldItem -> entry.value.isNullOrEmpty() }
                findViewById<Button>(R.id.btnConfirm).isEnabled =
                    !(list.isNotEmpty() || findViewById<EditText>(R.id.edEmail).text.toString().isEmpty() || findViewById<EditText>(
                        R.id.edCode
                    ).text.toString().isEmpty())
            }

        })
        val btnConfirm = findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnConfirm.getLastClickTime() > 800L || btnConfirm is Checkable) {
                btnConfirm.setLastClickTime(currentTimeMillis)
                // Without companyInfo the tap is swallowed, and no loading dialog is shown.
                companyInfo?.let {
                    showDefaultLoading()
                    val map = hashMapOf<String, String>()
                    // Fields with a null value are left out of the map, while empty strings are
                    // kept; each field's key becomes the map key, so a later duplicate key
                    // overwrites an earlier one.
                    companyEditListAdapter.data.forEach { verifyFieldItem: VerifyFieldItem ->
                        verifyFieldItem.value?.let { value -> map[verifyFieldItem.key] = value }
                    }
                    // Email and code are only sent while the email row is shown; the email is the
                    // typed local part followed by the suffix text in tvEmailEnd, joined with no
                    // separator.
                    if (findViewById<LinearLayoutCompat>(R.id.viewEmail).isVisible) {
                        map["email"] =
                            "${findViewById<EditText>(R.id.edEmail).text}${findViewById<AppCompatTextView>(R.id.tvEmailEnd).text}"
                        map["vercode"] = findViewById<EditText>(R.id.edCode).text.toString()
                    }
                    mViewModel.companyCertification(
                        CompanyCertificationReq(
                            it.id,
                            it.sunriseEmployee,
                            it.type,
                            it.typeName,
                            map
                        )
                    )
                }
            }
        }
        //获取验证码
        val tvGetVerificationCode = findViewById<TextView>(R.id.tvGetVerificationCode)
        // Sends the full address (typed part plus shown suffix) and the company name to request a
        // code; an empty email box sends nothing.
        tvGetVerificationCode.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvGetVerificationCode.getLastClickTime() > 800L || tvGetVerificationCode is Checkable) {
                tvGetVerificationCode.setLastClickTime(currentTimeMillis)
                val email = findViewById<EditText>(R.id.edEmail).text.toString()
                if (email.isNotEmpty()) {
                    mViewModel.enterpriseMailCaptcha(CompanyEmailReq(
                        "$email${findViewById<AppCompatTextView>(R.id.tvEmailEnd).text}",
                        companyInfo?.name!!
                    ))
                }
            }
        }
        //邮箱后缀
        val viewEmailEnd = findViewById<LinearLayoutCompat>(R.id.viewEmailEnd)
        viewEmailEnd.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewEmailEnd.getLastClickTime() > 800L || viewEmailEnd is Checkable) {
                viewEmailEnd.setLastClickTime(currentTimeMillis)
                val list = mViewModel.companyEmailLiveData.value?.list
                // The suffix picker only opens with two or more suffixes; choosing one replaces
                // the suffix text that the email and code requests then use.
                if (list.orEmpty().size > 1) {
                    XPopup.Builder(this)
                        .atView(findViewById<LinearLayoutCompat>(R.id.viewEmailEnd))
                        .hasShadowBg(true)
                        .asCustom(
                            CompanySelectEmailPopup(this@CompanyCertificationActivity, list!!)
                                .setOnClickListener {
                                    findViewById<AppCompatTextView>(R.id.tvEmailEnd).text = it
                                }
                        )
                        .show()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // With the suffix flag true, the list waits for the suffix response, and the
        // companyEmailLiveData observer calls initCompanyInfo; otherwise it is built right away.
        companyInfo = intent.getParcelableExtra("company_info")
        companyInfo?.let {
            if (it.desireMailSUffixB == true) {
                mViewModel.enterpriseMailSuffixes(CompanyEmailReq(name = it.name))
            } else {
                initCompanyInfo()
            }
        }
    }

    /**
     * Builds the list fresh each call and sets the starting confirm state; it reads suffixes from
     * the LiveData value, not from the email row's visibility.
     */
    private fun initCompanyInfo() {
        companyInfo?.let {
            //企业
            findViewById<TextView>(R.id.tvCompany).text = it.name
            //手机号
            val list = arrayListOf<VerifyFieldItem>()
            // The mobile entry always comes first, keyed "mobile" and taken from UserManager; if
            // that value is empty, confirm stays disabled until it is filled in.
            list.add(
                VerifyFieldItem(
                    "mobile",
                    "手机",
                    UserManager.mobile
                )
            )
            // A null verifyFieldList leaves only the mobile entry.
            it.verifyFieldList?.let { verifyFieldList -> list.addAll(verifyFieldList) }
            companyEditListAdapter.setNewData(list)
            val filter =
                companyEditListAdapter.data.filter { entry: VerifyFieldItem -> entry.value.isNullOrEmpty() }
            if (it.desireMailSUffixB == true && mViewModel.companyEmailLiveData.value?.list.orEmpty().isNotEmpty()) {
                // With the suffix flag set and suffixes returned, the email and code boxes must be
                // non-empty too, besides every list field.
                findViewById<Button>(R.id.btnConfirm).isEnabled =
                    if (!(filter.isNotEmpty() || findViewById<EditText>(R.id.edEmail).text.isNullOrEmpty() || findViewById<EditText>(
                            R.id.edCode
                        ).text.isNullOrEmpty())
                    ) true else false
            } else {
                // Without the suffix flag, or with no suffixes returned, only the list fields
                // decide, so for example one empty field out of three keeps confirm disabled.
                findViewById<Button>(R.id.btnConfirm).isEnabled =
                    filter.isEmpty()
            }
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // A non-null result ends loading, shows a toast, stores the displayed company name as a
        // one-item list, posts COMPANY_CERTIFICATION_SUCCESS and closes the screen.
        mViewModel.companyCertificationLiveData.observe(this) {
            it?.let {
                hideDefaultLoading()
                "企业认证完成".showToast(this)
                UserManager.setEnterpriseNames(arrayListOf(findViewById<TextView>(R.id.tvCompany).text.toString()))
                EventBusUtils.notifyEvent(EventType.COMPANY_CERTIFICATION_SUCCESS,"","")
                finish()
            }
        }
        mViewModel.companyEmailLiveData.observe(this) {
            it?.let {
                // Runs before the email row becomes visible; the confirm rule still covers email
                // and code because initCompanyInfo checks the LiveData list, which already holds
                // this response.
                initCompanyInfo()
                if (it.list.orEmpty().isNotEmpty()) {
                    findViewById<LinearLayoutCompat>(R.id.viewEmail).isVisible = true
                    findViewById<AppCompatTextView>(R.id.tvEmailEnd).text = it.list!![0]
                    // With exactly one suffix, the first suffix is preselected and the dropdown
                    // arrow hidden, matching the picker's two-or-more rule; with none, the row
                    // keeps its layout visibility and only the arrow is hidden.
                    if (it.list!!.size == 1) {
                        findViewById<AppCompatImageView>(R.id.imgDown).isGone = true
                    }
                }else{
                    findViewById<AppCompatImageView>(R.id.imgDown).isGone = true
                }
            }
        }
        mViewModel.companyEmailCodeLiveData.observe(this){
            it?.let {
                // The first code response builds a 60000 ms timer ticking every 1000 ms that
                // disables the get-code text; each tick shows whole seconds left, for example
                // 59500 / 1000 = 59, and on finish the retry text is shown and the button is
                // enabled again.
                if(countDownTimer ==null){
                    countDownTimer = CountDownTimerUtils.getCountDownTimer(this as BaseActivity)
                        .setMillisInFuture(60000)
                        .setCountDownInterval(1000)
                        .setOnCreateDelegate(){
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.isEnabled = false
                        }
                        .setTickDelegate { mills ->
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.text = resources?.getString(R.string.login_get_verification_code_repeat2)?.format(mills / 1000)

                        }.setFinishDelegate {
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.text =  resources?.getString(R.string.verification_code_repeat)
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.isEnabled = true
                        }
                    countDownTimer?.start()
                }else{
                    // Later code responses restart the existing timer from 60000 ms.
                    countDownTimer?.reStart(60000)
                }
            }
        }
    }

    /**
     * Hides the loading dialog that confirm showed, so a failed request does not leave it on
     * screen.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        hideDefaultLoading()
    }

    /**
     * Ignores position and text and checks the whole list again; email and code only count while
     * the email row is visible.
     */
    override fun invoke(position: Int, text: String) {
        val list =
            companyEditListAdapter.data.filter { entry: VerifyFieldItem -> entry.value.isNullOrEmpty() }
        if(findViewById<LinearLayoutCompat>(R.id.viewEmail).isVisible){
            findViewById<Button>(R.id.btnConfirm).isEnabled =
                !(list.isNotEmpty() || findViewById<EditText>(R.id.edEmail).text.toString().isEmpty() || findViewById<EditText>(
                    R.id.edCode
                ).text.toString().isEmpty())
        }else{
            findViewById<Button>(R.id.btnConfirm).isEnabled =
                !list.isNotEmpty()
        }
    }
}
