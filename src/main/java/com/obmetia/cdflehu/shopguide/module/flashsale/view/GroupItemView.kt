/*
 * Custom LinearLayout for one time-slot tab: every constructor calls initView, which sizes the
 * view and inflates flash_group_view into it, and setData then fills its two titles and switches
 * between two font and underline styles.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.debugtool.widget.ball.utils.ScreenUtils
import com.obmetia.cdflehu.shopguide.R
import kotlinx.android.synthetic.main.flash_group_view.view.*

class GroupItemView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    fun initView() {
        // Width is one third of what remains after subtracting getDp(60) from the app screen
        // width; e.g. if getDp(60) is 180 on a 1080-wide screen, each tab is (1080 - 180) / 3 =
        // 300.
        layoutParams = LayoutParams((ScreenUtils.getAppScreenWidth() - getDp(60)) / 3, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.flash_group_view, this, true)
    }

    fun setData(state: Boolean, title1: String, title2: String?) {
        tvTitle1.text = title1
        // A null or blank title2 leaves tvTitle2 empty.
        tvTitle2.text = ""
        title2?.let {
            if (it.isNotBlank()){
                tvTitle2.text = it
            }
        }
        // Both branches set both typefaces and the line's visibility, so a reused view never keeps
        // the previous style.
        if (state) {
            tvTitle1.typeface = FontUtils.getRobotoMediumTypeface(context)
            tvTitle2.typeface = FontUtils.getRobotoBoldTypeface(context)
            line.isVisible = true
        } else {
            tvTitle1.typeface = FontUtils.getRobotoRegularTypeface(context)
            tvTitle2.typeface = FontUtils.getRobotoRegularTypeface(context)
            line.isVisible = false
        }
    }
}
