/*
 * Supplies a ViewPager2 with pageCount grid fragments. Each fragment is built from the same data
 * string, span count, orientation flag and track JSON, and is given its own page position.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.shopguide.module.home.view.HomeCategoryGridFragment

class HomeCategoryFragmentAdapter(val context: BaseFragment, val data: String, val spanCount: Int, val pageCount: Int,
                                  val isHorizontal: Boolean = false, val trackJson: String) : FragmentStateAdapter(context) {

    override fun createFragment(position: Int): Fragment {
        return HomeCategoryGridFragment.newInstance(data, spanCount, position, isHorizontal, trackJson)
    }

    /**
     * The page count is fixed at construction, so changing it needs a new adapter.
     */
    override fun getItemCount(): Int {
        return pageCount
    }
}
