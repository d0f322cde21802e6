/*
 * Reports uncaught exceptions from the thread that called init as a crash trace log. It then
 * passes the throwable to the handler that thread had before, or kills the process if there was
 * none. init must run first, because it sets mContext and mDefaultHandler. uncaughtException puts
 * the printed stack trace into a JSON object and hands it to ClientReportManger before delegating.
 */
package com.obmetia.cdflehu.crash

import android.app.Application
import com.obmetia.cdflehu.network.report.ClientReportManger
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess
import org.json.JSONObject

/**
 * 此类用来处理未捕获异常，将异常堆栈信息上报到崩溃日志
 *
 */
object ExceptionCrashHandler : Thread.UncaughtExceptionHandler {

    /** 应用的 Application 对象  */
    private var mContext: Application? = null

    /** 注册前线程原有的未捕获异常处理器  */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    /** 初始化，注册Context对象，  */
    fun init(app: Application) {
        mContext = app
        //为当前线程设置该CrashHandler为未捕获异常处理器
        val previous = Thread.currentThread().uncaughtExceptionHandler
        // When init runs again, the handler skips storing itself, so uncaughtException never
        // delegates to itself in an endless loop.
        if (previous !== this) mDefaultHandler = previous
        Thread.currentThread().uncaughtExceptionHandler = this
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        //上报异常信息
        try {
            saveInfoToSD(e)
        } finally {
            val handler = mDefaultHandler
            if (handler != null) {
                handler.uncaughtException(t, e)
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(10)
            }
        }
    }

    /**
     * 上报错误信息
     */
    private fun saveInfoToSD(ex: Throwable) {
        val jsonObject = JSONObject()
        jsonObject.put("exception", obtainExceptionInfo(ex))
        ClientReportManger.reportTraceLog(
            "trace_crash_log",
            3, jsonObject.toString()
        )
    }

    /**
     * 获取错误的信息
     */
    private fun obtainExceptionInfo(throwable: Throwable): String {
        val mStringWriter = StringWriter()
        val mPrintWriter = PrintWriter(mStringWriter)
        throwable.printStackTrace(mPrintWriter)
        // Closing flushes the writer, so the buffer holds the full trace.
        mPrintWriter.close()
        return mStringWriter.toString()
    }
}
