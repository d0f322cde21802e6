/*
 * Records each page selected in the category pager on the home fragment and passes the page count
 * and the new index to the header's category indicator.
 */
package com.obmetia.cdflehu.shopguide.module.home

import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.widget.indicator.CustomRoundLinesIndicator
import com.obmetia.cdflehu.shopguide.R
import kotlin.jvm.internal.Ref

class CategoryPageChangeCallback(private val fragment: HomeFragment, private val pageCount: Ref.IntRef) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        fragment.mCurrCategoryPagerIndex = position
        // pageCount.element is read on every call, so later updates to the shared ref take effect
        // here.
        fragment.mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator).onPageChanged(pageCount.element, fragment.mCurrCategoryPagerIndex)
    }
}
