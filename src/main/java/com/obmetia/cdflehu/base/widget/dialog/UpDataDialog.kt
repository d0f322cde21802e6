/*
 * Offers an app update and downloads it when the positive button is tapped. The tap builds an HTTP
 * GET of url through OkHttpUtils and hands the response to an ApplicationDownloadCallback, which
 * gets the cache apk folder, the name lehu.apk and a listener that drives the progress bar. In
 * forced mode the dialog can't be cancelled, both buttons stay dimmed during the download, and
 * completion re-enables the positive button so a second tap installs the saved file. In optional
 * mode the dialog closes as soon as the download starts. downloadUrl, downloadCallback and file
 * carry state between taps.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.common.ApplicationDownloadCallback
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.request.RequestCall
import java.io.File

/**
 * App升级下载弹框
 */
class UpDataDialog(
    context: BaseActivity,
    var title: String?,
    val url: String,
    val isHint: Boolean = false, // 是否为提示，为true时取消后弹出Toast提示用户
    val isForce: Boolean = false // 是否为强制更新
) : BaseDialog(context) {
    /**
     * Holds the request in flight so a later tap or downloadCancel can cancel it.
     */
    private var downloadUrl: RequestCall? = null

    private var downloadCallback: ApplicationDownloadCallback? = null

    /**
     * Set only by the complete listener. Together with a non-null downloadCallback, it marks a
     * finished download ready to install.
     */
    var file: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.updata_dialog_layout)
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvDialogTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDialogTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDialogTitle).text = title
        }
        findViewById<ProgressBar>(R.id.progressBar)?.run {
            visibility = View.GONE
        }
        // In a forced update, back presses can't close the dialog, so only the two buttons remain.
        setCancelable(!isForce)
        // The dialog is dismissed first in both modes. In forced mode, any running request is also
        // cancelled and the hosting activity is finished. Otherwise a toast is shown only when
        // isHint is true.
        findViewById<TextView>(R.id.tvDialogNegative).setOnClickListener {
            dismiss()
            if (isForce) {
                downloadCancel() // 取消下载，销毁
                activity.finish()
            } else {
                if(isHint){
                    "稍后可到设置页面进行升级".showToast(activity)
                }
            }
        }
        findViewById<TextView>(R.id.tvDialogNegative).text = if (isForce) {
            "退出"
        } else {
            "取消"
        }
        findViewById<TextView>(R.id.tvDialogPositive).setOnClickListener {
            // 强制更新且已下载完成时直接安装
            if (isForce) {
                // Reached only after complete has set file. Returning here installs without
                // starting a second download.
                if (file != null && downloadCallback != null) {
                    downloadCallback?.install(file!!)
                   return@setOnClickListener
                } else {
                    // Disabling both buttons while downloading stops a forced update from being
                    // exited or restarted mid-download.
                    findViewById<TextView>(R.id.tvDialogNegative).run {
                        isClickable = false
                        alpha = 0.5f
                    }
                    findViewById<TextView>(R.id.tvDialogPositive).run {
                        isClickable = false
                        alpha = 0.5f
                    }
                    findViewById<ProgressBar>(R.id.progressBar)?.run {
                        visibility = View.VISIBLE
                    }
                }
            } else {
                dismiss()
            }
            // Cancels the earlier request before replacing it, so at most one request is held at a
            // time.
            if (downloadUrl != null) {
                downloadUrl?.cancel()
                downloadUrl = null
            }
            downloadUrl = OkHttpUtils.get()
                .url(url)
                .build()
            downloadCallback = ApplicationDownloadCallback(
                activity.cacheDir.absolutePath + "/apk",
                "lehu.apk",
                activity.applicationContext,
                object : ApplicationDownloadCallback.ProgressCallBack {
                    override fun percent(f: Float) {
                        setProgressBar(f)
                    }

                    override fun complete(apkFile: File?) {
                        file = apkFile
                        // Fills the bar to 100 on completion, whatever the last reported percent
                        // was.
                        setProgressBar(100f)
                        // Only the positive button is re-enabled; the negative one stays dimmed
                        // and unclickable.
                        findViewById<TextView>(R.id.tvDialogPositive).run {
                            isClickable = true
                            alpha = 1f
                        }

                    }
                })
            downloadUrl?.execute(downloadCallback)
            //检查通知权限是否开启
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                val commonDialog = CommonDialog(
                    activity,
                    "打开通知权限，可查看下载进度",
                    "取消",
                    "确定"
                ).apply {
                    setPositiveClick {
                        val intent = Intent()
                        intent.apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", activity.packageName, null)
                        }
                        activity.startActivity(intent)
                    }
                }
                commonDialog.show()
            }
        }
    }

    fun downloadCancel() {
        downloadUrl?.cancel()
    }

    fun setProgressBar(percent: Float) {
        findViewById<ProgressBar>(R.id.progressBar)?.run {
            // The fraction is truncated, e.g. 42.9 shows as 42. The safe call skips the update if
            // the layout has no progressBar.
            progress = percent.toInt()
        }
    }
}
