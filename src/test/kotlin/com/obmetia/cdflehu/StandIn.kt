package com.obmetia.cdflehu

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import java.time.Instant
import java.time.Duration
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.tencent.mmkv.MMKV
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.network.NetworkConstant
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The backend stand-in, one per test JVM, and the wait for the app's requests to it. */
object StandIn {
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Where the app's host setting points: -Dstart.host (the start's own backend) or [server]. */
    val host: String get() = System.getProperty("start.host") ?: server.baseUrl()

    /**
     * Lets the IO work finish and the main looper deliver its results, until [done] or 10 s; the main looper's
     * clock moves on as the wait goes, so the app's timers run.
     */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}

/**
 * The app's own Application, started the way a developer points it at the stand-in: the debug tool's
 * host setting (CHANGED_HOST / CHANGED_JAVA_HOST) is saved before the process start-up runs. The user agreed to
 * the privacy policy on an earlier start ([FirstStartApplication]: a fresh install, not yet).
 */
open class StandInApplication : LeHuApplication() {
    open val agreedBefore = true

    override fun onCreate() {
        // The wall clock shows today's date, as a phone's does: Robolectric starts its clock near 1970, where the
        // app's "more than 800 ms since the last tap (none: 0)" guards would drop a screen's first tap.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // Robolectric keeps the app's statics from test to test while each test is a new process start with a
        // new Application: the process-wide state starts over, so ARouter's init runs again for this one.
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        // The app's double-tap guards (router, one-key login, logout) start from no last tap, and no user is in
        // memory until the start-up restores one from this start's storage.
        Navigation.lastClickTime = 0L
        YJDLManager.lastActionTime = 0L
        UserManager.clearTime = 0L
        UserManager::class.java.getDeclaredField("user").apply { isAccessible = true }.set(null, UserEntity())
        splashOpen = false
        TimeConfigUtils.timeConfig = null
        TimeConfigUtils.timeKey = "" // no server time key until this start fetches one
        // No screen of an earlier start is still subscribed: the event bus starts empty, as in a new process.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // As a device does at install: the normal permissions the manifest asks for (the analytics SDK checks them).
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        MMKV.initialize(this)
        MMKV.defaultMMKV()!!.encode("splashAgree", agreedBefore)
        MMKV.mmkvWithID(NetworkConstant.SP_NAME_DEBUG)!!.run {
            encode(NetworkConstant.CHANGED_HOST, StandIn.host)
            encode(NetworkConstant.CHANGED_JAVA_HOST, StandIn.host)
        }
        super.onCreate()
    }
}

/** The first start after install: nothing that waits for the privacy consent has run. */
class FirstStartApplication : StandInApplication() {
    override val agreedBefore = false
}
