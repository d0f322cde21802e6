/*
 * Provides a compound view with minus and plus buttons around a number field for choosing a
 * purchase quantity. Setting num, stock, availableStock or limitStock runs updateBtnState, which
 * swaps the button icons and the enable flags. A click goes through setOnclick to plus or minus.
 * These read the field, step the count, clamp it in processOversize and report to
 * mNumChangeListener. Typed text flows back into num through the text watcher, so the field and
 * num stay in step.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import kotlinx.android.synthetic.main.goods_num_view.view.*

/**
 * 商品数量加减控件：
 *
 *  stock、availableStock、limitStock、num设置后，自动进行它们之间的校验
 *
 */
class GoodsNumView : ConstraintLayout {

    // 监听器
    var mNumChangeListener: NumChangeListener? = null

    // Values of zero or less are stored as 1. Writing the same value again does nothing, so the
    // watcher rewriting the field does not loop.
    var num = 1  // 购买数量
        set(value) {
            if (field != value) {
                field = if (value > 0) value else 1
                edtNum.setText("$field")
                updateBtnState()
            }
        }

    var stock = 1  //库存（用来判断能否进行+-号操作）
        set(value) {
            field = value
            updateBtnState()
        }

    // The default of one million leaves purchases uncapped until a caller sets a real value.
    var availableStock = 1 * 1000 * 1000  //可购买库存

        set(value) {
            field = value
            updateBtnState()
        }

    // Used for toast text. When it is zero or below, both buttons work whatever the enable flags
    // say.
    var limitStock = 1 * 1000 * 1000 //限购数量  最大默认100万 设置后自动进行校验

        set(value) {
            field = value
            updateBtnState()
        }

    var isMinusAble: Boolean = true//记录-号是否可点击
    var canDel: Boolean = false //为true时-号始终可点击
    var isPlusAble: Boolean = true//记录+号是否可点击

    var isShowTips = true//是否显示提示信息
    // The setter rebinds the click listeners, so a change takes effect at once.
    var fastClickAble = true  //是否允许快速点击

        set(value) {
            field = value
            setOnclick()
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        // Inflation must come first, since the click listeners and the watcher both use the
        // inflated child views.
        LayoutInflater.from(context).inflate(R.layout.goods_num_view, this, true)
        setOnclick()
        //校验输入的值是否合法
        edtNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A cleared field is reset to 1, which fires this callback again with non-empty
                // text.
                if (edtNum.text.isNullOrEmpty()) {
                    num = 1
                    edtNum.setText("$num")
                } else {
                    val inputNum = edtNum.text.toString().toInt()
                    if (inputNum != num) {
                        num = inputNum
                    }

                }
                updateBtnState()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    //点击事件是否需要隔断（800ms内的重复点击忽略）
    private fun setOnclick() {
        // When fast clicks are off, a click within 800 ms of the last one on the same button is
        // ignored. Each button keeps its own lastClickTime.
        if (!fastClickAble) {
            imgMinus.setOnClickListener {
                val now = System.currentTimeMillis()
                if (now - imgMinus.lastClickTime > 800 || imgMinus is Checkable) {
                    (imgMinus as AppCompatImageView).lastClickTime = now
                    if (isMinusAble || limitStock <= 0 || canDel) {
                        minus()
                    }
                }
            }
            imgPlus.setOnClickListener {
                val now = System.currentTimeMillis()
                if (now - imgPlus.lastClickTime > 800 || imgPlus is Checkable) {
                    (imgPlus as AppCompatImageView).lastClickTime = now
                    if (isPlusAble || limitStock <= 0) plus()
                }
            }
        } else {
            imgMinus.setOnClickListener {
                if (isMinusAble || limitStock <= 0 || canDel) {
                    minus()
                }
            }
            imgPlus.setOnClickListener {
                if (isPlusAble || limitStock <= 0) plus()
            }
        }
    }

    /**
     * 增加数量
     */
    internal fun plus() {
        // The count is read from the field, not num. For example, field 3 gives num 4, which is
        // clamped and reported as onChange(4, 3).
        val originNum = edtNum.text.toString().toInt()
        num = originNum + 1
        processOversize()
        edtNum.setText("$num")
        mNumChangeListener?.onChange(num, originNum)

    }

    /**
     * 减少数量
     */
    internal fun minus() {
        val number = edtNum.text.toString().toInt() - 1
        // Stepping down to zero fires onDelete and resets the count to 1 instead of showing 0.
        if (number <= 0) {  //减到0时通知删除，并复位为1
            mNumChangeListener?.onDelete()
            num = 1
            edtNum.setText("${num}")
        } else {
            num = number
            processOversize()
            edtNum.setText("$num")
            // The previous value is reported as num + 1, taken after any clamping.
            mNumChangeListener?.onChange(num, num + 1)

        }

    }

    /**
     * 处理越界问题
     */
    private fun processOversize() {

        // Clamps to stock only when availableStock exceeds it. For example, stock 5,
        // availableStock 10 and num 6 give 5. With tips on, the method returns after the toast and
        // skips the checks below.
        if (num > stock && availableStock > stock) { //购买数量超过库存
            num = stock
            if (isShowTips) {
                showToast("库存仅剩${stock}件", context)
                return
            }
        }
        if (availableStock == 0) {//可购买库存为0的情况直接复位为1
            if (isShowTips) showToast(context?.getString(R.string.over_limit_tips), context)
            num = 1
        } else {//购买数量超过可购买库存
            // For example, limitStock 5, availableStock 3 and num 4 show limit 5 with 2 bought,
            // and num becomes 3.
            if (num > availableStock) {
                if (isShowTips) if ((limitStock - availableStock) > 0) showToast("本商品限购${limitStock}件,已购买${limitStock - availableStock}件", context)
                else showToast("本商品限购${limitStock}件", context)
                num = availableStock

            }
        }
    }
    /**
     * 更新按钮的状态
     */
    private fun updateBtnState() {
        // With no stock, both flags are false. Clicks then act only when limitStock is zero or
        // below, or for minus when canDel is set.
        if (stock <= 0) {
            imgMinus.setSvgImageResource(R.drawable.svg_icon_minus_square_disable)
            imgPlus.setSvgImageResource(R.drawable.svg_icon_plus_square_disable)
            isPlusAble = false
            isMinusAble = false
            return
        }
        if (num <= 1) {
            imgMinus.setSvgImageResource(R.drawable.svg_icon_minus_square_disable)
            // At a count of 1, minus stays usable only when availableStock is zero or below.
            isMinusAble = availableStock <= 0
        } else {
            isMinusAble = true
            imgMinus.setSvgImageResource(R.drawable.svg_icon_minus_square)
        }
        // The plus icon shows disabled at either limit, but isPlusAble stays true. A click still
        // runs plus, and processOversize clamps the result.
        if (num < stock && num < availableStock) {
            imgPlus.setSvgImageResource(R.drawable.svg_icon_plus_square)
        } else {
            imgPlus.setSvgImageResource(R.drawable.svg_icon_plus_square_disable)
        }
        isPlusAble = true
        edtNum.setTextColor(ContextCompat.getColor(context, R.color.text_03_333333))
    }

    /**
     * 增加或减少商品数量的监听器
     */
    interface NumChangeListener {
        /**
         * originNum is the count before the step.
         */
        fun onChange(num: Int, originNum: Int)
        fun onDelete()//减少时减到0，删除此项

    }
}
