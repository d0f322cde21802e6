/*
 * A full-screen overlay that shows a cart price breakdown as a dimmed background with a content
 * panel that slides up from the bottom. Every constructor calls initView, which inflates the
 * layout, wires the close icon and the background to dismiss, and creates the discount list
 * adapter. Callers fill the rows with bindData, then toggle the overlay with show and dismiss,
 * which run matching 300 ms animations and update isShowing.
 */
package com.obmetia.cdflehu.deal.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.adapter.DiscountListAdapter
import com.obmetia.cdflehu.deal.module.cart.bean.CartDiscountListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.bean.CartListResp

class CartDiscountInfoView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Set true at the start of show and false at the start of dismiss, before the slide-out ends,
     * so it reflects the last request rather than whether the view is still on screen.
     */
    var isShowing = false
    fun initView() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.cart_discount_info_view, this, true)
        findViewById<AppCompatImageView>(R.id.iconClose).setOnClickListener {
            dismiss()
        }
        // A tap on the dimmed area outside the panel closes the overlay the same way the close
        // icon does.
        findViewById<View>(R.id.bgView).setOnClickListener {
            dismiss()
        }
        initRcy()
    }

    private fun initRcy() {
        // Starts empty; bindData replaces its data through setNewData once a response arrives.
        adapter = DiscountListAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.rcyItemType).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcyItemType).adapter = adapter
    }

    fun show() {
        isShowing = true
        // Visibility must be restored first, because dismiss leaves the view GONE and an animation
        // on a GONE view is not drawn.
        visibility = View.VISIBLE
        //黑色遮罩动画
        val alphaAnimationShow: AlphaAnimation = AlphaAnimation(0F, 1F)
        alphaAnimationShow.duration = 300
        (findViewById<View>(R.id.bgView)).startAnimation(alphaAnimationShow)

        //从底部向上滑动的动画
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0F
        )

        // Y runs from 1 to 0 of the panel's own height, so it starts one full panel height below
        // its resting place and slides up in step with the 300 ms background fade.
        translateAnimation.duration = 300
        findViewById<ConstraintLayout>(R.id.contentView).startAnimation(translateAnimation)
    }

    /**
     * Reverses show: the panel slides from 0 to 1 of its own height downward while the background
     * fades from 1 to 0.
     */
    fun dismiss() {
        isShowing = false
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            1F
        )
        translateAnimation.duration = 300
        //滑出动画结束后隐藏视图
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {

            }

            override fun onAnimationEnd(p0: Animation) {
                // Hiding only when the slide ends keeps the panel visible for the whole exit
                // animation.
                visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation) {

            }

        });
        findViewById<ConstraintLayout>(R.id.contentView).startAnimation(translateAnimation)
        //黑色遮罩消失动画
        val alphaAnimationShow: AlphaAnimation = AlphaAnimation(1F, 0F)
        alphaAnimationShow.duration = 300
        (findViewById<View>(R.id.bgView)).startAnimation(alphaAnimationShow)
    }

    /**
     * Assigned in initRcy during construction, so it is ready before any bindData call.
     */
    lateinit var adapter: DiscountListAdapter

    /**
     * A null response changes nothing. costAmount goes to the first value row and amount to the
     * third. The first discount entry fills the second row, and the remaining entries feed the
     * list.
     */
    fun bindData(mGetCartAmountResp: CartListResp?) {
        if (mGetCartAmountResp != null) {
            findViewById<TextView>(R.id.tvDetailTitle1Value).text =
                "${mGetCartAmountResp.costAmount}"
            findViewById<TextView>(R.id.tvDetailTitle3Value).text =
                "${mGetCartAmountResp.amount}"
            // With a null or empty discount list, the discount row and the list are both hidden.
            if (!mGetCartAmountResp.discountList.isNullOrEmpty()) {
                val cartDiscountListSectionEntity =
                    mGetCartAmountResp.discountList.first()
                findViewById<TextView>(R.id.tvDetailTitle2Value).text =
                    "-${cartDiscountListSectionEntity.discountMoney}"
                val list = arrayListOf<CartDiscountListSectionEntity>()
                for ((index, item) in mGetCartAmountResp.discountList.withIndex()) {
                    // Index 0 is skipped because it is already shown in the row above. With three
                    // entries the list gets entries 2 and 3. With one entry the list is empty but
                    // still made visible.
                    if (index != 0) {
                        list.add(CartDiscountListSectionEntity(item))
                    }
                }
                adapter.setNewData(list)
                findViewById<TextView>(R.id.tvDetailTitle2Value).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDetailTitle2).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcyItemType).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvDetailTitle2Value).visibility = View.GONE
                findViewById<TextView>(R.id.tvDetailTitle2).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rcyItemType).visibility = View.GONE
            }
        }
    }
}
