/*
 * Supplies SensorsManager with three lists of classes: pages that collect no page-leave event,
 * fragments whose auto tracking is enabled, and activities that are ignored by auto tracking. Each
 * property is a getter that builds a fresh list on every read, so a caller's edits never persist
 * and every read allocates a new list. MainActivity and CartActivity appear in both the page-leave
 * list and the ignored-activity list. The four fragments in enableAutoTrackFragments appear in
 * neither of the other lists.
 */
package com.obmetia.cdflehu.arouter.impl

import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.deal.module.cart.CartActivity
import com.obmetia.cdflehu.deal.module.cart.CartFragment
import com.obmetia.cdflehu.deal.module.coupon.AllowanceFragment
import com.obmetia.cdflehu.deal.module.coupon.AllowanceGetFragment
import com.obmetia.cdflehu.deal.module.coupon.AllowanceUsageFragment
import com.obmetia.cdflehu.deal.module.coupon.GiftCartFragment
import com.obmetia.cdflehu.deal.module.coupon.MyCouponFragment
import com.obmetia.cdflehu.deal.module.coupon.view.GiveGiftCartSelectDialog
import com.obmetia.cdflehu.deal.module.order.OrderListFragment
import com.obmetia.cdflehu.deal.module.order.view.OrderGiftCardDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderLogisticsListDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderSubsidyDialog
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.shopguide.module.brandstore.BrandAllFragment
import com.obmetia.cdflehu.shopguide.module.brandstore.BrandCategoryFragment
import com.obmetia.cdflehu.shopguide.module.brandstore.BrandHomeFragment
import com.obmetia.cdflehu.shopguide.module.home.HomeFragment
import com.obmetia.cdflehu.shopguide.module.merchant.MerchantFragment
import com.obmetia.cdflehu.shopguide.module.search.view.SearchHistoryFragment
import com.obmetia.cdflehu.shopguide.module.search.view.SearchResultFragment
import com.obmetia.cdflehu.user.common.widget.CompanyInfoDialog
import com.obmetia.cdflehu.user.module.password.SetBindPasswordFragment
import com.obmetia.cdflehu.user.module.password.SetChangePasswordFragment
import com.obmetia.cdflehu.user.module.password.SetForgetPasswordFragment
import com.obmetia.cdflehu.user.module.user.UserFragment
import com.gyf.immersionbar.SupportRequestBarManagerFragment

class SensorsConfiguratorImpl : SensorsManager.SensorsConfigurator {

    /**
     * 不采集页面离开事件的页面
     */
    override val ignorePageLeave: MutableList<Class<*>> get() {
        // The list holds Class objects for activities, fragments and dialogs together, which is
        // why its element type is Class<*>. Duplicates are not filtered, and nothing in this class
        // reads the order of the entries.
        val fragmentList: MutableList<Class<*>> = arrayListOf()
        // MainActivity is also listed in ignoreAutoTrackActivities. HomeFragment, which
        // enableAutoTrackFragments turns on, is not listed here.
        fragmentList.add(MainActivity::class.java)
        // SupportRequestBarManagerFragment is a fragment the ImmersionBar library adds on its own,
        // not a page of the app.
        fragmentList.add(SupportRequestBarManagerFragment::class.java)
        // Both search fragments are excluded; no search class appears in enableAutoTrackFragments.
        fragmentList.add(SearchResultFragment::class.java)
        fragmentList.add(SearchHistoryFragment::class.java)
        // CartActivity is excluded here, yet CartFragment is absent from this list and is enabled
        // in enableAutoTrackFragments.
        fragmentList.add(CartActivity::class.java)
        fragmentList.add(OrderListFragment::class.java)
        fragmentList.add(MyCouponFragment::class.java)
        fragmentList.add(AllowanceFragment::class.java)
        fragmentList.add(GiftCartFragment::class.java)
        fragmentList.add(AllowanceGetFragment::class.java)
        fragmentList.add(AllowanceUsageFragment::class.java)
        // All three password fragments (bind, change and forget) are listed, so any new password
        // flow fragment would need its own entry to be excluded as well.
        fragmentList.add(SetBindPasswordFragment::class.java)
        fragmentList.add(SetChangePasswordFragment::class.java)
        fragmentList.add(SetForgetPasswordFragment::class.java)
        // The dialog classes from here through ShareDialog share this list with the fragments and
        // activities above.
        fragmentList.add(OrderGiftCardDialog::class.java)
        fragmentList.add(GiveGiftCartSelectDialog::class.java)
        fragmentList.add(OrderLogisticsListDialog::class.java)
        fragmentList.add(OrderSubsidyDialog::class.java)
        fragmentList.add(CompanyInfoDialog::class.java)
        fragmentList.add(ShareDialog::class.java)
        // The three brand-store fragments close the list; a new brand page would need its own line
        // to skip page-leave events.
        fragmentList.add(BrandCategoryFragment::class.java)
        fragmentList.add(BrandAllFragment::class.java)
        fragmentList.add(BrandHomeFragment::class.java)
        return fragmentList
    }

    /**
     * 开启自动采集的Fragment
     */
    override val enableAutoTrackFragments: MutableList<Class<*>> get() {
        val fragmentList: MutableList<Class<*>> = arrayListOf()
        // These four fragments are the only ones with auto tracking turned on. Any fragment not
        // listed here is left out of this setting.
        fragmentList.add(HomeFragment::class.java)
        fragmentList.add(CartFragment::class.java)
        fragmentList.add(MerchantFragment::class.java)
        fragmentList.add(UserFragment::class.java)
        return fragmentList
    }

    /**
     * 忽略自动采集的Activity
     */
    override val ignoreAutoTrackActivities: MutableList<Class<*>> get() {
        // Built with ArrayList() rather than arrayListOf(); both produce an empty mutable
        // ArrayList.
        val ignoredActivities: MutableList<Class<*>> = ArrayList()
        ignoredActivities.add(MainActivity::class.java)
        // CartActivity is ignored here while CartFragment is listed in enableAutoTrackFragments.
        ignoredActivities.add(CartActivity::class.java)
        return ignoredActivities
    }
}
