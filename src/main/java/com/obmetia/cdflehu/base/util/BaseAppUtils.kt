/*
 * Gives the app one shared Application instance and a way to run work on the main thread. init
 * stores the Application it is given. getApp returns that stored value, or, if none is set yet,
 * asks ActivityThread for it through reflection, trying three routes in turn, then stores it
 * through init. Every UI-thread helper posts through one Handler tied to the main Looper.
 */
package com.obmetia.cdflehu.base.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.reflect.InvocationTargetException

object BaseAppUtils {

    /**
     * 打印log开关
     */
    @JvmStatic
    var DEBUG: Boolean = false

    /**
     * Set by init, and read by getApp before it tries any reflection.
     */
    private var sApp: Application? = null

    /**
     * Created when the object is first used and bound to the main Looper, so posted Runnables run
     * on the UI thread whatever thread posts them.
     */
    private val HANDLE = Handler(Looper.getMainLooper())

    /**
     * A null argument only logs, and the stored instance stays as it was. A non-null argument
     * always replaces the stored one, so the last caller wins.
     */
    fun init(app: Application?) {
        if (app == null) {
            Log.e("Utils", "app is null.")
            return
        }
        if (sApp == null) {
            sApp = app
        } else if (sApp != app) {
            sApp = app
        }
    }

    /**
     * Returns the context of application.
     *
     * @return the context of application.
     */
    @JvmStatic
    fun getApp(): Application {
        // Once an Application is stored, later calls return it without reflection.
        if (sApp != null) return sApp!!
        val app = getApplicationByReflect()
        init(app)
        // Reaching this point means reflection returned null or failed, so init kept nothing.
        return sApp
            ?: throw NullPointerException("reflect failed.")
    }

    private fun getApplicationByReflect(): Application? {
        // Each of the four caught reflection errors prints its stack trace and then falls through
        // to return null.
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val thread = getActivityThread()
            val app = activityThread.getMethod("getApplication").invoke(thread)
                ?: return null
            return app as Application
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Tries three sources in order and uses the first non-null result: the static
     * sCurrentActivityThread field, then the static currentActivityThread method, then the
     * mActivityThread field inside the Application's mLoadedApk.
     */
    private fun getActivityThread(): Any? {
        val activityThread = getActivityThreadInActivityThreadStaticField()
        if (activityThread != null) return activityThread
        val activityThreadInActivityThreadStaticMethod = getActivityThreadInActivityThreadStaticMethod()
        return activityThreadInActivityThreadStaticMethod ?: getActivityThreadInLoadedApkField()
    }

    private fun getActivityThreadInActivityThreadStaticField(): Any? {
        return try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val sCurrentActivityThread = activityThread.getDeclaredField("sCurrentActivityThread")
            // The field is private, so access must be opened before it is read. Passing null to
            // the read works because the field is static.
            sCurrentActivityThread.isAccessible = true
            sCurrentActivityThread[null]
        } catch (e: Exception) {
            Log.e("Utils", "getActivityThreadInActivityThreadStaticField: " + e.message)
            null
        }
    }

    private fun getActivityThreadInActivityThreadStaticMethod(): Any? {
        return try {
            val activityThread = Class.forName("android.app.ActivityThread")
            activityThread.getMethod("currentActivityThread").invoke(null)
        } catch (e: Exception) {
            Log.e("Utils", "getActivityThreadInActivityThreadStaticMethod: " + e.message)
            null
        }
    }

    private fun getActivityThreadInLoadedApkField(): Any? {
        return try {
            val mLoadedApk = Application::class.java.getDeclaredField("mLoadedApk")
            mLoadedApk.isAccessible = true
            val apk = mLoadedApk[getApp()]
            val mActivityThreadField = apk.javaClass.getDeclaredField("mActivityThread")
            mActivityThreadField.isAccessible = true
            mActivityThreadField[apk]
        } catch (e: Exception) {
            Log.e("Utils", "getActivityThreadInLoadedApkField: " + e.message)
            null
        }
    }

    /**
     * 在UI线程执行
     *
     * @param runnable 带执行的runnable
     */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // If the caller is already on the main thread, the Runnable runs at once and before this
        // method returns. From any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            HANDLE.post(runnable)
        }
    }

    /**
     * 在UI线程执行
     *
     * @param runnable    带执行的runnable
     * @param delayMillis 延迟时间ms
     */
    @JvmStatic
    fun runOnUiThreadDelayed(runnable: Runnable, delayMillis: Long) {
        // Always queues, even on the main thread, so the Runnable never runs inline.
        HANDLE.postDelayed(runnable, delayMillis)
    }


}
