/*
 * Shows a promotion block: a background image loaded with Glide, plus either a tappable background
 * for one component or a grid of components for two or more. All four constructors inflate the
 * layout and bind the two child views before setData can use them. setData hides the view when
 * there is no content and skips rebuilding when the visible grid already holds the same list.
 * Otherwise it picks the two-column adapter for exactly two items, or the list adapter with at
 * most four columns and four items. Both adapters are created once per view and reused on each
 * call.
 */
package com.obmetia.cdflehu.user.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.adapter.TabPromotionListAdapter
import com.obmetia.cdflehu.user.common.bean.ComponentItem
import com.obmetia.cdflehu.user.common.bean.PromotionContent
import com.obmetia.cdflehu.user.common.track.UserTrack

class TabPromotionView : ConstraintLayout {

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

    /**
     * Bound in initView, which every constructor calls, so both are set before setData runs.
     */
    private lateinit var imgBackground: AppCompatImageView
    private lateinit var recyclerView: RecyclerView


    private fun initView() {
        inflate(context, R.layout.user_promotion_item_layout, this)
        imgBackground = findViewById(R.id.imgBackground)
        recyclerView = findViewById(R.id.recyclerView)
    }

    /**
     * Used only when exactly two components arrive, in a two-column grid.
     */
    private val tabPromotionTwoAdapter: TabPromotionListAdapter =
        TabPromotionListAdapter(mutableListOf(), R.layout.item_promotion_two_item)

    /**
     * Used for three or more components and receives at most the first four.
     */
    private val tabPromotionListAdapter: TabPromotionListAdapter =
        TabPromotionListAdapter(mutableListOf(), R.layout.item_promotion_list_item)

    /**
     * 设置数据
     */
    fun setData(promotionContent: PromotionContent?) {
        // Null content, a null component list and an empty list all hide the view and leave the
        // old background, click listener and adapter in place.
        if (promotionContent?.component.isNullOrEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
            Glide.with(context).load(promotionContent?.bgImage)
                .error(R.drawable.svg_order_goods_error).into(imgBackground)
            // num is at least 1 here because the empty case returned above.
            val num = promotionContent?.component?.size ?: 0
            // The early return is not taken for one item, because single-item mode hides the grid
            // and must rebind the background click. Both adapters pass the type check because they
            // share a class. If an earlier single-item call hid the grid, the visibility check
            // fails and the grid is rebuilt.
            if (recyclerView.adapter is TabPromotionListAdapter && num != 1) {
                val adapterData = (recyclerView.adapter as TabPromotionListAdapter).data
                // 数据不变且控件展示时，直接返回不重新初始化控件
                if (adapterData == promotionContent?.component && recyclerView.visibility != GONE) return
            }
            when (num) {
                1 -> {
                    recyclerView.visibility = GONE
                    // 800ms 内的重复点击不响应
                    imgBackground.setOnClickListener {
                        val currentTimeMillis = System.currentTimeMillis()
                        // A Checkable view skips the window. The timestamp moves only on accepted
                        // clicks, so taps at 0, 500 and 900 ms fire at 0 and 900.
                        if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                            it.lastClickTime = currentTimeMillis
                            // Reads the content captured when this listener was set; a later
                            // one-item setData replaces the listener along with what it captured.
                            val item: ComponentItem = promotionContent!!.component!![0]
                            item.linkUrl?.let { linkUrl -> Navigation.to(context, linkUrl) }
                            // This cast needs the view to be hosted in a BaseActivity.
                            UserTrack.myTabBannerClick(
                                context as BaseActivity,
                                item.name,
                                item.linkUrl
                            )
                        }
                    }
                }
                2 -> {
                    // Clears a single-item click listener left from an earlier call.
                    imgBackground.setOnClickListener(null)
                    recyclerView.visibility = VISIBLE
                    recyclerView.layoutManager = GridLayoutManager(context, 2)
                    recyclerView.adapter = tabPromotionTwoAdapter
                    tabPromotionTwoAdapter.setNewData(promotionContent?.component)
                }
                else -> {
                    imgBackground.setOnClickListener(null)
                    recyclerView.visibility = VISIBLE
                    // Columns equal the item count, capped at four: 3 items give 3 columns, and 7
                    // items give 4 columns showing only the first four.
                    recyclerView.layoutManager = GridLayoutManager(context, if (num > 4) 4 else num)
                    recyclerView.adapter = tabPromotionListAdapter
                    tabPromotionListAdapter.setNewData(if (num > 4) promotionContent?.component?.subList(0, 4) else promotionContent?.component)
                }
            }

        }
    }
}
