/*
 * Lets the user set a login name and password and bind them to their account, closing the screen
 * once the server accepts or the user opts out. Three fields drive one watcher that enables the
 * submit button once the length minimums are met. On submit, the passwords must match and pass the
 * pattern checks before the view model is called and a loading indicator shows. The view model's
 * non-null result updates UserManager and shows one of two success dialogs. Errors are tracked,
 * shown in the hint text and clear the loading indicator.
 */
package com.obmetia.cdflehu.user.module.password

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.EditTextUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.DefaultTextDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.module.password.pattern.PasswordPattern
import com.obmetia.cdflehu.user.module.password.vm.PasswordViewModel

class SetBindPasswordFragment : BaseVMFragment<PasswordViewModel>(), TextWatcher {
    override fun getLayoutId(): Int = R.layout.set_bind_password_fragment

    /**
     * Dialog shown after binding when tvAfter is not GONE, which is the new-user path; confirming
     * it closes the host activity.
     */
    private val setPasswordPanel by lazy {
        DefaultTextDialog(activity as BaseActivity, content = "注册成功").setCallBack {
            activity?.finish()
        }
    }

    /**
     * Dialog shown after binding when tvAfter is GONE; confirming it closes the host activity.
     */
    private val setPasswordPanel2 by lazy {
        DefaultTextDialog(activity as BaseActivity, content = "用户名密码设置成功").setCallBack {
            activity?.finish()
        }
    }

    /**
     * Confirmation for skipping the step via tvAfter; on confirm it records the skip with
     * UserTrack before closing the activity.
     */
    private val textPanel by lazy {

        val title = resources.getString(R.string.account_panel_title)

        val context = resources.getString(R.string.account_panel_content)

        DefaultTextDialog(activity as BaseActivity, title, context,).setCallBack {

                UserTrack.afterSetAccountPassword(activity as BaseActivity)
                activity?.finish()
        }
    }

    override fun initView() {
        super.initView()

        requireView().findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tvAfter).setOnClickListener {
            textPanel.show()
        }

        // The fragment is the watcher for all three fields, so any edit re-runs the button check
        // in afterTextChanged.
        requireView().findViewById<EditText>(R.id.edName)
            .addTextChangedListener(this)

        requireView().findViewById<EditText>(R.id.edPassword1)
            .addTextChangedListener(this)

        requireView().findViewById<EditText>(R.id.edPassword2)
            .addTextChangedListener(this)

        EditTextUtils.disableCopyAndPaste(requireView().findViewById<EditText>(R.id.edPassword1))
        EditTextUtils.disableCopyAndPaste(requireView().findViewById<EditText>(R.id.edPassword2))

        // Checked means masked and unchecked means plain text, so the box works as a hide toggle
        // rather than a show toggle.
        requireView().findViewById<CheckBox>(R.id.checkBox1)
            .setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
                val edPassword1 = requireView().findViewById<EditText>(R.id.edPassword1)
                if (isChecked) {
                    edPassword1.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                } else {
                    edPassword1.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                requireView().findViewById<EditText>(R.id.edPassword1).setSelection(requireView().findViewById<EditText>(R.id.edPassword1).text.length)
            }

        requireView().findViewById<CheckBox>(R.id.checkBox2)
            .setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
                val edPassword2 = requireView().findViewById<EditText>(R.id.edPassword2)
                if (isChecked) {
                    edPassword2.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                } else {
                    edPassword2.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                requireView().findViewById<EditText>(R.id.edPassword2).setSelection(requireView().findViewById<EditText>(R.id.edPassword2).text.length)
            }

        requireView().findViewById<Button>(R.id.btnAccount).setOnClickListener {
            val newPassword = requireView().findViewById<EditText>(R.id.edPassword1).text.toString()
            val newPassword2 = requireView().findViewById<EditText>(R.id.edPassword2).text.toString()

            // The match check runs before the format check, so a mismatch is reported even when
            // both entries are also malformed.
            if (TextUtils.equals(newPassword, newPassword2)) {
                // Rejected if the password contains anything patternEmoji finds, or if
                // patternPassword finds no match.
                if (PasswordPattern.patternEmoji.matcher(newPassword).find() || !PasswordPattern.patternPassword.matcher(
                        newPassword
                    ).find()
                ) {
                    //密码格式错误
                    showError("请输入符合安全要求的密码")
                    return@setOnClickListener
                }
                // The loading indicator is cleared either by the observer on success or by
                // showError.
                mViewModel.bindUserPassword(newPassword, requireView().findViewById<EditText>(R.id.edName).text.toString())
                showDefaultLoading()
            } else {
                //确认密码与设置密码不一致，请重新输入
                showError("确认密码与设置密码不一致，请重新输入")
                return@setOnClickListener
            }
        }

        requireView().findViewById<EditText>(R.id.edName).requestFocus()
    }

    override fun initData() {
        super.initData()
        // A missing bundle or a missing "isNewUser" key leaves tvAfter at its layout visibility;
        // only true makes it visible.
        arguments?.getBoolean("isNewUser", false)?.let {
            if (it) requireView().findViewById<TextView>(R.id.tvAfter).visibility = View.VISIBLE
        }

        // Prefills the name with the stored user name, or an empty field when none is stored.
        requireView().findViewById<EditText>(R.id.edName).setText(UserManager.userName?: "")
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Null results are ignored, so the loading indicator stays up until showError or a
        // non-null value arrives.
        mViewModel.bindUserPassword.observe(this) {
            if (it != null) {
                UserTrack.setAccountPassword(activity as BaseActivity, true, "")
                hideDefaultLoading()
                UserManager.setIsBindUserPassword(true)
                // Stores whatever is in the name field when the result arrives.
                UserManager.putUserName(requireView().findViewById<EditText>(R.id.edName).text.toString())
                // tvAfter's visibility is used as the new-user flag to choose the message.
                if (requireView().findViewById<TextView>(R.id.tvAfter).visibility == View.GONE) {
                    setPasswordPanel2.show()
                } else {
                    setPasswordPanel.show()
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Enables the button only when both passwords have at least 8 characters and the name has at
     * least 6; for example, a 5-character name keeps it disabled whatever the passwords are.
     */
    override fun afterTextChanged(s: Editable?) {
        requireView().findViewById<Button>(R.id.btnAccount).isEnabled =
            (requireView().findViewById<EditText>(R.id.edPassword1).text.toString().length > 7
                    && requireView().findViewById<EditText>(R.id.edPassword2).text.toString().length > 7
                    && requireView().findViewById<EditText>(R.id.edName).text.toString().length > 5)
    }


    /**
     * Every error path records a failed attempt with the message and clears the loading indicator,
     * so local validation errors are tracked too.
     */
    override fun showError(msg: String, key: String) {
        UserTrack.setAccountPassword(activity as BaseActivity, false, msg)

        requireView().findViewById<TextView>(R.id.tvErrorHint).text = msg
        hideDefaultLoading()
    }

    companion object {
        /**
         * The bundle becomes the fragment's arguments, from which initData reads "isNewUser".
         */
        fun newInstance(bundle: Bundle?): SetBindPasswordFragment {
            return SetBindPasswordFragment().apply {
                arguments = bundle
            }
        }
    }
}
