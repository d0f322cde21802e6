/*
 * Toggles the debug switches through a hidden sequence: at least three openDebugStep1 calls and
 * three openDebugStep2 calls within a minute of the first step-1 call. When both counts are
 * reached, the stored flag flips, both keys are saved through the service, a toast reports the new
 * state and the counters reset. A 60-second timer clears unfinished progress. isDialogOpen and
 * isGoodsInfoOpen read the stored values and both overwrite isOpen.
 */
package com.obmetia.cdflehu.debugtool

import android.content.Context
import android.widget.Toast

import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.obmetia.cdflehu.debugtool.widget.ball.utils.DebugUtils

import java.util.Timer
import java.util.TimerTask

object DebugWindowManager {

    fun showBallView() {
        DebugUtils.showBall()
    }

    var isOpen = false

    internal var step1Count = 0
    internal var step2Count = 0
    internal var step1OK = false
    internal var step2OK = false

    fun openDebugStep1() {
        // Reloads the stored ball flag so the toggle in step 2 flips the current saved value. With
        // no service, it is treated as false.
        val service = DebugToolUtil.provide(DebugToolConstant.Path.AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK) as IDebugToolService?
        isOpen = service?.getData(DebugToolConstant.Path.IS_SHOW_DEBUG_TOOL_BALL, false) ?: false

        try {
            // The first step-1 call of a round clears any step-2 progress and starts the
            // one-minute reset timer.
            if (step1Count == 0) {
                step1OK = false
                step2Count = 0
                step2OK = false
                startValidTask()
            }
            // The third call sets step1OK. Later calls keep counting without effect.
            step1Count++
            if (step1Count >= 3) {
                step1OK = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun openDebugStep2(context: Context) {
        try {
            // Step-2 calls count even before step 1 is complete. For example, step 1 once, step 2
            // three times, then step 1 twice more toggles on the next step-2 call.
            step2Count++
            if (step2Count >= 3) {
                step2OK = true
            }

            if (step2OK && step1OK) {

                isOpen = !isOpen
                openSwitch(isOpen)


                if (isOpen) {
                    Toast.makeText(context, "列表商户短码已打开！", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, "列表商户短码已关闭！", Toast.LENGTH_LONG).show()
                }

                // All counters return to zero, so the next round starts again from step 1 with a
                // fresh timer.
                step1Count = 0
                step1OK = false
                step2Count = 0
                step2OK = false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openSwitch(isOpen: Boolean) {
        val service = DebugToolUtil.provide(DebugToolConstant.Path.AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK) as IDebugToolService?
        service?.saveData(DebugToolConstant.Path.IS_SHOW_DEBUG_TOOL_BALL, isOpen)
        // Both keys get the same value, so the ball switch and the goods-info switch change
        // together.
        service?.saveData(DebugToolConstant.Path.IS_OPEN_GOODS_INFO_SWITCH, isOpen)
    }

    fun isDialogOpen(): Boolean {
        val service = DebugToolUtil.provide(DebugToolConstant.Path.AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK) as IDebugToolService?
        isOpen = service?.getData(DebugToolConstant.Path.IS_SHOW_DEBUG_TOOL_BALL, false) ?: false
        return isOpen
    }

    fun isGoodsInfoOpen(): Boolean {
        val service = DebugToolUtil.provide(DebugToolConstant.Path.AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK) as IDebugToolService?
        isOpen = service?.getData(DebugToolConstant.Path.IS_OPEN_GOODS_INFO_SWITCH, false) ?: false
        return isOpen
    }


    private var validTimer: Timer? = null
    private var validTask: TimerTask? = null
    private fun startValidTask() {
        // Cancelling the earlier timer means only the latest round's one-minute deadline resets
        // the counters.
        validTimer?.cancel()
        validTimer = Timer()


        // 一分钟内未完成两步操作则重置计数
        val task = object : TimerTask() {
            override fun run() {
                step1Count = 0
                step1OK = false
                step2Count = 0
                step2OK = false
            }
        }
        validTask = task

        validTimer?.schedule(task, (1000 * 60).toLong())

    }
}
