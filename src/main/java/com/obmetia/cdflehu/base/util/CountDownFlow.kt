/*
 * Runs countdowns as flows that emit the remaining count, wait one second after each value, and
 * start in the given scope. The returned Job lets the caller cancel the countdown. Counting runs
 * on Dispatchers.Default, while the onEach and onCompletion callbacks sit above the second flowOn
 * and so run on Dispatchers.Main. The home variant decides from the server time which phase
 * applies. It can chain two phases in one flow and reports the current phase through a captured
 * mutable flag.
 */
package com.obmetia.cdflehu.base.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

object CountDownFlow {

    fun countDownCoroutines(
        total: Int,
        onTick: (Int) -> Unit,
        onFinish: () -> Unit,
        scope: CoroutineScope = GlobalScope,
    ): Job {
        return flow {
            // With total = 3 this emits 3, 2, 1, 0 and also waits after 0, so onFinish fires a
            // second after the last tick; a negative total emits nothing and finishes at once.
            for (i in total downTo 0) {
                emit(i)
                delay(1000)
            }
        }.flowOn(Dispatchers.Default)
            .onCompletion { onFinish() }
            .onEach { onTick(it) }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }

    /**
     * home倒计时 开始或结束
     */
    fun homeCountDownCoroutines(
        serverTimeStamp: Long,
        startTimeStamp: Long,
        endTimeStamp: Long,
        onTick: (time: Long, isComingType: Boolean) -> Unit,
        onFinish: (isComingType: Boolean) -> Unit,
        scope: CoroutineScope = GlobalScope,
    ): Job {
        // Captured by the flow and the callbacks; the flow flips it at the phase switch, so later
        // ticks and onFinish see the new phase.
        var isComingType: Boolean
        var comingTotal: Long = 0
        var goingTotal: Long = 0
        // Example: server 100, start 160, end 200 gives comingTotal 60 and goingTotal 40.
        if (startTimeStamp > serverTimeStamp) {
            //我还没开始
            isComingType = true
            //即将开始倒计时长
            comingTotal = startTimeStamp - serverTimeStamp
            //开始后秒杀倒计时长
            if (endTimeStamp > startTimeStamp) {//必须结束时间大于开始时间
                goingTotal = endTimeStamp - startTimeStamp
            }
        } else {
            //我已经开始
            isComingType = false
            // If end is not after server time this is zero or negative, so the else branch emits a
            // single 0.
            goingTotal = endTimeStamp - serverTimeStamp
        }
        return flow {
            if (isComingType) {
                //1.即将开始
                if (comingTotal <= 0) {
                    emit(0L)
                    return@flow
                }
                for (i in comingTotal downTo 0) {
                    emit(i)
                    delay(1000)
                    // 时间到了，如果有下一步变成进行中 就切换 否则直接结束 走完成
                    if (i == 0L && goingTotal > 0) {
                        isComingType = false
                        for (j in goingTotal downTo 0) {
                            emit(j)
                            delay(1000)
                        }
                        return@flow
                    }
                }
                return@flow
            } else {
                //2.已经开始
                if (goingTotal <= 0) {
                    emit(0L)
                    return@flow
                }
                for (i in goingTotal downTo 0) {
                    emit(i)
                    delay(1000)
                }

                return@flow
            }
        }.flowOn(Dispatchers.Default)
            .onCompletion {
                // onCompletion also runs when the Job is cancelled or the flow fails, so onFinish
                // fires in those cases too.
                onFinish(isComingType)
            }
            .onEach {
                onTick(it, isComingType)
            }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }


    /**
     * 商品详情 秒杀 倒计时 开始或结束
     */
    fun goodsDetailCountDownCoroutines(
        serverTimeStamp: Long,
        endTimeStamp: Long,
        onTick: (time: Long) -> Unit,
        onFinish: () -> Unit,
        scope: CoroutineScope = GlobalScope,
    ): Job {
        var goingTotal: Long = 0
        // A past end time leaves goingTotal at 0, so the flow emits a single 0 and finishes.
        if (endTimeStamp > serverTimeStamp) {
            goingTotal = endTimeStamp - serverTimeStamp
        }
        return flow {
            if (goingTotal <= 0) {
                emit(0L)
                return@flow
            }
            for (i in goingTotal downTo 0) {
                emit(i)
                delay(1000)
            }
            return@flow
        }.flowOn(Dispatchers.Default)
            .onCompletion {
                onFinish()
            }
            .onEach {
                onTick(it)
            }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }

}
