/*
 * Serves a fixed list of fragments as ViewPager2 pages. The page count is the list size, and each
 * position returns the fragment stored at that index.
 */
package com.obmetia.cdflehu.user.common.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PointsRecordFragmentAdapter(
    fragmentActivity: FragmentActivity,
    var listFragment: kotlin.collections.List<androidx.fragment.app.Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return listFragment.size
    }

    override fun createFragment(position: Int): androidx.fragment.app.Fragment {
        return listFragment[position]
    }
}
