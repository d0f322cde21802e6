/*
 * A search bar built by inflating a layout into itself. Keyboard actions and the voice and camera
 * icons are forwarded to the listener properties. The hint and text can be replaced directly or
 * through a fade-out and fade-in pair, depending on isNeedAnim. changeTitleStyle switches between
 * dark and light colours. Callers should set isNeedAnim before assigning hintText or searchText,
 * because the setters check it at the moment of assignment.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.obmetia.cdflehu.base.util.setEditAble
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.SearchHintManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class HomeSearchTitleView : ConstraintLayout {

    var onSearchListener: SearchListener? = null
    var onVoiceClickListener: (() -> Unit)? = null
    /**
     * The camera callback's return value is ignored here.
     */
    var onCameraClickListener: (() -> Any?)? = null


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

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    private fun initView() {
        // The property initializers, including both animations, run before any constructor body,
        // so the animations already exist here. Their durations follow
        // SearchHintManager.animInterval.
        showAnim.duration = SearchHintManager.animInterval
        hideAnim.duration = SearchHintManager.animInterval
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        // attachToRoot is true, so the inflated views become direct children, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.home_search_view, this, true)

        // The five listed IME actions all submit the current text and consume the event. Any other
        // action returns false, leaving default handling in place.
        findViewById<EditText>(R.id.edtSearchKeys).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_DONE -> {
                    onSearchListener?.onSearch(getText())
                    return@OnEditorActionListener true
                }
            }
            return@OnEditorActionListener false
        })

        // The safe call allows layouts without a voice icon. The callback runs before the
        // analytics click is recorded.
        findViewById<AppCompatImageView>(R.id.imgVoice)?.setOnClickListener {
            onVoiceClickListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<AppCompatImageView>(R.id.imgCamera)?.setOnClickListener {
            onCameraClickListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Reads the live field, so it reflects typing that has not gone through searchText.
     */
    fun getText(): String {
        return findViewById<EditText>(R.id.edtSearchKeys).text.toString()
    }

    /**
     * Property initializers write backing fields directly, so these setters never run during
     * construction.
     */
    var isEditAble: Boolean = false
        set(value) {
            findViewById<EditText>(R.id.edtSearchKeys).setEditAble(value)
            field = value
        }

    /**
     * The field is stored right away, even though the animated hint only appears after the
     * fade-out ends.
     */
    var hintText: CharSequence? = null
        set(value) {
            if (isNeedAnim) {
                startAnim(value?.toString(), true)
            } else {
                findViewById<EditText>(R.id.edtSearchKeys).hint = value
            }
            field = value
        }

    var searchText: String? = null
        set(value) {
            if (isNeedAnim) {
                startAnim(value)
            } else {
                // Without animation, null clears the field to an empty string.
                findViewById<EditText>(R.id.edtSearchKeys).setText(value ?: "")
            }
            field = value
        }

    var isNeedAnim: Boolean = false

    /**
     * The default is dark. For example, isDark true gives a #99000000 translucent black background
     * with white text and hint, while false gives #f5f5f5 with #333333 text.
     */
    fun changeTitleStyle(isDark: Boolean = true) {
        val containerBgColor = if (isDark) Color.parseColor("#99000000") else Color.parseColor("#f5f5f5")
        val textColor = if (isDark) Color.parseColor("#ffffff") else Color.parseColor("#333333")
        val imgColor = if (isDark) R.color.bg_02_f5f5f5 else R.color.text_03_333333

        findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(containerBgColor)
        findViewById<EditText>(R.id.edtSearchKeys).setTextColor(textColor)
        findViewById<EditText>(R.id.edtSearchKeys).setHintTextColor(textColor)
        findViewById<AppCompatImageView>(R.id.imgSearch)?.setSvgImageResource(
            R.drawable.svg_icon_search,
            imgColor
        )
        findViewById<AppCompatImageView>(R.id.imgVoice)?.setSvgImageResource(
            R.drawable.svg_home_search_voice,
            imgColor
        )
        findViewById<AppCompatImageView>(R.id.imgCamera)?.setSvgImageResource(
            R.drawable.svg_home_search_camera,
            imgColor
        )
    }

    private val showAnim: AlphaAnimation = AlphaAnimation(0f, 1f)

    private val hideAnim: AlphaAnimation = AlphaAnimation(1f, 0f)

    /**
     * The fade is used only for non-null text when the field already has text or the target is the
     * hint. For example, an empty field given searchText "abc" skips the fade and sets the text at
     * once.
     */
    private fun startAnim(text: String?, isHint: Boolean = false) {
        if (text != null && (findViewById<EditText>(R.id.edtSearchKeys).text.isNotEmpty() || isHint)) {
            findViewById<EditText>(R.id.edtSearchKeys).startAnimation(hideAnim)

            // The listener is replaced on every call, so a new call while fading swaps in its own
            // text to apply when the fade-out ends.
            hideAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (isHint) {
                        findViewById<EditText>(R.id.edtSearchKeys).hint = text
                    } else {
                        findViewById<EditText>(R.id.edtSearchKeys).setText(text)
                        // Places the cursor at the end of the new text. For "abc" that is position
                        // 3.
                        findViewById<EditText>(R.id.edtSearchKeys).setSelection(text.length)
                    }

                    // The same field fades back in once the new value is applied, completing the
                    // swap.
                    findViewById<EditText>(R.id.edtSearchKeys).startAnimation(showAnim)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
        } else if (text != null) {
            if (isHint) {
                findViewById<EditText>(R.id.edtSearchKeys).hint = text
            } else {
                findViewById<EditText>(R.id.edtSearchKeys).setText(text)
                findViewById<EditText>(R.id.edtSearchKeys).setSelection(text.length)
            }
        }

        // An empty or null value clears the other slot: an empty hint clears the text, and an
        // empty text clears the hint.
        if (text.isNullOrEmpty()) {
            if (isHint) {
                findViewById<EditText>(R.id.edtSearchKeys).setText("")
            } else {
                findViewById<EditText>(R.id.edtSearchKeys).hint = ""
            }
        }
    }

    interface SearchListener {

        /**
         * Receives getText() as typed, which may be an empty string.
         */
        fun onSearch(key : String)

        fun onClear()
    }
}
