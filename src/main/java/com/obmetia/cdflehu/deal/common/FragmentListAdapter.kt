/*
 * Adapts a fixed fragment list to ViewPager2: the page count is the list size, and each position
 * returns the fragment stored at that index.
 */
package com.obmetia.cdflehu.deal.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentListAdapter(
    fragmentActivity: FragmentActivity,
    var listFragment: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount() = listFragment.size

    override fun createFragment(position: Int) = listFragment[position]
}
