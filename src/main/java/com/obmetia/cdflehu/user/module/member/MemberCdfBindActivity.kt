/*
 * Links a member account by an 18-character entry typed into edCdf. The mobile number, member type
 * and bindKey come from the launching intent. Confirm is enabled only at exactly 18 characters and
 * is debounced by 800 ms. It sends a MemberBindReq carrying bindKey and the entry through
 * memberCdfBind. On a successful response the token is stored and the member list fetched. Code
 * 10005 shows a toast and clears the hint, and any other failure shows its message. When the list
 * arrives it is stored, a MEMBER_BIND_SUCCESS event is broadcast and the screen closes.
 */
package com.obmetia.cdflehu.user.module.member

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.member.vm.MemberViewModel
import com.google.gson.Gson

class MemberCdfBindActivity : BaseVMActivity<MemberViewModel>() {
    override fun getLayoutId(): Int = R.layout.member_cdf_bind_activity
    private var mobileNo: String? = null
    private var memberType: String? = null
    /**
     * bindKey is passed into the request as read from the intent and may be null. Only memberType
     * and mobileNo are checked before sending.
     */
    private var bindKey: String? = null

    override fun initView() {
        super.initView()
        val titleBar = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        titleBar.text = resources?.getString(R.string.member_list_title)
        titleBar.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
            }

        val edCdf = findViewById<EditText>(R.id.edCdf)
        edCdf.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null editable, or any length other than 18, keeps Confirm disabled.
                findViewById<Button>(R.id.btnConfirm).isEnabled =
                    s != null && s.toString().length == 18
            }
        })

        mobileNo = intent.getStringExtra("mobileNo")
        memberType = intent.getStringExtra("memberType")
        bindKey = intent.getStringExtra("bindKey")

        val btnConfirm = findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            // Ignore repeated taps within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a tap 500 ms after the last accepted one is ignored, and one at 900 ms is
            // accepted and becomes the new reference time.
            if (currentTimeMillis - btnConfirm.getLastClickTime() > 800L || btnConfirm is Checkable) {
                btnConfirm.setLastClickTime(currentTimeMillis)
                // If either extra is missing, the accepted tap still updates the click time but
                // sends nothing and shows no loading.
                if (!memberType.isNullOrEmpty() && !mobileNo.isNullOrEmpty()) {
                    showDefaultLoading()
                    mViewModel.memberCdfBind(
                        MemberBindReq(
                            memberType!!,
                            mobileNo!!,
                            UserManager.refreshToken,
                            bindKey,
                            findViewById<EditText>(R.id.edCdf).text.toString()
                        )
                    )
                }
            }
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()

        mViewModel.memberCdfBindRespLiveData.observe(this) {
            if (it.success) {
                // data is cast to TokenInfoEntity and stored before the member list is requested,
                // so the token is updated first.
                UserManager.upToken(it.data as TokenInfoEntity)
                mViewModel.getMemberList()
            } else if (it.code == 10005) {
                "验证码已失效，请返回上一步重新验证手机号".showToast(this)
                showError("")
            } else {
                // Any other failure puts the response message into the hint and hides loading.
                showError(it.message)
            }
        }


        mViewModel.memberListLiveData.observe(this) { entityMemberList ->
            entityMemberList?.let {
                hideDefaultLoading()
                // Unlike MemberBindActivity, the list is stored even when it is empty.
                UserManager.upMemberList(entityMemberList)
                EventBusUtils.notifyEvent(EventType.MEMBER_BIND_SUCCESS, Gson().toJson(it), "")
                "账号关联成功".showToast(this, Toast.LENGTH_SHORT)
                finish()
            }
        }
    }

    override fun showError(msg: String, key: String) {
        hideDefaultLoading()
        // Loading is hidden before the hint text is set, so the error path always ends the loading
        // state.
        findViewById<TextView>(R.id.tvErrorHint).text = msg
    }
}
