package com.obmetia.cdflehu.base.util

import android.os.CountDownTimer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A countdown set up step by step (length, tick interval, delegates) and run on an
 * android.os.CountDownTimer. It stops for good when its owner is destroyed.
 */
class CountDownTimerUtils private constructor(owner: LifecycleOwner) : DefaultLifecycleObserver {

    private var millisInFuture: Long = 0L
    private var countDownInterval: Long = 1000L
    private var onCreateDelegate: (() -> Unit)? = null
    private var tickDelegate: ((Long) -> Unit)? = null
    private var finishDelegate: (() -> Unit)? = null
    private var timer: CountDownTimer? = null
    private var destroyed = false

    init {
        owner.lifecycle.addObserver(this)
    }

    fun setMillisInFuture(millisInFuture: Long): CountDownTimerUtils = apply {
        this.millisInFuture = millisInFuture
    }

    fun setCountDownInterval(countDownInterval: Long): CountDownTimerUtils = apply {
        this.countDownInterval = countDownInterval
    }

    /** Runs each time a countdown starts, before the first tick. */
    fun setOnCreateDelegate(delegate: () -> Unit): CountDownTimerUtils = apply {
        onCreateDelegate = delegate
    }

    /** Receives the milliseconds left, once per interval. */
    fun setTickDelegate(delegate: (Long) -> Unit): CountDownTimerUtils = apply {
        tickDelegate = delegate
    }

    fun setFinishDelegate(delegate: () -> Unit): CountDownTimerUtils = apply {
        finishDelegate = delegate
    }

    /** Starts the countdown from the full length, dropping one that is still running. */
    fun start() {
        if (destroyed) return
        timer?.cancel()
        onCreateDelegate?.invoke()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                tickDelegate?.invoke(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                finishDelegate?.invoke()
            }
        }.start()
    }

    /** Starts again with a new length, for example 60000 after another code was sent. */
    fun reStart(millisInFuture: Long) {
        this.millisInFuture = millisInFuture
        start()
    }

    /** Stops the countdown without calling the finish delegate. */
    fun cancel() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroyed = true
        cancel()
        owner.lifecycle.removeObserver(this)
    }

    companion object {
        @JvmStatic
        fun getCountDownTimer(owner: LifecycleOwner): CountDownTimerUtils = CountDownTimerUtils(owner)
    }
}
