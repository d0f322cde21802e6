/*
 * A settings screen that wires each row to click tracking and navigation, refreshes the signed-in
 * user's details every time it resumes, and measures and clears the app's cache directories.
 * initView registers all click handlers once. upData then reads UserManager state and the cached
 * remote config to decide which rows show, which rows carry an arrow drawable and which label the
 * password row uses, and it finishes by recomputing the cache size. Logout asks for confirmation,
 * sends the logout request, clears UserManager, and runs upData again once the callback delivers a
 * client token. Cache clearing deletes files on the IO dispatcher and returns to the main thread
 * to show a toast and refresh the size label.
 */
package com.obmetia.cdflehu.user.module.setting

import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.common.AppUpDataManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.router.UserMangerCallBack
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.swtichbutton.SwitchView
import com.obmetia.cdflehu.debugtool.DebugWindowManager
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.module.bind.MobileBindActivity
import com.obmetia.cdflehu.user.module.certification.SelectCompanyActivity
import com.obmetia.cdflehu.user.module.member.MemberListActivity
import com.obmetia.cdflehu.user.module.password.SetPasswordActivity
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel
import kotlinx.android.synthetic.main.setting_activity.*

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingActivity : BaseVMActivity<SettingViewModel>() {
    override fun getLayoutId(): Int = R.layout.setting_activity
    private lateinit var imgBack: ImageView
    private lateinit var tvCenter: TextView

    override fun initView() {
        super.initView()
        tvCenter = findViewById<View>(R.id.titleBar).findViewById(R.id.tvCenter)
        tvCenter.setOnClickListener {
            DebugWindowManager.openDebugStep1()
        }
        imgBack = findViewById<View>(R.id.titleBar).findViewById(R.id.imgBack)
        imgBack.singleClick {
            finish()
        }
        findViewById<RelativeLayout>(R.id.viewName).singleClick {
            UserTrack.setClick(this, tvNameText.text.toString())
            // The name row opens password setup only when the user has no bound password and
            // remote config sets passwordLogin to 1. The `!= true` check treats a null flag as
            // false, and upData uses the same condition to decide whether the name shows an arrow.
            if (UserManager.isBindUserPassword != true && ApolloConfigUtils.cacheConfig?.passwordLogin == 1) {
                startActivity(Intent(this, SetPasswordActivity::class.java))
            }
        }
        findViewById<RelativeLayout>(R.id.viewSetPassword).singleClick {
            UserTrack.setClick(this, tvSetPasswordText.text.toString())
            startActivity(Intent(this, SetPasswordActivity::class.java))
        }
        // Logout uses a 1500 ms single-click window for the button.
        findViewById<Button>(R.id.btnLogout).singleClick(time = 1500L) {
            UserTrack.setClick(this, btnLogout.text.toString())
            CommonDialog(this, "您确定退出当前账号吗？", negativeText = "取消", positiveText = "确定")
                .setPositiveClick {
                    // The access token is read here, before UserManager.clear runs later in this
                    // same handler.
                    mViewModel.accountLogout(UserManager.accessToken!!)
                    showDefaultLoading()
                    // upData runs only after clear reports a new client token, so the loading
                    // indicator stays up until then; upData then hides viewUser and the logout
                    // button if isLogin is now false.
                    UserManager.clear(object : UserMangerCallBack {
                        override fun getClientToken(token: String) {
                            hideDefaultLoading()
                            upData()
                        }

                    })
                }
                .show()
        }
        findViewById<RelativeLayout>(R.id.viewID).singleClick {
            UserTrack.setClick(this, tvId.text.toString())
            startActivity(Intent(this, AccountSettingActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.viewSetAddress).singleClick {
            UserTrack.setClick(this, tvAddress.text.toString())
            // Opens the address list through the router path as a plain settings visit, with
            // isFromOrder false and no merchant ids.
            ARouter.getInstance().build("/user/addressList")
                .withBoolean("isFromOrder", false)
                .withObject("merchantIds", null).navigation()
        }
        findViewById<RelativeLayout>(R.id.viewMember).singleClick {
            UserTrack.setClick(this, tvMember.text.toString())
            startActivity(Intent(this, MemberListActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.viewCompanyCertification).singleClick {
            UserTrack.setClick(this, tvCompanyText.text.toString())
            startActivity(Intent(this, SelectCompanyActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.viewBindMobile).singleClick {
            UserTrack.setClick(this, tvMobileText.text.toString())
            // A phone that is already bound goes through verification with the MOBILE_CHANGE type;
            // an unbound one goes straight to the bind screen.
            if (UserManager.isBindPhone == true) {
                Navigation.toVerify(VerifyTypeConstants.MOBILE_CHANGE)
            } else {
                startActivity(Intent(this, MobileBindActivity::class.java))
            }

        }
        findViewById<RelativeLayout>(R.id.pushSetting).singleClick {
            UserTrack.setClick(this, tvPush.text.toString())
            Navigation.toPushSettingPage()
        }
        findViewById<RelativeLayout>(R.id.viewAgree).singleClick {
            UserTrack.setClick(this, tvAgree.text.toString())
            startActivity(Intent(this, AgreementActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.viewCheckUpData).singleClick {
            UserTrack.setClick(this, tvCheckUpData.text.toString())
            startActivity(Intent(this, CheckUpDataActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.viewCacheClear).singleClick {
            UserTrack.setClick(this, tvCacheClear.text.toString())
            // While AppUpDataManager.isDownLoad is true the tap does nothing; a null flag counts
            // as not downloading and shows the dialog.
            if (AppUpDataManager.isDownLoad != true) {
                CommonDialog(this, "确定要清除缓存吗？", negativeText = "取消", positiveText = "确定")
                    .setPositiveClick {
                        clear()
                    }
                    .show()

            }
        }

        findViewById<RelativeLayout>(R.id.viewPersonalize).visibility = View.VISIBLE
        // The starting switch state comes from the "Personalize" key in the default MMKV store; it
        // falls back to on when the store is null or the key is unset.
        findViewById<SwitchView>(R.id.switchPersonalize).setOpened(SpUtils.getDefaultMMKV()?.decodeBool("Personalize", true)?:true)
        findViewById<SwitchView>(R.id.switchPersonalize)
            .singleClick {
                val isS = switchPersonalize.isOpened
                SpUtils.getDefaultMMKV()?.encode("Personalize",isS)
            }
    }

    override fun initData() {
        super.initData()
        tvCenter.text = resources?.getString(R.string.setting_title)
        tvCenter.visibility = View.VISIBLE
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.accountLogoutLiveData.observe(this, Observer {
        })
    }

    /**
     * Called from onResume and after logout, so every field it sets must be derived fresh from
     * UserManager and the config each time.
     */
    fun upData() {
        if (UserManager.isLogin) {
            findViewById<LinearLayoutCompat>(R.id.viewUser).visibility = View.VISIBLE
            tvUserId.text = UserManager.leHuId
            tvName.text = UserManager.userName
            // A single arrow drawable is shared by several text views. setBounds is needed because
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the bounds the
            // drawable already has.
            var drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.svg_icon_arrow_set_right)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // This is the same condition as the name-row click, so the arrow appears exactly when
            // tapping the name would open password setup.
            if (UserManager.isBindUserPassword != true && ApolloConfigUtils.cacheConfig?.passwordLogin == 1) {
                tvName.setCompoundDrawables(null, null, drawable, null)
                tvSetPasswordText.text = resources.getString(R.string.setting_user_set_password)
            } else {
                tvName.setCompoundDrawables(null, null, null, null)
                tvSetPasswordText.text = resources.getString(R.string.setting_user_change_password)
            }


            if (UserManager.isBindPhone == true) {
                tvMobile.text = InputCheckUtils.hidePhone(UserManager.mobile)
            } else {
                tvMobile.text = ""
            }
            // With at least one enterprise name, the first one is shown and the certification row
            // is disabled and has no arrow. With a null or empty list the row is enabled, shows an
            // arrow and has an empty label.
            val es = UserManager.enterpriseNames
            if (!es.isNullOrEmpty()) {
                tvCompany.text = es[0]
                findViewById<RelativeLayout>(R.id.viewCompanyCertification).isEnabled = false
                tvCompany.setCompoundDrawables(null, null, null, null)
            } else {
                tvCompany.setCompoundDrawables(null, null, drawable, null)
                tvCompany.text = ""
                findViewById<RelativeLayout>(R.id.viewCompanyCertification).isEnabled = true
            }

            findViewById<Button>(R.id.btnLogout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.viewID).isEnabled = true
            tvUserId.setCompoundDrawables(null, null, drawable, null)
            // Whether the password row shows depends only on the config flag; the bind state only
            // chooses its label above.
            findViewById<RelativeLayout>(R.id.viewSetPassword).visibility =
                if (ApolloConfigUtils.cacheConfig?.passwordLogin == 1) View.VISIBLE else View.GONE
        } else {
            findViewById<LinearLayoutCompat>(R.id.viewUser).visibility = View.GONE
            findViewById<Button>(R.id.btnLogout).visibility = View.GONE
        }
        // The cache size is recomputed on every call, both logged in and logged out, by walking
        // the cache directories on the calling thread.
        tvCache.text = cacheSize(this)
    }


    override fun showError(msg: String, key: String) {

    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume means changes made in the screens opened from here appear when the
        // user returns.
        upData()

    }



    /**
     * Deletion runs on the IO dispatcher and the result is handled on Main. The toast and size
     * refresh happen only when every deletion succeeded; otherwise the label keeps its old value.
     * Exceptions are only printed.
     */
    fun clear() {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            println("Caught $throwable")
        }
        CoroutineScope(Dispatchers.Main).launch(exceptionHandler) {
            val clear = withContext(Dispatchers.IO) {
                cacheClear(this@SettingActivity)
            }
            if (clear) {
                "清除成功".showToast(this@SettingActivity)
                tvCache.text = cacheSize(this@SettingActivity)
            }
        }
    }

    /**
     * The internal cache is always cleared first. When external storage is not mounted its result
     * alone is returned; otherwise both clears must succeed for the method to return true.
     */
    fun cacheClear(context: Context): Boolean {
        val internal: Boolean = clearDir(context.cacheDir)
        if (!isExternal()) {
            return internal
        }
        val external = clearDir(context.externalCacheDir)
        return internal && external
    }

    /**
     * 清除文件夹
     */
    private fun clearDir(dir: File?): Boolean {
        // A null or missing path counts as success, so a device with no external cache directory
        // does not fail the clear.
        if (dir != null && dir.exists()) {
            // For a directory only its contents are deleted and the directory itself is kept. A
            // failed child marks the result false, but the loop still tries the remaining
            // children.
            if (dir.isDirectory) {
                var success = true
                // A null listing deletes nothing, and the directory still reports success.
                dir.list()?.let {
                    for (child in it) {
                        val b: Boolean = clearDir(File(dir, child))
                        if (!b) {
                            success = false
                        }
                    }
                }
                return success
            }
            return dir.delete()
        }
        return true
    }

    /**
     * 是否绑定外存卡
     */
    private fun isExternal(): Boolean {
        // 判断外部存储是否可用
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }


    /**
     * 获取缓存大小
     */
    private fun cacheSize(context: Context): String {
        // External cache bytes are added only when storage is mounted and externalCacheDir is
        // non-null.
        var cacheSize = fileSize(context.cacheDir)
        if (isExternal()) {
            context.externalCacheDir?.let { cacheSize += fileSize(it) }
        }
        return sizeFormat(cacheSize)
    }

    private fun fileSize(file: File): Long {
        var size: Long = 0
        // listFiles returns null for a plain file or an unreadable directory, so either one
        // contributes 0. Only the lengths of regular files are summed, recursively.
        val fileList: Array<File>? = file.listFiles()
        fileList?.let {
            for (childFile in it) {
                size += if (childFile.isDirectory) {
                    fileSize(childFile)
                } else {
                    childFile.length()
                }
            }
        }
        return size
    }

    /**
     * The thresholds use strict greater-than, so exactly 1024 bytes prints "1024B". For example,
     * 3,500,000 bytes exceeds 1 MiB: 3,500,000 / 1024 = 3417 by integer division, and 3417 / 1024F
     * ≈ 3.34, which prints "3.3M". The GB branch likewise truncates to whole MiB before dividing.
     * String.format uses the default locale, so the decimal separator can vary.
     */
    private fun sizeFormat(size: Long): String {
        return if (size > 1024 * 1024 * 1024) {
            String.format("%.1fG", (size / (1024 * 1024)).toFloat() / 1024F)
        } else if (size > 1024 * 1024) {
            String.format("%.1fM", (size / 1024).toFloat() / 1024F)
        } else if (size > 1024) {
            String.format("%.1fKB", size / 1024F)
        } else String.format("%sB", size)
    }

    override fun getPageName(): String {
        return "settings"
    }

}
