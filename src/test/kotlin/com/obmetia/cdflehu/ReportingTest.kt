package com.obmetia.cdflehu

import android.os.Looper
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.module.main.vm.MainViewModel
import com.obmetia.cdflehu.network.report.ReportViewModel
import com.obmetia.report.db.ReportDataBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An uncaught exception becomes a crash trace in the queue; the upload loop sends it and then deletes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class ReportingTest {

    @Test
    fun crashIsQueuedThenUploadedAndDeleted() {
        // Trace logs are kept only while the remote config's traceLog is on; the bundled config.json, which an
        // earlier start in this JVM may have loaded last, leaves it off.
        MainViewModel().getApolloConfigList()
        StandIn.await { ApolloConfigUtils.getApolloConfig(RuntimeEnvironment.getApplication())?.traceLog == 1 }
        val dao = ReportDataBase.getDatabase()!!.reportDao()
        // The database is a process-wide singleton: start from an empty queue.
        runBlocking { dao.getReportLogsByLimit(intArrayOf(1000))!!.forEach { dao.deleteReportLog(it) } }
        // the start-up installed the crash handler on the main thread
        val main = Looper.getMainLooper().thread
        val exit = System.getSecurityManager()
        System.setSecurityManager(DebugToolTest.ExitTrap())
        try {
            main.uncaughtExceptionHandler!!.uncaughtException(main, IllegalStateException("boom"))
        } catch (e: DebugToolTest.ExitTrap.Exit) { // the crash may end the process, as on a device
        } finally {
            System.setSecurityManager(exit)
        }
        StandIn.await { runBlocking { dao.getReportLogsByLimit(intArrayOf(10))!!.any { it.traceName == "trace_crash_log" } } }
        val crash = runBlocking { dao.getReportLogsByLimit(intArrayOf(10))!! }.first { it.traceName == "trace_crash_log" }
        assertEquals(3, crash.type)
        assertTrue(crash.log!!.contains("boom"))

        ReportViewModel().reportLog()
        StandIn.await(15_000) { StandIn.server.reportedLogs().any { it.get("traceName").asString == "trace_crash_log" } }
        StandIn.await { runBlocking { dao.getReportLogsByLimit(intArrayOf(10))!!.none { it.rid == crash.rid } } }
    }
}
