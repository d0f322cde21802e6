/*
 * Collects top-level Kotlin helpers for the base module: unit conversion, URL classification and
 * parsing, text and image styling on views, toast display, and building tracking property objects.
 * Routing links are parsed in two steps. parsSchemeUrl splits a link at its first question mark
 * and hands the query part to parsSchemeUrlParams. It stores the path and the resulting Bundle
 * under the ROUTE_PATH_KEY and ROUTE_PATH_PARAMS keys. The functions keep no state of their own,
 * so they can be called in any order.
 */
package com.obmetia.cdflehu.base.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.network.NetworkConfig

import org.json.JSONObject

/**
 * Map keys under which parsSchemeUrl stores the route path and the Bundle of query parameters.
 */
const val ROUTE_PATH_KEY = "routePath"
const val ROUTE_PATH_PARAMS = "routeParams"

/**
 *  像素单位dp的转换
 */
val Float.dp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

/**
 *  像素单位 dp 的转换
 */
val Int.dp get() = toFloat().dp.toInt()

/**
 *  像素单位 sp 的转换
 */
val Float.sp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

/**
 *  像素单位 sp 的转换
 */
val Int.sp get() = toFloat().sp.toInt()

/**
 *  url 的类型判断
 */
fun String.isH5Url(): Boolean =
    startsWith("http",true) || startsWith("https")
            || (isSchemeUrl() == true && contains("/lehu/web"))
/**
 *  url 的类型判断
 */
fun String.isSchemeUrl(): Boolean? = contains("obmetia://",true)

/**
 *  true for a page served from the app's own API host (the host setting), the only pages its JS bridge answers
 */
fun String?.isAppHostUrl(): Boolean {
    // A null string, or one whose parsed Uri has no host (such as a bare path), gives false before
    // any host is compared.
    val host = Uri.parse(this ?: return false).host ?: return false
    // Only the host is compared, so scheme, port and path are ignored. The results of
    // NetworkConfig.getBaseApiHost with and without the true flag both count as a match.
    return host == Uri.parse(NetworkConfig.getBaseApiHost()).host || host == Uri.parse(NetworkConfig.getBaseApiHost(true)).host
}

/**
 * 例： obmetia://boot/perference?propertyId=66666
 * 解析第一个？号出现位置后的所有参数
 */
fun String.parsSchemeUrl(): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    val list = this.split("[?]".toRegex(), 2)
    // An empty string, or a link starting with '?', has an empty path part and yields an empty
    // map.
    if (list[0].isNotEmpty()) {
        map[ROUTE_PATH_KEY] = list[0]
        if (list.size > 1) {
            // Any '?' adds a Bundle entry, which is empty when nothing usable follows it.
            parsSchemeUrlParams(list[1])?.let {
                map[ROUTE_PATH_PARAMS] = it
            }
        }
    }
    return map
}

// CdfSUrRise://eCommerce/goodsDetail?property_id=111&building_id=222
fun parsSchemeUrlParams(str: String): Bundle? {
    val parsRetBundle = Bundle()
    // Values are kept as raw strings with no percent-decoding. property_id=111&building_id=222
    // maps property_id to 111 and building_id to 222.
    val list = str.split("&")
    for (params in list) {
        // Splitting at the first '=' keeps any further '=' in the value, so a=1=2 stores a as 1=2.
        // A piece without '=' is dropped, and a repeated key keeps its last value.
        val curList = params.split("[=]".toRegex(), 2)
        if (curList.size > 1) {
            parsRetBundle.putString(curList[0], curList[1])
        }
    }
    return parsRetBundle
}

/**
 * The strike-through flag is added with a bitwise or, so flags already on the paint, such as
 * underline, are kept.
 */
fun TextView.setCenterStrike() {
    paint.isAntiAlias = true // 抗锯齿
    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG // 设置中划线并加清晰
}

/**
 * Uses the same or-merge as setCenterStrike, here adding the underline flag.
 */
fun TextView.setUnderStrike() {
    paint.isAntiAlias = true // 抗锯齿
    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG // 设置下划线
}

/**
 * Toggles the cursor and both focus modes together. Only enabling requests focus; disabling leaves
 * any current focus in place.
 */
fun EditText.setEditAble(isEdit: Boolean) {
    this.isCursorVisible = isEdit
    this.isFocusable = isEdit
    this.isFocusableInTouchMode = isEdit
    if (isEdit) {
        this.requestFocus()
    }
}

/**
 * A colorId of 0, the default, shows the drawable untinted. Any exception, such as a missing
 * resource, is printed and the image is left as it was.
 */
fun AppCompatImageView.setSvgImageResource(@DrawableRes resourcesId: Int,@ColorRes colorId: Int = 0) {
    try {
       val drawable = AppCompatResources.getDrawable(context, resourcesId)
        if (drawable != null && colorId != 0) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId))
        }
        this.setImageDrawable(drawable)
    }catch (e:Exception){
        e.printStackTrace()
    }
}

/**
 * An empty colorStr skips tinting. A non-empty string goes to Color.parseColor, which throws
 * IllegalArgumentException for an unknown color, and this overload does not catch it.
 */
fun AppCompatImageView.setSvgImageResource(@DrawableRes resourcesId: Int,colorStr: String) {
    val drawable = AppCompatResources.getDrawable(context, resourcesId)
    if (drawable != null && colorStr.isNotEmpty()) {
        DrawableCompat.setTint(drawable, Color.parseColor(colorStr))
    }
    this.setImageDrawable(drawable)
}

/**
 * The drawable becomes the view background rather than a compound drawable, so it is drawn to the
 * view bounds. A colorId of 0 means no tint.
 */
fun TextView.setSvgImageResource(@DrawableRes resourcesId: Int,@ColorRes colorId: Int = 0) {
    val drawable = AppCompatResources.getDrawable(context, resourcesId)
    if (drawable != null && colorId != 0) {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId))
    }
    this.background = drawable
}

/**方便给constraintLayout中的view添加点击事件 避免在点击事件中写一堆if判断*/
fun Group.addOnClickListener(listener: View.OnClickListener) {
    // Each referenced id is looked up from the root view, so the listener reaches those views
    // wherever they sit in the hierarchy.
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}


/**
 * A null string or null context returns without showing anything. Any exception while building or
 * showing the toast is printed and swallowed.
 */
fun String?.showToast(context: Context?, duration: Int = Toast.LENGTH_SHORT) {
    val str = this ?: return
    context ?: return
    try {
        val toast = Toast.makeText(context, str, duration)
        // Custom toast views are deprecated from API 30. Newer systems therefore get the default
        // toast with its text, and older ones get the toast_default layout centered on screen.
        if (Build.VERSION.SDK_INT >= 30) {
            toast.setText(str)
        } else {
            val layout = LayoutInflater.from(context).inflate(R.layout.toast_default, null)
            layout.findViewById<TextView>(R.id.tvToast).text = str
            toast.view = layout
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
        toast.show()
    }catch (e:Exception){
        e.printStackTrace()
    }
}

/** The call form showToast(text, context) of the String extension above. */
@JvmName("showToastText")
fun showToast(text: String?, context: Context?, duration: Int = Toast.LENGTH_SHORT) = text.showToast(context, duration)

/**
 * Unlike the String overload, this shows the system toast at its default position on every API
 * level and has no exception handling.
 */
fun CharSequence?.showToast(context: Context?, duration: Int = Toast.LENGTH_SHORT) {
    val sequence = this ?: return
    context ?: return
    // 处理 Toast 类
    Toast.makeText(context, sequence, duration).apply {
        setText(sequence)
        show()
    }
}

/**
 * Builds a fresh JSONObject on each call. It holds the current and referring page names, each
 * passed through emptyToNA, and a fixed N/A page url.
 */
fun BaseActivity.getCommonTrackProperties(): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("current_page_name", this.getPageName().emptyToNA())
    jsonObject.put("refer_page_name", this.mReferPageName.emptyToNA())
    jsonObject.put("current_page_url", "N/A")
    return jsonObject
}

fun BaseFragment.getCommonTrackProperties(): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("current_page_name", this.getPageName().emptyToNA())
    // The backslash escapes the dollar sign, so the key is literally $title rather than a string
    // template. Only the fragment version adds this key.
    jsonObject.put("\$title", this.getPageName().emptyToNA())
    jsonObject.put("refer_page_name", this.mReferPageName.emptyToNA())
    jsonObject.put("current_page_url", "N/A")
    return jsonObject
}
