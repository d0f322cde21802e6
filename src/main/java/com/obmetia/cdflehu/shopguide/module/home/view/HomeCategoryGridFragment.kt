/*
 * Shows a grid of home category icons and opens each tapped item's link. newInstance puts the item
 * JSON, span count, page position, horizontal flag and tracking JSON into the arguments Bundle.
 * onViewCreated reads them back and parses the list with Gson. In horizontal mode it keeps only
 * one page of spanCount items. A tap navigates to the item's link, then reports the click together
 * with the tracking JSON.
 */
package com.obmetia.cdflehu.shopguide.module.home.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.widget.recycleview.GridDividerItemDecoration
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeCategoryAdapter
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_home_category_grid.*

/**
 *
 * 首页顶部分类Fragment
 */
class HomeCategoryGridFragment : Fragment(R.layout.fragment_home_category_grid) {
    companion object {
        /**
         * These Bundle keys must match the keys that onViewCreated reads.
         */
        fun newInstance(
            dataJson: String,
            spanCount: Int,
            position: Int,
            isHorizontal: Boolean,
            trackJson: String
        ): HomeCategoryGridFragment {
            val homeTopCategoryFragment = HomeCategoryGridFragment()
            val bundle = Bundle()
            bundle.putString("dataJson", dataJson)
            bundle.putInt("spanCount", spanCount)
            bundle.putInt("position", position)
            bundle.putBoolean("isHorizontal", isHorizontal)
            bundle.putString("trackJson", trackJson)
            homeTopCategoryFragment.arguments = bundle
            return homeTopCategoryFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = arguments?.getString("dataJson")
        // The ?: defaults apply only when arguments is null. A key missing from an existing Bundle
        // gives 0 or false instead.
        val spanCount = arguments?.getInt("spanCount") ?: 5
        val position = arguments?.getInt("position") ?: 1
        val isHorizontal = arguments?.getBoolean("isHorizontal") ?: false
        // getString returns null for a missing key, so "{}" also covers that case.
        val trackJson = arguments?.getString("trackJson") ?: "{}"

        //定义item分割线
        val itemDecoration = GridDividerItemDecoration(10.dp)

        categoryRecyclerview.addItemDecoration(itemDecoration)
        categoryRecyclerview.layoutManager = GridLayoutManager(activity, spanCount)
        // A null or empty JSON leaves the grid without an adapter.
        if (!data.isNullOrEmpty()) {
            val list: ArrayList<HomeConfigItem>? = try {
                GsonBuildUtils.buildGson().fromJson<ArrayList<HomeConfigItem>>(
                    data,
                    object : TypeToken<ArrayList<HomeConfigItem>>() {}.type
                )
            } catch (e: Exception) {
                // A parse error is logged and treated as no list.
                e.printStackTrace()
                null
            }
            val finalData: ArrayList<HomeConfigItem>?
            if (isHorizontal) {
                // The list is split into pages of spanCount items. For example, 12 items with
                // spanCount 5 give pages of 5, 5 and 2, so position 2 shows the last two items.
                finalData =
                    list?.chunked(spanCount)?.get(position) as ArrayList<HomeConfigItem>
            } else {
                finalData = list
            }

            val homeCategoryAdapter = HomeCategoryAdapter(finalData)
            categoryRecyclerview.adapter = homeCategoryAdapter
            // Here the lambda's position is the tapped item's index, and it shadows the page
            // position.
            homeCategoryAdapter.setOnItemClickListener { adapter, _, position ->
                val item = adapter?.data?.get(position) as HomeConfigItem
                // Navigation runs only while the fragment has an activity, but the click is
                // tracked either way.
                activity?.let {
                    Navigation.to(it, item.linkUrl.toString())
                }
                //点击事件数据上报
                ShopGuideTrackUtil.trackHomeCategoryClick(
                    trackJson,
                    "HomePageIconClick",
                    item
                )
            }
        }
    }


}
