package com.obmetia.cdflehu.base.util

import android.content.Context
import android.graphics.Typeface
import com.obmetia.cdflehu.resource.FontManager

/**
 * The Roboto faces the price and filter views use; they come from FontManager.
 */
object FontUtils {

    fun getRobotoRegularTypeface(context: Context): Typeface = FontManager.getRobotoRegularTypeface(context)

    fun getRobotoMediumTypeface(context: Context): Typeface = FontManager.getRobotoMediumTypeface(context)

    fun getRobotoBoldTypeface(context: Context): Typeface = FontManager.getRobotoBoldTypeface(context)
}
