/*
 * Converts between sp, dp and px, and reads screen, status-bar and locale details. Dimensions can
 * also be scaled to a 360-unit-wide design, and a few view helpers are included. Most methods take
 * metrics either from Resources.getSystem() or from BaseAppUtils.getApp(), so they need no Context
 * argument. The getApp-based ones depend on BaseAppUtils holding an Application or being able to
 * find one through reflection. The text helpers build on each other: getTabString measures a space
 * with getCharacterWidth, and getCharacterWidth converts its size with sp2px.
 */
package com.obmetia.cdflehu.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.webkit.WebView
import android.widget.EditText
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.math.BigDecimal
import java.util.Locale

object BaseCommonUtils {

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Int {
        // scaledDensity includes the user's font scale. Adding 0.5 before truncating rounds to the
        // nearest pixel: 14sp at scale 3 gives 42.5, which truncates to 42.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * dip转像素　dip 转像素
     *
     * @param dpValue
     * @return
     */
    @JvmStatic
    fun dp2px(dpValue: Int): Int {
        return dp2pxF(dpValue.toFloat()).toInt()
    }

    @JvmStatic
    fun dp2px(dpValue: Float?): Int {
        return dp2pxF((dpValue)).toInt()
    }

    @JvmStatic
    fun dp2pxF(dpValue: Float?): Float {
        if (dpValue == null)
            return 0f
        // Uses the system display metrics, not the app's. The result is truncated by the Int
        // overloads, so 1.5dp at density 2.75 gives 4.125, which becomes 4.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dpValue!!,
            Resources.getSystem().getDisplayMetrics())
    }

    /**
     * Float px转dip值
     *
     * @param pxValue
     * @return
     */
    @JvmStatic
    fun px2dpF(pxValue: Float?): Float {
        if (pxValue == null)
            return 0f
        // Plain division with no rounding: 30px at density 3 gives 10.0. A null input returns 0.
        val scale = Resources.getSystem().getDisplayMetrics().density
        return (pxValue / scale)
    }

    /**
     * px转dip
     *
     * @param pxValue
     * @return
     */
    @JvmStatic
    fun px2dp(pxValue: Float?): Int {
        return px2dpF(pxValue).toInt()
    }

    @JvmStatic
    fun statusBarHeight(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            realStatusBarApi44Height()
        } else {
            0
        }
    }

    private fun realStatusBarApi44Height(): Int {
        // Looks up the platform's own "status_bar_height" dimen in the "android" package, not one
        // of the app's resources.
        val resourceId =
            BaseAppUtils.getApp().getResources().getIdentifier("status_bar_height", "dimen", "android")
        return BaseAppUtils.getApp().getResources().getDimensionPixelSize(resourceId)
    }

    @JvmStatic
    fun getScreenH(): Int {
        val displayMetrics: DisplayMetrics =
            BaseAppUtils.getApp().getResources().getDisplayMetrics()
        return displayMetrics.heightPixels
    }

    @JvmStatic
    fun getScreenW(): Int {
        val displayMetrics: DisplayMetrics =
            BaseAppUtils.getApp().getResources().getDisplayMetrics()
        return displayMetrics.widthPixels
    }

    /**
     * 获取字符的宽度(单位：点)
     */
    fun getCharacterWidth(text: String?, size: Float): Float {
        var width = 0f
        if (text == null || "" == text) return width
        val paint = Paint()
        // The size is treated as sp and rounded to whole pixels before measuring with a default
        // Paint, so the result follows the default typeface. Null or empty text returns 0.
        val pxSize = sp2px(BaseAppUtils.getApp(), size).toFloat()
        paint.textSize = pxSize
        width = paint.measureText(text)
        return width
    }

    /**
     * @param tabWidth 设置TAB间距(单位：点)
     * @param textSize 设置TAB前面字符字号(单位：sp)
     * @return
     */
    fun getTabString(tabWidth: Float, textSize: Float): String {
        val sb = StringBuilder()
        //空格字符的长度
        val spacewidth = getCharacterWidth(" ", textSize)
        //空格符的个数
        val spaceCount = (dp2px(tabWidth) / spacewidth).toInt()
        // The range 0..spaceCount is inclusive, so spaceCount + 1 spaces are appended: 7 in the
        // example above.
        for (i in 0..spaceCount) {
            sb.append(" ")
        }
        return sb.toString()
    }

    fun getDimensionPixelSize(context: Context, pxId: Int): Int {
        val dimension = context.resources.getDimension(pxId)
        // Scales a resource dimension to a 360-unit-wide screen and rounds half up: on a
        // 1080px-wide screen a 10px dimension becomes 30.
        return BigDecimal.valueOf((context.resources.displayMetrics.widthPixels * dimension / 360.0F).toDouble()).setScale(
            0,
            BigDecimal.ROUND_HALF_UP).toInt()
    }

    @JvmStatic
    fun isSystemRtl(): Boolean {
        var isRtl = false
        // From Android N onward the direction comes from the app configuration's first locale; on
        // older versions it comes from the JVM default locale.
        isRtl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isUserRtl(BaseAppUtils.getApp())
        } else {
            val locale = Locale.getDefault()
            val directionality: Int = TextUtilsCompat.getLayoutDirectionFromLocale(locale)
            directionality == ViewCompat.LAYOUT_DIRECTION_RTL
        }
        return isRtl
    }

    fun isUserRtl(context: Context): Boolean {
        var currentLocal: Locale
        currentLocal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // If the first locale in the list is null, the single-locale configuration field is
            // used instead.
            context.resources.configuration.locales.get(0)
                ?: context.resources.configuration.locale
        } else {
            context.resources.configuration.locale
        }
        val directionality: Int = TextUtilsCompat.getLayoutDirectionFromLocale(currentLocal)
        return directionality == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    fun getDimensionPixelSize(px: Float): Float {
        val metric: DisplayMetrics = BaseAppUtils.getApp().getResources().getDisplayMetrics()
        val width = metric.widthPixels // 屏幕宽度（像素）
        // Same 360-wide scaling as the resource overload, but it returns a Float with no rounding.
        return px * width / 360;
    }

    fun getCountryInfo(country: String?, province: String?, city: String?, zip: String?): String {
        val address = StringBuilder()
        // Builds the text as zip,city,province,country. Null parts become empty but keep their
        // comma; only an empty or null province drops its comma. For example zip "10001", city
        // "NY", province "" and country "US" give "10001,NY,US".
        address.append(if (zip != null) zip else "").append(",")
        address.append(if (city != null) city else "").append(",")
        if (province != null && !province.isEmpty()) {
            address.append(province).append(",")
        }
        address.append(if (country != null) country else "")
        return address.toString()
    }

    fun loadJavascript(webView: WebView?, javascriptCode: String) {
        var runJavascriptCode = javascriptCode
        // Adds the "javascript:" prefix only when it is missing, so code that already starts with
        // it is not prefixed twice.
        if (!javascriptCode.startsWith(JAVASCRIPT_SCHEMA)) {
            runJavascriptCode = JAVASCRIPT_SCHEMA + runJavascriptCode
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the code runs through loadUrl, and the same URL is also passed to the
            // analytics SDK helper. On newer versions evaluateJavascript runs it with no result
            // callback. A null WebView does nothing on either path.
            webView?.let {
                it.loadUrl(runJavascriptCode)
                SensorsDataAutoTrackHelper.loadUrl2(it, runJavascriptCode)
            }
        } else {
            webView?.evaluateJavascript(runJavascriptCode, null)
        }
    }

    /**
     * 设置EditText hint文字大小
     *
     * @param editText
     * @param hintText
     * @param size     单位dp
     */
    fun setEditTextHintSize(editText: EditText, hintText: String, size: Int) {
        val ss = SpannableString(hintText)
        // Passing true makes the size count in dp, not px. The span covers the whole hint, and
        // SpannedString stores an unchangeable copy as the hint.
        val ass = AbsoluteSizeSpan(size, true) //第二个参数boolean dip

        ss.setSpan(ass, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.setHint(SpannedString(ss))
    }

    fun backgroundAlpha( activity: Activity?, bgAlpha: Float) {
        activity?.window?.attributes?.alpha = bgAlpha
        // Assigning the attributes back to the window makes it apply the changed alpha; changing
        // the field alone does not update the window.
        activity?.window?.attributes = activity?.window?.attributes
    }

    private const val JAVASCRIPT_SCHEMA = "javascript:"
}
