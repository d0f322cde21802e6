/*
 * Reports when RecyclerView items, and optionally a named child view inside each item, become or
 * stop being more than half visible along the list's orientation. Scroll events from a
 * RecyclerView listener or a NestedScrollView listener run a handleCurrentVisibleItems variant.
 * That variant takes the layout manager's visible position range and passes each item view to
 * setCallbackForLogicVisibleView. That method measures the view's on-screen rect and calls
 * OnExposeListener with whether the view is visible and whether this is a new exposure. It then
 * stores the result in the view's tag R.id.tag_view_expose_point: 1 after a visible report, 0
 * after a not-visible one. Because the tag lives on the view, the new-exposure flag is kept per
 * view, and resetViewTag clears it.
 */
package com.obmetia.cdflehu.base.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.R

/**
 * destroy() runs on ON_DESTROY only once this instance has been added as an observer to a
 * Lifecycle.
 */
class RecyclerViewExposeHelper : LifecycleObserver {
    private var mItemOnExposeListener: OnExposeListener? = null

    /**
     * The list whose visible range is scanned and whose scroll listener destroy() removes; the
     * two-argument handleCurrentVisibleItems replaces it.
     */
    private var mRcv: RecyclerView? = null

    /**
     * Resource entry name, not a numeric id, of a child view to report separately; when null or
     * empty the scroll listener takes the untargeted path. It is public and can be changed after
     * construction.
     */
    var mTargetId: String? = null

    /**
     * Item views last reported visible by the untargeted path, keyed by View.hashCode(); an entry
     * is dropped when that view is reported not visible.
     */
    private val mHaveTagViews: HashMap<Int, View> = HashMap()

    constructor()

    //绑定ScrollView监听事件
    constructor(
        scrollView: NestedScrollView?,
        rcv: RecyclerView?,
        onItemExposeListener: OnExposeListener?
    ) {
        mItemOnExposeListener = onItemExposeListener
        mRcv = rcv
        // View.setOnScrollChangeListener needs API 23 (M), so below it visibility is checked only
        // by explicit calls. No RecyclerView scroll listener is added here, so destroy() has
        // nothing to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView?.setOnScrollChangeListener { _, _, _, _, _ -> handleCurrentVisibleItems() }
        }
    }

    constructor(rcv: RecyclerView?, onItemExposeListener: OnExposeListener?, targetViewId: String?) {
        mItemOnExposeListener = onItemExposeListener
        mRcv = rcv
        mTargetId = targetViewId
        mRcv?.addOnScrollListener(onScrollListener)
    }

    constructor(rcv: RecyclerView?, onItemExposeListener: OnExposeListener?) {
        mItemOnExposeListener = onItemExposeListener
        mRcv = rcv
        mRcv?.addOnScrollListener(onScrollListener)
    }

    /**
     * 重置标记
     * @param view
     */
    fun resetViewTag(view: View?) {
        view?.apply {
            val originValue = getTag(R.id.tag_view_expose_point)
            // Only a tag that is set and not 0 is rewritten; null and 0 both already count as a
            // new exposure on the next visible check.
            if (originValue != null && originValue != 0) {
                //将View标记为可上报的状态
                setTag(R.id.tag_view_expose_point, 0)
            }
        }
    }

    /**
     * 重置标记
     */
    fun resetViewTag() {
        mRcv?.apply {
            // Returns with tags unchanged when the list is hidden, by itself or through an
            // ancestor, or has no on-screen area.
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            try {
                var firstVisibleItemPosition = 0
                var lastVisibleItemPosition = 0

                val layoutManager = layoutManager
                // Both branches read the plain visible range, where partial visibility counts; any
                // other layout manager leaves the range at 0..0.
                if (layoutManager is LinearLayoutManager) {
                    //如果是Linear
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is GridLayoutManager) {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                }
                // With no items both ends are NO_POSITION (-1), so the loop runs once with -1.
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val viewByPosition = layoutManager?.findViewByPosition(i)
                    resetViewTag(viewByPosition)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When exposeWithOutTag is true, each checked view's tag is zeroed first, so every item above
     * half-visible is reported as a new exposure.
     */
    fun handleCurrentVisibleItems(exposeWithOutTag: Boolean = false) {
        mRcv?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            try {
                var firstVisibleItemPosition = 0
                var lastVisibleItemPosition = 0

                // Stays -1 for any other layout manager; then neither orientation test passes, so
                // the view at position 0, if laid out, is reported not visible.
                var orientation = -1
                val layoutManager = layoutManager
                if (layoutManager is LinearLayoutManager) {
                    //如果是Linear
                    orientation = layoutManager.orientation

                    val rangeForLinear = getRangeForLinear(layoutManager)
                    firstVisibleItemPosition = rangeForLinear[0]
                    lastVisibleItemPosition = rangeForLinear[1]
                } else if (layoutManager is GridLayoutManager) {
                    orientation = layoutManager.orientation

                    val rangeForGrid = getRangeForGrid(layoutManager)
                    firstVisibleItemPosition = rangeForGrid[0]
                    lastVisibleItemPosition = rangeForGrid[1]
                }
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val viewByPosition = layoutManager?.findViewByPosition(i)
                    setCallbackForLogicVisibleView(viewByPosition, i, orientation, exposeWithOutTag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same scan as above, but also looks up a child of each item by the resource entry name
     * targetId in this app's package. That child is reported through onTargetViewExpose.
     */
    fun handleCurrentVisibleItems(targetId: String?) {
        mRcv?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            try {
                var firstVisibleItemPosition = 0
                var lastVisibleItemPosition = 0

                var orientation = -1
                val layoutManager = layoutManager
                if (layoutManager is LinearLayoutManager) {
                    //如果是Linear
                    orientation = layoutManager.orientation

                    val rangeForLinear = getRangeForLinear(layoutManager)
                    firstVisibleItemPosition = rangeForLinear[0]
                    lastVisibleItemPosition = rangeForLinear[1]
                } else if (layoutManager is GridLayoutManager) {
                    orientation = layoutManager.orientation

                    val rangeForGrid = getRangeForGrid(layoutManager)
                    firstVisibleItemPosition = rangeForGrid[0]
                    lastVisibleItemPosition = rangeForGrid[1]
                }
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val viewByPosition = layoutManager?.findViewByPosition(i)

                    var findView: View? = null
                    if (viewByPosition != null) {
                        val identifier =
                            resources.getIdentifier(targetId, "id", context.packageName)
                        findView = viewByPosition.findViewById<View?>(identifier)
                    }

                    // An item without a matching child gets only the item check, so no target
                    // callback is made for it.
                    if (findView != null) {
                        setCallbackForLogicVisibleView(viewByPosition, findView, i, orientation)
                    } else {
                        setCallbackForLogicVisibleView(viewByPosition, i, orientation)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理RecyclerView中可见Item
     */
    fun handleCurrentVisibleItems(
        recyclerView: RecyclerView,
        onItemExposeListener: OnExposeListener?
    ) {
        // Rebinds the helper to this list and listener before checking; no scroll listener is
        // added here.
        mRcv = recyclerView
        mItemOnExposeListener = onItemExposeListener
        recyclerView.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            try {
                var firstVisibleItemPosition = 0
                var lastVisibleItemPosition = 0

                var orientation = -1
                val layoutManager = layoutManager
                if (layoutManager is LinearLayoutManager) {
                    //如果是Linear
                    orientation = layoutManager.orientation

                    val rangeForLinear = getRangeForLinear(layoutManager)
                    firstVisibleItemPosition = rangeForLinear[0]
                    lastVisibleItemPosition = rangeForLinear[1]
                } else if (layoutManager is GridLayoutManager) {
                    orientation = layoutManager.orientation

                    val rangeForGrid = getRangeForGrid(layoutManager)
                    firstVisibleItemPosition = rangeForGrid[0]
                    lastVisibleItemPosition = rangeForGrid[1]
                }

                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val viewByPosition = layoutManager?.findViewByPosition(i)
                    setCallbackForLogicVisibleView(
                        viewByPosition,
                        i,
                        orientation
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every scroll state change and every onScrolled call rechecks the visible range, so checks
     * repeat many times per fling. Repeat exposures are told apart only by the tag.
     */
    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if(mTargetId.isNullOrEmpty()){
                        handleCurrentVisibleItems()
                    }else{
                        handleCurrentVisibleItems(mTargetId)
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    if(mTargetId.isNullOrEmpty()){
                        handleCurrentVisibleItems()
                    }else{
                        handleCurrentVisibleItems(mTargetId)
                    }
                }
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    if(mTargetId.isNullOrEmpty()){
                        handleCurrentVisibleItems()
                    }else{
                        handleCurrentVisibleItems(mTargetId)
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if(mTargetId.isNullOrEmpty()){
                handleCurrentVisibleItems()
            }else{
                handleCurrentVisibleItems(mTargetId)
            }
        }
    }

    /**
     * The early returns for a hidden view or one with no on-screen rect skip the callback and
     * leave the tag unchanged, so such a view gets no not-visible report.
     */
    private fun setCallbackForLogicVisibleView(
        view: View?,
        pos: Int,
        orientation: Int,
        exposeWithOutTag: Boolean = false
    ) {
        view?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }

            val ivR = Rect()
            val ivVisibleR = getGlobalVisibleRect(ivR)
            // More than half must show: with measuredHeight 300, a visible height of 151 passes
            // and 150 fails; with 301, integer division also requires 151.
            val vertical = orientation == LinearLayoutManager.VERTICAL && ivR.height() > measuredHeight / 2
            val horizontal = orientation == LinearLayoutManager.HORIZONTAL && ivR.width() > measuredWidth / 2

            var isVisible = vertical || horizontal

            if (exposeWithOutTag) {
                setTag(R.id.tag_view_expose_point, 0)
            }

            // The tag is read after the optional reset above. Tag 1 means already reported, so the
            // last argument is false; null or 0 gives true.
            if (ivVisibleR && isVisible) {
                if (getTag(R.id.tag_view_expose_point) == 1) {
                    mItemOnExposeListener?.onItemExpose(this, pos, true, false)
                } else {
                    mItemOnExposeListener?.onItemExpose(this, pos, true, true)
                }
                setTag(R.id.tag_view_expose_point, 1)
                //添加到已添加Tag View集合中
                mHaveTagViews[this.hashCode()] = this
            } else {
                //标记为可以被上报
                setTag(R.id.tag_view_expose_point, 0)
                //从已添加Tag View集合中删除
                mHaveTagViews.remove(hashCode())
                // Repeated on every check while the view is at most half shown; the tag set to 0
                // above makes its next visible report count as new.
                mItemOnExposeListener?.onItemExpose(this, pos, false, false)
            }
        }
    }

    /**
     * Checks the item, then its target child, by the same rule but without the tracking map. A
     * return inside the first apply leaves the whole function, so a hidden item also skips the
     * target check.
     */
    private fun setCallbackForLogicVisibleView(
        view: View?,
        targetView: View?,
        pos: Int,
        orientation: Int
    ) {
        view?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            val originValue = getTag(R.id.tag_view_expose_point)

            val ivR = Rect()
            val ivVisibleR = getGlobalVisibleRect(ivR)
            val vertical = orientation == LinearLayoutManager.VERTICAL && ivR.height() > measuredHeight / 2
            val horizontal = orientation == LinearLayoutManager.HORIZONTAL && ivR.width() > measuredWidth / 2

            val isVisible = vertical || horizontal
            if (ivVisibleR && isVisible) {
                if (originValue == 1) {
                    mItemOnExposeListener?.onItemExpose(this, pos, true, false)
                } else {
                    mItemOnExposeListener?.onItemExpose(this, pos, true, true)
                }
                setTag(R.id.tag_view_expose_point, 1)
            } else {
                //标记为可以被上报
                setTag(R.id.tag_view_expose_point, 0)
                mItemOnExposeListener?.onItemExpose(this, pos, false, false)
            }
        }

        // The target keeps its own tag and is measured against its own size, so its new-exposure
        // flag is independent of the item's.
        targetView?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return
            }
            if (!getGlobalVisibleRect(Rect())) {
                return
            }
            val originValue = getTag(R.id.tag_view_expose_point)

            val ivR = Rect()
            val ivVisibleR = getGlobalVisibleRect(ivR)
            val vertical = orientation == LinearLayoutManager.VERTICAL && ivR.height() > measuredHeight / 2
            val horizontal = orientation == LinearLayoutManager.HORIZONTAL && ivR.width() > measuredWidth / 2

            val isVisible = vertical || horizontal
            if (ivVisibleR && isVisible) {
                if (originValue == 1) {
                    mItemOnExposeListener?.onTargetViewExpose(this, pos, true, false)
                } else {
                    mItemOnExposeListener?.onTargetViewExpose(this, pos, true, true)
                }
                setTag(R.id.tag_view_expose_point, 1)
            } else {
                //标记为可以被上报
                setTag(R.id.tag_view_expose_point, 0)
                mItemOnExposeListener?.onTargetViewExpose(this, pos, false, false)
            }
        }
    }

    /**
     * Returns [first, last] adapter positions that have any visible part; both are -1 when nothing
     * is laid out.
     */
    private fun getRangeForLinear(layoutManager: LinearLayoutManager): IntArray {
        val rangeArray = IntArray(2)
        rangeArray[0] = layoutManager.findFirstVisibleItemPosition()
        rangeArray[1] = layoutManager.findLastVisibleItemPosition()
        return rangeArray
    }

    private fun getRangeForGrid(layoutManager: GridLayoutManager): IntArray {
        val rangeArray = IntArray(2)
        rangeArray[0] = layoutManager.findFirstVisibleItemPosition()
        rangeArray[1] = layoutManager.findLastVisibleItemPosition()
        return rangeArray
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        mRcv?.removeOnScrollListener(onScrollListener)
    }

    /**
     * Stand-alone check that always uses the vertical axis. It returns true only when more than
     * half the view's height shows and its tag was not 1, then sets the tag to 1, so a second call
     * while still visible returns false. A null, hidden or rect-less view returns false with its
     * tag untouched.
     */
    fun checkForInnerViewLogicVisible(view: View?): Boolean {
        view?.apply {
            if (visibility != View.VISIBLE || !isShown) {
                return false
            }
            if (!getGlobalVisibleRect(Rect())) {
                return false
            }
            val originValue = getTag(R.id.tag_view_expose_point)
            val ivR = Rect()
            val ivVisibleR = getGlobalVisibleRect(ivR)
            val isVisible = ivR.height() > measuredHeight / 2

            return if (ivVisibleR && isVisible) {
                //标记为不可被上报
                val isNeed: Boolean = originValue != 1
                setTag(R.id.tag_view_expose_point, 1)
                isNeed
            } else {
                //标记为可以被上报
                setTag(R.id.tag_view_expose_point, 0)
                false
            }
        }
        return false
    }
}
