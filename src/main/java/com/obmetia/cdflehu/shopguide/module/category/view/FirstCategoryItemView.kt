/*
 * Category row item that inflates first_category_item into itself and styles its title from two
 * separate flags. isBrand sets the brand icon and the title colour, and setIsSelected sets the
 * selection marker and the typeface. setIsSelected reads the current isBrand, so a brand item
 * stays bold when deselected only if isBrand was set before that call.
 */
package com.obmetia.cdflehu.shopguide.module.category.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.shopguide.R
import kotlinx.android.synthetic.main.first_category_item.view.*

class FirstCategoryItemView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)  : super(context, attrs, defStyleAttr) {
        initView()
    }

    var isBrand: Boolean = false
        set(value) {
            // The typeface is not changed here. It changes only on the next setIsSelected call.
            field = value
            if (value){
                icon.visibility = View.VISIBLE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_db322e))
            }else{
                icon.visibility = View.GONE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_03_333333))
            }
        }

    /**
     * 初始化布局
     */
    fun initView(){
        // Passing true for attachToRoot adds the layout's children directly to this view, and the
        // synthetic tvTitle, icon and ivIcon lookups rely on that.
        LayoutInflater.from(context).inflate(R.layout.first_category_item, this, true)
    }

    /**
     * 设置内容
     */
    fun setText(content:String?){
        // A null content keeps the previous title.
        content?.let {
            tvTitle.text = content
        }
    }

    /**
     * 设置是否选中
     */
    fun setIsSelected(isSelected: Boolean) {
        if (isSelected){
            ivIcon.visibility=View.VISIBLE
            tvTitle.typeface = FontUtils.getRobotoBoldTypeface(context)
        }else{
            // INVISIBLE keeps the marker's space, so the title does not shift when the selection
            // moves.
            ivIcon.visibility=View.INVISIBLE
            if (isBrand){
                tvTitle.typeface = FontUtils.getRobotoBoldTypeface(context)
            }else{
                tvTitle.typeface = FontUtils.getRobotoRegularTypeface(context)
            }
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
    }

}
