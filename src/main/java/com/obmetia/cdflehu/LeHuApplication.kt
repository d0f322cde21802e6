package com.obmetia.cdflehu

import android.content.pm.ApplicationInfo
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.kingja.loadsir.core.LoadSir
import com.obmetia.cdflehu.arouter.impl.SensorsConfiguratorImpl
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.NativeRouteCovert
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.view.BaseApplication
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.crash.ExceptionCrashHandler
import com.obmetia.cdflehu.debugtool.DokitManager
import com.obmetia.cdflehu.network.callback.EmptyCallBack
import com.obmetia.cdflehu.network.callback.ErrorCallBack
import com.obmetia.cdflehu.network.callback.LoadingCallBack
import com.obmetia.cdflehu.push.PushManager
import com.obmetia.report.db.ReportDataBase
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** The process start-up: what every screen stands on, and what waits for the privacy consent. */
open class LeHuApplication : BaseApplication() {

    companion object {
        /** Set once the splash screen has run in this process. */
        var splashOpen = false

        /** Process start, in ms. */
        var startTime = 0L
            private set

        fun isSplashOpen(): Boolean = splashOpen
    }

    private val isDebug get() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun onCreate() {
        startTime = System.currentTimeMillis()
        super.onCreate()
        BaseAppUtils.init(this)
        SpUtils.initMMKV(this)
        // the report queue (Room) that traces, crashes included, are written to
        ReportDataBase.setContext(this)
        if (isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        registerRoutes()
        ARouter.init(this)
        NativeRouteCovert.register()
        ExceptionCrashHandler.init(this)
        DokitManager.init(this)
        LoadSir.beginBuilder()
            .addCallback(LoadingCallBack())
            .addCallback(EmptyCallBack())
            .addCallback(ErrorCallBack())
            .commit()
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> LHRefreshLottieHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> LHRefreshLottieFooter(context) }
        // Agreed on an earlier start: what waits for the consent runs now.
        if (SpUtils.getDefaultMMKV()?.decodeBool("splashAgree", false) == true) {
            initPrivacy(true)
        }
    }

    /**
     * ARouter finds the route tables that its compiler generates by scanning the APK's dex files, which a host
     * without dex files (the JVM under Robolectric) doesn't have. Registering them by name before init, as
     * ARouter's Gradle plugin does, makes them resolve there too: this app's tables (it has no interceptors) and
     * ARouter's own, which holds the interceptor service that init looks up.
     */
    private fun registerRoutes() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in listOf("Root\$\$app", "Providers\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")) {
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table")
        }
    }

    /** Runs what needs the user's consent to the privacy policy (SplashActivity calls it on agreement). */
    fun initPrivacy(agreed: Boolean) {
        if (agreed) {
            SensorsManager.init(this, isDebug, SensorsConfiguratorImpl())
            // after the router (onCreate): its device login looks the user service up by path
            UserManager.init(this)
            PushManager.initCloudPush(this)
        }
    }
}
