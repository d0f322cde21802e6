package com.obmetia.cdflehu

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.mmkv.MMKV
import com.obmetia.cdflehu.network.NetworkConstant
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The backend stand-in, one per test JVM, and the wait for the app's requests to it. */
object StandIn {
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Lets the IO work finish and the main looper deliver its results, until [done] or 10 s. */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}

/**
 * The app's own Application, started the way a developer points it at the stand-in: the debug tool's
 * host setting (CHANGED_HOST / CHANGED_JAVA_HOST) is saved before the process start-up runs.
 */
class StandInApplication : LeHuApplication() {
    override fun onCreate() {
        MMKV.initialize(this)
        MMKV.mmkvWithID(NetworkConstant.SP_NAME_DEBUG)!!.run {
            encode(NetworkConstant.CHANGED_HOST, StandIn.server.baseUrl())
            encode(NetworkConstant.CHANGED_JAVA_HOST, StandIn.server.baseUrl())
        }
        // ARouter's init flag is static and outlives a test's Application in the shared sandbox; without this
        // reset it would keep starting screens from the first test's Application.
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        super.onCreate()
    }
}
