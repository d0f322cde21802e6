/*
 * A search bar that inflates the search_view layout into itself and passes edit-field events to
 * callbacks the caller assigns. It routes IME submit actions and the clear button to the
 * SearchListener, and the voice and camera buttons to plain lambdas. Setting hintText or
 * searchText writes to the field directly, or, when isNeedAnim is true, goes through startAnim.
 * startAnim fades the field out, swaps the content and fades it back in, using two shared
 * AlphaAnimation objects. isNeedAnim is read only at the moment of assignment, so it must be set
 * first for the fade to apply.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obmetia.cdflehu.base.util.setEditAble
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.SearchHintManager

import kotlinx.android.synthetic.main.search_view.view.*

class SearchTitleView : ConstraintLayout {
    // Shared by every startAnim call; its duration is set from SearchHintManager.animInterval in
    // initView.
    private val showAnim = AlphaAnimation(0f, 1f)

    private val hideAnim = AlphaAnimation(1f, 0f)

    // Pushes the flag to the edit field before storing it; beforeTextChanged reads it to decide
    // whether to hide imgPhoto.
    var isEditAble: Boolean = false
        set(value) {
            edtSearchKeys.setEditAble(value)
            field = value
        }

    // The stored value updates at once, even though an animated hint only reaches the field when
    // the fade-out ends.
    var hintText: CharSequence? = null
        set(value) {
            if (isNeedAnim) {
                startAnim(value?.toString(), true)
            } else {
                edtSearchKeys.hint = value
            }
            field = value
        }
    var onSearchListener: SearchListener? = null

    var onVoiceClickListener: (() -> Unit)? = null
    var onCameraClickListener: (() -> Any)? = null
    var searchText: String? = null
        set(value) {
            if (isNeedAnim) {
                startAnim(value, false)
            } else {
                edtSearchKeys.setText(value ?: "")
            }
            field = value
        }

    var isNeedAnim: Boolean = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {

        showAnim.duration = SearchHintManager.animInterval
        hideAnim.duration = SearchHintManager.animInterval

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Passing this with attachToRoot true makes the layout's children children of this view.
        // The synthetic accessors such as edtSearchKeys resolve only after this line, so it must
        // come before the listeners are wired.
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true)

        edtSearchKeys.addTextChangedListener(object : TextWatcher {

            // This also fires on programmatic setText, not only on typing.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (isEditAble) {
                    imgPhoto.visibility = View.GONE
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Keeps the clear button visible exactly when the field holds text.
                if (s.isNotEmpty()) {
                    imgClear.visibility = View.VISIBLE
                } else {
                    imgClear.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        edtSearchKeys.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Any of these five IME actions counts as a search and is consumed by returning
                // true. Other actions return false, leaving default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND
                ) {
                    onSearchListener?.onSearch(getText())
                    return true
                }
                return false
            }

        })

        // The safe call lets the layout omit imgVoice or imgCamera.
        imgVoice?.setOnClickListener {
            onVoiceClickListener?.invoke()
        }

        imgCamera?.setOnClickListener {
            onCameraClickListener?.invoke()
        }

        imgClear.setOnClickListener {
            // onClear runs before the field is wiped, so the listener can still read the old text
            // through getText.
            onSearchListener?.onClear()
            edtSearchKeys.setText("")
            imgPhoto.visibility = View.GONE
            imgClear.visibility = View.GONE
            SoftInputUtil.showInput(edtSearchKeys, context)
        }
    }

    fun getText(): String {
        return edtSearchKeys.text.toString()
    }

    // Fades the field out, swaps in the new text or hint, then fades it back in.
    private fun startAnim(text: String?, isHint: Boolean = false) {
        if (text != null) {
            // The fade runs only when the field already shows text or a hint is being set. For
            // example, setting searchText "shoes" on an empty field skips the fade and writes the
            // text at once.
            if (edtSearchKeys.text.length > 0 || isHint) {
                edtSearchKeys.startAnimation(hideAnim)
                // The listener is replaced on every call because hideAnim is shared across calls.
                hideAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        if (isHint) {
                            edtSearchKeys.hint = text
                        } else {
                            edtSearchKeys.setText(text)
                            edtSearchKeys.setSelection(text.length)
                            // setText with non-empty text has just made the clear button visible
                            // through onTextChanged; this line hides it again after an animated
                            // swap.
                            imgClear.visibility = View.GONE
                        }
                        edtSearchKeys.startAnimation(showAnim)
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }

                })
            } else {
                if (isHint) {
                    edtSearchKeys.hint = text

                } else {
                    edtSearchKeys.setText(text)
                    edtSearchKeys.setSelection(text.length)
                }
            }
        }
        if (text == null || text.isEmpty()) {
            if (isHint) {
                edtSearchKeys.setText("")
            } else {
                edtSearchKeys.hint = ""
            }
        }

    }

    // onSearch receives the field's current text when an IME submit action fires; onClear fires
    // when the clear button is tapped.
    interface SearchListener {
        fun onSearch(key: String)
        fun onClear()
    }
}
