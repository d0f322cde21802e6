/*
 * Saves an HTTP download through the OkHttp FileCallBack, shows its progress in a system
 * notification and, on success, opens the package installer for the saved file. Constructing an
 * instance creates the notification channel on Android O and later, prepares the notification and
 * sets AppUpDataManager.isDownLoad to true. saveFile streams the body to destFileDir/destFileName
 * and reports every chunk to inProgress, which updates the notification at most once a second and
 * forwards the percentage to the optional ProgressCallBack. Both onError and onResponse call
 * clearNotification, which resets the flag and removes the notification.
 */
package com.obmetia.cdflehu.base.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.obmetia.cdflehu.base.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Response

class ApplicationDownloadCallback(
    destFileDir: String,
    destFileName: String,
    var context: Context,
    var progressCallBack: ProgressCallBack? = null
) : FileCallBack(destFileDir, destFileName) {
    /**
     * Time of the last notification update; it starts at 0, so the first progress call always
     * updates.
     */
    private var indexCurrentTimeMillis: Long = 0
    private val CHANNEL = "downloadVersion"
    private var builder: NotificationCompat.Builder? = null
    /**
     * The same id is used for notify and cancel, so each update replaces the single progress
     * notification.
     */
    private var idNotification = 1000
    private var manager: NotificationManager? = null
    /**
     * Kept here because the overridden saveFile builds the target path from these two fields,
     * assigned in init.
     */
    var destFileDir: String
    var destFileName: String

    override fun inProgress(progress: Float, total: Long, id: Int) {
        super.inProgress(progress, total, id)
        val currentTimeMillis = System.currentTimeMillis()
        // 限制通知刷新频率，至少间隔一秒
        if (currentTimeMillis - indexCurrentTimeMillis > 1000) {
            indexCurrentTimeMillis = currentTimeMillis
            // progress is a fraction from saveFile, e.g. 512 of 2048 bytes gives 0.25, so percent
            // is 25.0 and the bar shows 25 of 100.
            val percent = progress * 100
            notifyProgress(percent.toInt(), percent(percent))
            progressCallBack?.percent(percent)
        }
    }

    @Throws(IOException::class)
    override fun saveFile(response: Response, id: Int): File {
        val buf = ByteArray(2048)
        var len: Int
        var fos: FileOutputStream? = null
        var `is`: InputStream? = null
        try {
            `is` = response.body()!!.byteStream()
            val total = response.body()!!.contentLength()
            var sum: Long = 0
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, destFileName)
            fos = FileOutputStream(file)
            // Reads up to 2048 bytes per pass; len holds the count actually read, so only those
            // bytes are written and added to sum.
            while ((`is`.read(buf).also { len = it }) != -1) {
                sum += len.toLong()
                fos.write(buf, 0, len)
                // Called for every chunk on the download thread; inProgress itself drops calls
                // less than one second apart.
                inProgress(sum * 1.0f / total, total, id)
            }
            fos.flush()
            return file
        } finally {
            // Close failures are swallowed so they don't replace the returned file or an exception
            // already in flight.
            try {
                response.body()!!.close()
                `is`?.close()
            } catch (e: IOException) {
            }
            try {
                fos?.close()
            } catch (e: IOException) {
            }
        }
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        // Only the notification and the busy flag are reset; progressCallBack is not told about
        // the error.
        clearNotification()
    }

    override fun onResponse(response: File?, id: Int) {
        clearNotification()
        if (response != null) {
            // complete runs before install, and an exception from either is swallowed; the busy
            // flag was already cleared above.
            try {
                progressCallBack?.complete(response)
                install(response)
            } catch (e: Exception) {
            }
        }
    }

    fun install(file: File) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.obmetia.cdflehu.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        // Needed because context may be a non-Activity context, which can only start activities in
        // a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // From Android N on, passing a file Uri to another app throws FileUriExposedException, so
        // a content Uri with a read grant is used; older versions take the plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    private fun notifyProgress(progress: Int, downed: String) {
        // builder and manager are set in init, so this relies on the constructor having finished.
        builder!!.setContentText(downed)
        builder!!.setProgress(100, progress, false)
        val notification = builder!!.build()
        manager!!.notify(idNotification, notification)
        // Reports the posted notification to the push auto-track helper under the same id.
        PushAutoTrackHelper.onNotify(manager, idNotification, notification)
    }

    private fun percent(percent: Float): String {
        // Formats the fixed prefix, the percentage to one decimal and a percent sign, e.g. 25.0
        // gives the prefix followed by 25.0%.
        return java.lang.String.format(
            "%s%.1f%s",
            "已下载",
            percent / 100 * 100,
            "%"
        )
    }

    private fun clearNotification() {
        // Cleared first, so AppUpDataManager.downLoad accepts a new download even if the
        // notification calls below throw.
        AppUpDataManager.isDownLoad = false
        if (isO) {
            // Deleting the channel also removes its notifications; the next instance's init
            // creates it again.
            manager!!.deleteNotificationChannel(CHANNEL)
        }
        manager!!.cancel(idNotification)
    }

    private val isO: Boolean
        private get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * complete receives the saved file before install runs; percent receives the same value the
     * notification shows, at the same one-second pace.
     */
    interface ProgressCallBack {
        fun complete(file: File?)
        fun percent(progress: Float)
    }

    init {
        this.destFileDir = destFileDir
        this.destFileName = destFileName
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        //Android O 以上，通知必须要有channel;否则将不能正常显示通知
        if (isO) {
            val channel = NotificationChannel(
                CHANNEL,
                "Download",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Silences the channel so the repeated progress updates make no sound, light or
            // vibration.
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.setSound(null, null)
            manager!!.createNotificationChannel(channel)
        }
        builder = NotificationCompat.Builder(context, CHANNEL)
        builder!!.setSmallIcon(R.mipmap.icon_login_logo)
        builder!!.setContentTitle("示例商城")
        // From here until clearNotification runs, AppUpDataManager.downLoad refuses to start
        // another download.
        AppUpDataManager.isDownLoad = true
    }
}
