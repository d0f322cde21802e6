package com.obmetia.report.db

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.obmetia.cdflehu.StandInApplication

/** The report queue: traces wait in Room until they are sent, then are deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class ReportDataBaseTest {

    @Test
    fun queueKeepsTracesUntilDeletedAndReplacesBySameKey() = runBlocking {
        ReportDataBase.setContext(RuntimeEnvironment.getApplication())
        val dao = ReportDataBase.getDatabase()!!.reportDao()
        // the database outlives a test in the shared sandbox: start from an empty queue (earlier tests' traces)
        dao.getReportLogsByLimit(intArrayOf(1000))!!.forEach { dao.deleteReportLog(it) }

        dao.insertReportLog(ReportBean(traceName = "a"), ReportBean(traceName = "b"), ReportBean(traceName = "c"))
        val firstTwo = dao.getReportLogsByLimit(intArrayOf(2))!!
        assertEquals(2, firstTwo.size)

        // the same rid overwrites its row instead of adding one
        dao.insertReportLog(firstTwo[0].copy(log = "again"))
        val all = dao.getReportLogsByLimit(intArrayOf(10))!!
        assertEquals(3, all.size)
        assertEquals("again", all.first { it.rid == firstTwo[0].rid }.log)

        all.forEach { dao.deleteReportLog(it) }
        assertEquals(0, dao.getReportLogsByLimit(intArrayOf(10))!!.size)
    }
}
