/*
 * Sets the screen flag that blocks screenshots, then fills R.id.fragment with one of three
 * password fragments. A true isResetPassword extra selects the reset fragment and passes along all
 * intent extras. Otherwise UserManager.isBindUserPassword chooses between changing an existing
 * password and setting a first one.
 */
package com.obmetia.cdflehu.user.module.password

import android.view.WindowManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.password.vm.PasswordViewModel

/**
 * desc   : 设置密码页
 */

class SetPasswordActivity : BaseVMActivity<PasswordViewModel>() {

    private val layoutId = R.layout.set_password_activity
    override fun getLayoutId() = layoutId
    /**
     * Page name reported to the base activity.
     */
    override fun getPageName() = "set_password"

    override fun initView() {
        super.initView()
        //不允许截屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun initData() {
        super.initData()
        // A fragment restored after recreation stays; adding another would stack a second one.
        if (supportFragmentManager.findFragmentById(R.id.fragment) != null) return
        // A missing extra or null extras gives false or null, and neither equals true, so either
        // case falls through to the UserManager check.
        val b = intent.extras?.getBoolean("isResetPassword",false)
        if(b==true){
            val fragment = SetForgetPasswordFragment.newInstance(intent.extras)
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment).commit()
        }else if (UserManager.isBindUserPassword == true) {
            //已经设置密码，去修改
            val fragment = SetChangePasswordFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment).commit()
        } else {
            //设定密码
            val fragment = SetBindPasswordFragment.newInstance(intent.extras)
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment).commit()
        }
    }

}
