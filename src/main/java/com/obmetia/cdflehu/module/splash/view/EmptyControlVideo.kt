package com.obmetia.cdflehu.module.splash.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer

/**
 * Video player without controls, for the splash ad: the back and fullscreen buttons are hidden,
 * so the video only plays.
 */
class EmptyControlVideo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NormalGSYVideoPlayer(context, attrs, defStyleAttr) {

    init {
        backButton.visibility = View.GONE
        fullscreenButton.visibility = View.GONE
    }
}
