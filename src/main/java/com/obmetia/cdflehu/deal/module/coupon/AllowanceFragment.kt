/*
 * Hosts two child pages in a ViewPager2 under a pull-to-refresh layout, with two header tabs as
 * the only way to switch pages. The view model comes from the hosting activity, so this fragment
 * observes the same CouponViewModel instance that other code using that activity's provider gets.
 * Both LiveData observers end the refresh and the default loading, then update the available total
 * and the visibility of the content and empty views. setContentView must run before
 * initDataObserver, because it is where mViewModel is assigned.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.FragmentListAdapter
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceCreateEntity
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AllowanceFragment : BaseVMFragment<CouponViewModel>() {
    private val layoutId: Int = R.layout.my_allowance_list_fragment
    override fun getLayoutId(): Int = layoutId
    /**
     * The order here sets each page's pager index: 0 is AllowanceGetFragment and 1 is
     * AllowanceUsageFragment. Both tab handlers and the refresh listener rely on this order.
     */
    private val listFragment = ArrayList<Fragment>()

    companion object {
        fun newInstance(): AllowanceFragment {
            return AllowanceFragment()
        }
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        var mContentView = inflater.inflate(layoutId, container, false)
        // The view model is shared with the hosting activity
        mViewModel = getActivityViewModelProvider(activity as BaseActivity)
            .get(CommonUtils.getClass(this))
        return mContentView
    }

    override fun initView() {
        super.initView()
        // Both texts come from the Apollo config. If the config or pointText is null, the text is
        // set to null and the view shows nothing.
        view!!.findViewById<View>(R.id.emptyView).findViewById<TextView>(R.id.tvTips).text =
            ApolloConfigUtils.getApolloConfig(activity)?.pointText?.emptyList

        view!!.findViewById<AppCompatTextView>(R.id.tvTitle).text =
            ApolloConfigUtils.getApolloConfig(activity)?.pointText?.pointList

        // Tracks the tap, jumps to page 1 without animation, bolds this tab and dims the other
        // one. The handler below does the reverse for page 0. setTextAppearance is called before
        // setTextColor, so the explicit colour wins over any colour the style sets.
        view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceUsageRecord).singleClick {
            DealTrack.benefitHistory(activity as BaseActivity)
            view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceUsageRecord)
                .setTextAppearance(activity, R.style.Text_Body_8_Bold_600_13_new)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceUsageRecord)
                .setTextColor(ContextCompat.getColor(activity as BaseActivity, R.color.text_03_333333))
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceGetRecord)
                .setTextAppearance(activity, R.style.Text_Body_3_Regular_400_13_H18_new)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceGetRecord)
                .setTextColor(ContextCompat.getColor(activity as BaseActivity, R.color.color_777777))
        }
        view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceGetRecord).singleClick {
            view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, false)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceGetRecord)
                .setTextAppearance(activity, R.style.Text_Body_8_Bold_600_13_new)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceGetRecord)
                .setTextColor(ContextCompat.getColor(activity as BaseActivity, R.color.text_03_333333))
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceUsageRecord)
                .setTextAppearance(activity, R.style.Text_Body_3_Regular_400_13_H18_new)
            view!!.findViewById<AppCompatTextView>(R.id.tvAllowanceUsageRecord)
                .setTextColor(ContextCompat.getColor(activity as BaseActivity, R.color.color_777777))
        }

        // Swiping is off, so pages change only through the tabs and the tab styling stays in step
        // with the current page.
        view!!.findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // The list is cleared first so that a second run of initView does not append duplicate
        // pages.
        listFragment.clear()
        listFragment.add(AllowanceGetFragment.newInstance())
        listFragment.add(AllowanceUsageFragment.newInstance())
        val adapter =
            FragmentListAdapter(activity as BaseActivity, listFragment)
        view!!.findViewById<ViewPager2>(R.id.viewPager).adapter = adapter

        initRefreshLayout()
        // The loading indicator is shown only while the fragment is attached to its activity.
        if (isAdded) {
            this.showDefaultLoading()
        }
    }

    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setRefreshHeader(LHRefreshLottieHeader(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
        // The refresh listener reloads only the visible page. The index is 0 or 1 and picks the
        // matching entry of listFragment, which is cast to BaseFragment.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // Reload the page currently shown in the pager
            val index = view!!.findViewById<ViewPager2>(R.id.viewPager).currentItem
            (listFragment[index] as BaseFragment).initData()
        }
    }

    override fun initDataObserver() {
        // The fragment itself is the lifecycle owner, so updates arrive only while it is started.
        mViewModel.mAllowanceCreateListLiveData.observe(
            this,
            Observer<AllowanceListResp<AllowanceCreateEntity>?> {
                it?.let {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    this.hideDefaultLoading()
                    // This is an exact Float comparison. If allowance or total is null, the value
                    // is not 0f and the else branch runs. For example, a total of 0.0 shows the
                    // empty view, while 0.01 shows the content. INVISIBLE keeps the content's
                    // space in the layout, while GONE on the empty view removes it.
                    if (it.allowance?.total == 0f) {
                        view!!.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayoutCompat>(R.id.viewContent).visibility =
                            View.INVISIBLE
                    } else {
                        view!!.findViewById<LinearLayoutCompat>(R.id.viewContent).visibility =
                            View.VISIBLE
                        view!!.findViewById<View>(R.id.emptyView).visibility = View.GONE
                        view!!.findViewById<AmountTextView>(R.id.tvTotalAvailable).text =
                            it.allowance?.totalAvailable
                    }
                }
            },
        )
        // Unlike the observer above, this one never shows the empty view. It always makes the
        // content visible and writes the total.
        mViewModel.mAllowanceSubListLiveData.observe(this, Observer {
            it?.let {
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                this.hideDefaultLoading()
                view!!.findViewById<LinearLayoutCompat>(R.id.viewContent).visibility =
                    View.VISIBLE
                view!!.findViewById<AmountTextView>(R.id.tvTotalAvailable).text =
                    it.allowance?.totalAvailable
            }
        })
    }

    /**
     * On error, this only stops the refresh, load-more and loading indicators. The current views
     * stay as they are and no message is shown.
     */
    override fun showError(msg: String, key: String) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        this.hideDefaultLoading()
    }
}
