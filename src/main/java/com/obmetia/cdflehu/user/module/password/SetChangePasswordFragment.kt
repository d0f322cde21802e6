/*
 * Runs a password-change screen with fields for the old password, the new password and its
 * confirmation. Edits in any of the three fields enable the submit button once all three are long
 * enough. Submitting checks the input locally, then asks the view model to change the password and
 * shows a loading indicator. A non-null result hides the loading and opens a success dialog that
 * closes the host activity, while any error is written to the hint text and also ends the loading.
 */
package com.obmetia.cdflehu.user.module.password

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.base.util.EditTextUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.DefaultTextDialog
import com.obmetia.cdflehu.user.module.password.pattern.PasswordPattern
import com.obmetia.cdflehu.user.module.password.vm.PasswordViewModel
import kotlinx.android.synthetic.main.set_change_password_fragment.*

class SetChangePasswordFragment : BaseVMFragment<PasswordViewModel>(), TextWatcher {
    companion object {
        fun newInstance(): SetChangePasswordFragment {
            return SetChangePasswordFragment()
        }
    }

    override fun getLayoutId(): Int = layoutId

    // Any replacement layout must still contain every view id used below, because initView reaches
    // the views directly through the synthetic accessors.
    fun setLayoutId(layoutId: Int) {
        this.layoutId=layoutId
    }
    private var layoutId=R.layout.set_change_password_fragment
    // Built lazily, so the cast to BaseActivity happens only on the first success; its callback
    // closes the activity.
    private val changePasswordPanel: DefaultTextDialog by lazy {
        DefaultTextDialog(activity as BaseActivity, content = "密码设置成功").setCallBack {
            activity?.finish()
        }
    }

    override fun initView() {
        super.initView()

        // The fragment itself is the watcher for all three fields, so afterTextChanged
        // re-evaluates the button whichever field is edited.
        edPassword1.addTextChangedListener(this);
        edPassword2.addTextChangedListener(this);
        edOldPassword.addTextChangedListener(this);
        //禁止复制、粘贴
        EditTextUtils.disableCopyAndPaste(edPassword1)
        EditTextUtils.disableCopyAndPaste(edPassword2)
        EditTextUtils.disableCopyAndPaste(edOldPassword)
        imgBack.setOnClickListener {
            activity?.finish()
        }

        checkBoxOld.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //设置EditText的文本为隐藏的
                edOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
            } else {
                //设置EditText的文本为可见的
                edOldPassword.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            }
            // Keeps the cursor at the end of the text after switching between masked and plain
            // display.
            edOldPassword.setSelection(edOldPassword.text.length)
        }
        checkBox1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //设置EditText的文本为隐藏的
                edPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance())
            } else {
                //设置EditText的文本为可见的
                edPassword1.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            }
            edPassword1.setSelection(edPassword1.text.length)
        }
        checkBox2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //设置EditText的文本为隐藏的
                edPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance())
            } else {
                //设置EditText的文本为可见的
                edPassword2.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            }
            edPassword2.setSelection(edPassword2.text.length)
        }
        btnAccount.setOnClickListener {

            val newPwd = edPassword1.text.toString()
            val sureNewPwd = edPassword2.text.toString()
            val pwd=edOldPassword.text.toString()
            // Checks run in a fixed order: mismatch first, then reuse of the old password, then
            // the patterns. For example, "abc12345" against "abc12346" reports the mismatch before
            // anything else is checked.
            if (TextUtils.equals(newPwd, sureNewPwd)) {
                if(newPwd==pwd){
                    showError("新密码与原密码一致，请重新输入")
                    return@setOnClickListener
                }
                // Rejected if the emoji pattern matches anywhere, or if the password pattern finds
                // no match; find() accepts a match on any part of the text, not only the whole
                // string.
                if (PasswordPattern.patternEmoji.matcher(newPwd).find() ||!PasswordPattern.patternPassword.matcher(newPwd).find()) {
                    showError("请输入符合安全要求的密码")
                    return@setOnClickListener
                }
                mViewModel.changePassword(pwd, newPwd)
                // The loading indicator is cleared either by the observer below or by showError.
                showDefaultLoading()
            } else {
                showError("确认密码与设置密码不一致，请重新输入")
            }
        }
        edOldPassword.requestFocus()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Null values are skipped, so in that case the loading indicator stays visible until
        // showError runs.
        mViewModel.changePassword.observe(this){
            it?.let {
                hideDefaultLoading()
                changePasswordPanel.show()
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Requires at least eight characters in each field; for example, a seven-character old
        // password keeps the button disabled.
        btnAccount.isEnabled = edPassword1.text.toString().length>7 && edPassword2.text.toString().length>7 && edOldPassword.text.length > 7
    }

    // The key is ignored; every error also hides any loading indicator that is still showing.
    override fun showError(msg: String,key:String) {
        tvErrorHint.text=msg
        hideDefaultLoading()
    }
}
