/*
 * Reads strings, colors, dimensions and drawables through the app object from
 * BaseAppUtils.getApp(), and parses color strings with a fallback.
 */
package com.obmetia.cdflehu.base.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.util.Locale

object ResourceUtils {
    @JvmStatic
    fun getString(@StringRes paramInt: Int): String {
        return BaseAppUtils.getApp().resources.getString(paramInt)
    }

    fun getResColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(BaseAppUtils.getApp(), colorRes)
    }

    /**
     * 在res下定义px像素
     */
    fun getDimenDp(@DimenRes dimenRes: Int): Int {
        // Returns the dimension converted to pixels and truncated to an int; for example, 10.6px
        // becomes 10.
        return BaseAppUtils.getApp().resources.getDimensionPixelOffset(dimenRes)
    }

    fun getDrawable(@DrawableRes drawableRes: Int): Drawable {
        // The !! throws NullPointerException when ContextCompat returns no drawable.
        return ContextCompat.getDrawable(BaseAppUtils.getApp(), drawableRes)!!
    }

    fun getSystemLocal(): Locale {
        // Reads the device-wide configuration from Resources.getSystem(), not the app's own
        // resources.
        return Resources.getSystem().configuration.locale
    }
    /**
     * String到六位Hex color的转换
     * @param color
     * @return
     */
    fun strToHexColor(color: String?,defaultColor:String): Int {
        if (TextUtils.isEmpty(color)) {
            return Color.parseColor(defaultColor)
        }
        return color?.let {
            // Only a seven-character value starting with # is parsed, such as "#1A2B3C"; "#FFF"
            // falls back to defaultColor. Color.parseColor throws IllegalArgumentException for
            // non-hex digits or a bad defaultColor.
            if (TextUtils.isEmpty(color) || color.length != 7 || !it.startsWith("#")) {
                Color.parseColor(defaultColor)
            } else {
                Color.parseColor(color)
            }
        } ?: return Color.parseColor(defaultColor)
    }
}
