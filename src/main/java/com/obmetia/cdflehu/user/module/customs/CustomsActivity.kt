/*
 * Lets the user enter and confirm the name, phone number and ID number used for customs clearance,
 * reached through the "/user/customs" route. Stored info from UserManager prefills the fields, and
 * the three text watchers keep the confirm button enabled only while every field passes its length
 * check. Tapping confirm hands a CustomsInfo to the view model. When saveClearanceLiveData
 * delivers a non-null result, it is stored in UserManager, broadcast as CUSTOMS_INFO_CONFIRM and
 * the screen closes.
 */
package com.obmetia.cdflehu.user.module.customs

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.customs.vm.CustomsViewModel
import kotlinx.android.synthetic.main.customs_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/customs")
class CustomsActivity : BaseVMActivity<CustomsViewModel>() {

    override fun getLayoutId(): Int = R.layout.customs_activity

    override fun initView() {
        ARouter.getInstance().inject(this)
        super.initView()

        //初始化视图数据
        val tvTitle = titleBar.findViewById<TextView>(R.id.tvCenter)
        tvTitle.text = resources?.getString(R.string.customs_title)
        tvTitle.visibility = View.VISIBLE
        titleBar.findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        setInfoColor()

        // The watchers are attached after this block, so these setText calls do not run the length
        // check, and the button is enabled whenever stored info exists.
        UserManager.customsInfo?.let {
            edName.setText(it.realName)
            edPhone.setText(it.mobileNo)
            edIdCard.setText(it.idCode)
            btnConfirm.isEnabled = true
        }

        // 输入框监听
        edName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An 18-character ID and an 11-character phone are required, along with a
                // non-empty name. For example, a 10-digit phone keeps the button disabled. All
                // three watchers repeat this rule, so a change must be made in each one.
                btnConfirm.isEnabled = edName.getText().toString().isNotEmpty() && edIdCard.getText()
                    .toString().length == 18 && edPhone.getText().toString().length == 11
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        edIdCard.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                btnConfirm.isEnabled = edName.getText().toString().isNotEmpty() && edIdCard.getText()
                    .toString().length == 18 && edPhone.getText().toString().length == 11
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        edPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                btnConfirm.isEnabled = edName.getText().toString().isNotEmpty() && edIdCard.getText()
                    .toString().length == 18 && edPhone.getText().toString().length == 11
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        btnConfirm?.setOnClickListener {
            // Values are read from the fields at tap time, so edits made after prefill are what
            // get saved.
            mViewModel.saveClearance(
                CustomsInfo(
                    edName.getText().toString(),
                    edPhone.getText().toString(),
                    edIdCard.getText().toString()
                )
            )
        }
    }

    /**
     * 设置"1."及其紧随的内容为深灰色
     */
    private fun setInfoColor() {
        // The span below depends on this exact text. If the wording changes, the end index must be
        // updated too.
        val titleText = "1.清关信息所填写的姓名、手机号码、身份证号码必须为同一人，并与收件人、支付人一致。"
        val spannableString = SpannableString(titleText)

        // 前6个字符 "1.清关信息"
        spannableString.setSpan(
            ForegroundColorSpan(ResourceUtils.getResColor(R.color.color_777777)),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tvInfoOne?.text = spannableString
    }

    override fun initDataObserver() {
        super.initDataObserver()
        //保存报关信息
        mViewModel.saveClearanceLiveData.observe(this) {
            // A null result leaves the screen open so the user can retry.
            if (it != null) {
                // The info is stored before the event is posted, so UserManager already holds it
                // when receivers run.
                UserManager.upCustomsInfo(it)
                EventBusUtils.notifyEvent(EventType.CUSTOMS_INFO_CONFIRM, it)
                finish()
            }
        }
    }
}
