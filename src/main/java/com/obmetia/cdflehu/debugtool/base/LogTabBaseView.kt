/*
 * Base for a horizontal row of tab views, each tied to a LogKeyEntity. Subclasses build children
 * through addChildTab and getTabChildView and keep clickCount at the number of live children.
 * tabClick marks the clicked child selected, lets the subclass restyle each child through
 * selectChange, and then reports the entry and getTabType to the listener. tabInit selects the
 * first child, and clearAll empties the row.
 */
package com.obmetia.cdflehu.debugtool.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity

/**
 * KEy 名称 tabview
 */
abstract class LogTabBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    protected var mOnTabClickListener: OnTabClickListener? = null

    protected var tabs = ArrayList<LogKeyEntity>()
    protected var inflater: LayoutInflater = LayoutInflater.from(context)
    // A field, not a property: View has a field of this name, which subclasses' reads would otherwise reach.
    @JvmField
    protected val mContext: Context = context
    /**
     * Bounds the loop in tabClick, so only the first clickCount children are updated; clearAll
     * resets it to zero.
     */
    protected var clickCount = 0 //状态数量

    init {
        // Zero is LinearLayout.HORIZONTAL.
        orientation = 0
        removeAllViews()
    }

    fun setOnTabClickListener(tabClickListener: OnTabClickListener) {
        this.mOnTabClickListener = tabClickListener
    }

    /**
     * 获取哪一种tab
     */
    abstract fun getTabType():Int
    abstract fun getTabChildView(text:String?):View

    abstract fun addChildTab(child: LogKeyEntity)
    abstract fun selectChange(v:View,isSelected:Boolean)

    protected fun tabClick(v: View, child: LogKeyEntity) {
        for (i in 0 until clickCount){
            (getChildAt(i))?.apply {
                this.isSelected = this == v
                selectChange(this,this.isSelected)
            }
        }
        mOnTabClickListener?.onTabClick(child, getTabType())
    }

    /**
     * tab点击
     */
    interface OnTabClickListener {
        fun onTabClick(keyName: LogKeyEntity, type: Int)
    }

    fun tabInit(){
        if(childCount>0){
            tabClick(getChildAt(0),tabs.get(0))
        }
    }

    fun clearAll(){
        removeAllViews()
        clickCount = 0
    }
}
