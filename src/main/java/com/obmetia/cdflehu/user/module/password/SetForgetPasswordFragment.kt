/*
 * Runs the second step of a password reset: the user types a new password twice, and it is sent to
 * the view model with the mobile number, bind key and access token taken from the fragment
 * arguments. initData fills those three fields, and initView wires the visibility toggles, the
 * length-gated submit button and the validation chain. A non-null value from resetLiveData hides
 * the loading indicator, shows a success dialog and posts RESET_PASSWORD_SUCCESS. Every failure,
 * local or reported through showError, lands in tvErrorHint and hides the loading indicator.
 */
package com.obmetia.cdflehu.user.module.password

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.EditTextUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.DefaultTextDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.password.pattern.PasswordPattern
import com.obmetia.cdflehu.user.module.password.vm.PasswordViewModel
import kotlinx.android.synthetic.main.set_forget_password_fragment.*

class SetForgetPasswordFragment : BaseVMFragment<PasswordViewModel>(),
        TextWatcher {

    // Changing it only matters if setLayoutId runs before the base class reads getLayoutId.
    private var layoutId = R.layout.set_forget_password_fragment
    override fun getLayoutId() = layoutId
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    // Filled in initData; if any of the three stays null, the submit click does nothing and shows
    // no error.
    var accessToken: String? = null
    var binKey: String? = null
    var mobileNo: String? = null


    override fun initView() {
        super.initView()
        // Both fields share this watcher, so any edit to either re-runs afterTextChanged to update
        // the button.
        edPassword1.addTextChangedListener(this)
        edPassword2.addTextChangedListener(this)
        EditTextUtils.disableCopyAndPaste(edPassword1)
        EditTextUtils.disableCopyAndPaste(edPassword2)
        imgBack.setOnClickListener {
            activity?.finish()
        }
        // Checked masks the text and unchecked shows it in plain form.
        checkBox1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edPassword1.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edPassword1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            edPassword1.setSelection(edPassword1.text.length)
        }

        checkBox2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edPassword2.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edPassword2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            edPassword2.setSelection(edPassword2.text.length)
        }
        btnAccount.setOnClickListener {
            val pwd1 = edPassword1.text.toString()
            val pwd2 = edPassword2.text.toString()
            // The match is checked first, so a mismatch is reported even when the password would
            // fail the pattern checks.
            if (TextUtils.equals(pwd1, pwd2)) {
                val matcher = PasswordPattern.patternEmoji.matcher(pwd1)
                // To pass, the emoji pattern must find nothing and the password pattern must find
                // a match.
                if (!matcher.find() && PasswordPattern.patternPassword.matcher(pwd1).find()) {// 密码规范
                    if (binKey != null && mobileNo != null && accessToken != null) {
                        showDefaultLoading()
                        mViewModel.resetPassword(mobileNo!!, pwd1, binKey!!, accessToken!!)
                    }
                } else {
                    showError("请输入符合安全要求的密码")
                }
            } else {
                showError("确认密码与设置密码不一致，请重新输入")
            }

        }

        edPassword1.requestFocus()

    }

    override fun initData() {
        super.initData()
        binKey = arguments?.getString("bindKey")
        mobileNo = arguments?.getString("mobileNo")
        accessToken = arguments?.getString("accessToken")
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Only a non-null response counts as success, and failures reach the user through
        // showError.
        mViewModel.resetLiveData.observe(this) { resp ->
            if (resp != null) {
                hideDefaultLoading()
                changePasswordPanel.show()
                EventBusUtils.notifyEvent(EventType.RESET_PASSWORD_SUCCESS, "", "")
            }
        }
    }

    // Lazy, so the dialog is built on the first success, and the host activity must then be a
    // BaseActivity. Its callback closes the whole screen.
    private val changePasswordPanel by lazy {
        DefaultTextDialog(activity as BaseActivity, content = "密码设置成功").setCallBack {
            activity?.finish()
        }
    }


    companion object {
        /**
         * A null bundle leaves all three credential fields null, so submitting never calls the
         * view model.
         */
        fun newInstance(bundle: Bundle?): SetForgetPasswordFragment {
            val fragment = SetForgetPasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Both fields need at least 8 characters: 8 and 8 enables the button, 7 and 12 disables
        // it.
        btnAccount.isEnabled = edPassword1.text.toString().length > 7 && edPassword2.text.toString().length > 7
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


    // The key is ignored, and the message replaces any earlier hint.
    override fun showError(msg: String, key: String) {
        tvErrorHint.text = msg
        hideDefaultLoading()
    }

}
