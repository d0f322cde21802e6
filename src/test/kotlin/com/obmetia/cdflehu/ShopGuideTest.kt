/*
 * Drives the shopping screens from the launcher. openMain builds SplashActivity from the launch
 * intent and starts MainActivity from the intent it fires. homeOf and feedOf take the home
 * fragment (tag "0") and its goods feed. From there the tests tap through to the goods detail,
 * merchant, brand index, brand shop, search, filter and flash-sale screens. The counts, names, IDs
 * and prices they expect are the ones StandIn.server serves. Navigation is followed through next
 * and start, which read the last started intent. tap, and the 850 ms sleeps, keep navigations
 * apart by more than the router's 800 ms guard. shown lays the window out at phone size before
 * reading visible texts, because a RecyclerView only creates the rows it has laid out.
 */
package com.obmetia.cdflehu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.widget.SearchSortView
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.shopguide.module.brandstore.BrandShopActivity
import com.obmetia.cdflehu.shopguide.module.brandstore.BrandStoreActivity
import com.obmetia.cdflehu.shopguide.module.category.CategoryActivity
import com.obmetia.cdflehu.shopguide.module.flashsale.FlashSaleListActivity
import com.obmetia.cdflehu.shopguide.module.flashsale.adapter.FlashSaleAdapter
import com.obmetia.cdflehu.shopguide.module.home.HomeFragment
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.MerchantDetailActivity
import com.obmetia.cdflehu.shopguide.module.merchant.MerchantListActivity
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantAllListAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantHotListAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantListAdapter
import com.obmetia.cdflehu.shopguide.module.search.SearchActivity
import com.obmetia.cdflehu.shopguide.module.search.SearchScreenActivity
import com.obmetia.cdflehu.shopguide.module.search.view.HomeSearchTitleView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The home and store tabs and the ways from there to goods, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class ShopGuideTest {
    /**
     * A getter, so every use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun homeTabShowsTheConfiguredModulesAndTheFeed() {
        val home = homeOf(openMain())
        val feed = feedOf(home)
        // The feed loads asynchronously. The header and rows are read only once the adapter holds
        // four goods.
        StandIn.await { feed.data.size == 4 }
        val header = home.mHeaderView
        assertEquals(2, header.findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner).realCount)
        assertEquals(3, header.findViewById<RecyclerView>(R.id.brandRecyclerview).adapter!!.itemCount)
        // The search hint is whichever of the three words the app picked.
        assertTrue(home.requireView().findViewById<HomeSearchTitleView>(R.id.searchView).searchText in listOf("面霜", "香水", "腕表"))
        val list = home.requireView().findViewById<RecyclerView>(R.id.home_recycler_list)
        // Scrolls to each of positions 1 to 4 and collects the goods names laid out there, since a
        // row only has views while it is on screen.
        val names = (1..4).flatMap { list.scrollToPosition(it); shown(home.requireActivity(), list, R.id.tvGoodsName) }
        // Names are matched by prefix, so a shown name may carry more text after these.
        listOf("雅诗 修护精华露 夜间修护 | 海南免税", "雅诗 多效面霜", "香颂 花漾淡香水", "时度 经典机械腕表")
            .forEach { name -> assertTrue("$name in $names", names.any { it.startsWith(name) }) }

        // a tap on a goods opens its detail screen
        list.scrollToPosition(1)
        // Lays out again with position 1 on screen, so that its row exists for itemOf to find.
        shown(home.requireActivity(), list, R.id.tvGoodsName)
        // itemOf climbs from the name TextView up to the list row, and that row is what gets
        // tapped.
        tap(itemOf(list, R.id.tvGoodsName, names.first { it.startsWith("雅诗 修护精华露") }))
        val detail = next()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries the goods ID as a string extra.
        assertEquals("1", detail.getStringExtra("goodsID"))
    }

    @Test
    fun storeTabListsTheMerchantsOfEachTypeAndOpensAMerchantPage() {
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.main_nav_bar_tax
        // Tag "1" is the store tab's fragment. It becomes visible only after the navigation bar's
        // selection has been handled.
        StandIn.await { main.supportFragmentManager.findFragmentByTag("1")?.isVisible == true }
        val store = main.supportFragmentManager.findFragmentByTag("1")!!.requireView()
        val hot = store.findViewById<RecyclerView>(R.id.rcyHotList)
        val all = store.findViewById<RecyclerView>(R.id.rcyAllList)
        StandIn.await { hot.adapter!!.itemCount == 1 && all.adapter!!.itemCount == 1 }
        // The hot list's items carry name directly. The list adapter's items are section entries
        // whose merchant sits in t.
        assertEquals(listOf("海南免税"), (hot.adapter as MerchantHotListAdapter).data.map { it.name })
        assertEquals(listOf("跨境直邮"), (all.adapter as MerchantListAdapter).data.map { it.t.name })

        // Lays out the store view so the hot list has a child 0 to tap.
        shown(main, store, 0)
        tap(hot.getChildAt(0))
        val page = start(MerchantDetailActivity::class.java)
        StandIn.await { "三亚海棠湾免税购物中心，营业时间 10:00-22:00。" in shown(page, page.window.decorView, 0) }
        assertTrue("海南免税旗舰店" in shown(page, page.window.decorView, 0))
        // The request log shows the detail was requested for shop M1, matched on the raw JSON body
        // text.
        assertTrue(StandIn.server.requests().any { it.path() == "/restapi/merchant/detail" && it.body().contains("\"shopID\":\"M1\"") })
    }

    @Test
    fun merchantListPageListsTheAllMerchantsUnderTheirLetters() {
        // Navigation is called directly, with no screen to tap from. start then picks up the
        // intent it fired.
        Navigation.toMerchantListPage()
        val page = start(MerchantListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rcyMerchant)
        val rows = list.adapter as MerchantAllListAdapter
        StandIn.await { rows.data.isNotEmpty() }
        // Rows mix section headers and merchants: a header contributes its header text and a
        // merchant its name, in adapter order.
        assertEquals(listOf("B-北京", "跨境直邮"), rows.data.map { if (it.isHeader) it.header else it.t.name })
    }

    @Test
    fun searchFromHomeListsOnlyMatchingGoodsAndSortsThemByPrice() {
        val home = homeOf(openMain())
        StandIn.await { feedOf(home).data.isNotEmpty() }
        tap(home.requireView().findViewById<EditText>(R.id.edtSearchKeys))
        val entry = next()
        val search = Robolectric.buildActivity(SearchActivity::class.java, entry).setup().visible().get()
        val field = search.findViewById<View>(R.id.searchView).findViewById<EditText>(R.id.edtSearchKeys)

        // An empty query searches the hint the home tab showed.
        Thread.sleep(850)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(entry.getStringExtra("hintText"), next().getStringExtra("searchKey"))

        field.setText("雅诗")
        Thread.sleep(850)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The typed query starts another SearchActivity, which shows the results fragment.
        val results = start(SearchActivity::class.java)
        val fragment = results.searchResultFragment!!
        val goods = fragment.requireView().findViewById<RecyclerView>(R.id.rcyResult).adapter as HomeGoodsAdapter
        StandIn.await { goods.data.size == 3 }
        val names = shown(results, fragment.requireView(), R.id.tvGoodsName)
        assertEquals(3, names.size)
        assertTrue(names.toString(), names.all { it.contains("| 雅诗 ") })

        val sort = fragment.requireView().findViewById<SearchSortView>(R.id.sortView)
        tap(sort.findViewById(R.id.tvSelectedSortType))
        // The sort choices sit in a private popupWindow field of SearchSortView, which is read by
        // reflection.
        val popup = SearchSortView::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(sort) as PopupWindow
        tap(popup.contentView.findViewById(R.id.tvSortPriceUp))
        // Sorting by ascending price reorders the same adapter's data into these three prices.
        StandIn.await { goods.data.map { it.price } == listOf("420.00", "680.00", "1180.00") }
    }

    @Test
    fun allBrandsIndexCategoryTreeAndBrandStoresLeadToTheirGoods() {
        val home = homeOf(openMain())
        StandIn.await { home.mHeaderView.findViewById<TextView>(R.id.tvAllBrandEntry).text == "全部品牌" }
        tap(home.mHeaderView.findViewById(R.id.tvAllBrandEntry))
        val index = start(CategoryActivity::class.java)
        StandIn.await { "雅诗 ASTRELLE" in shown(index, index.window.decorView, R.id.tvTitle) }
        // The brand index groups brands under letter headers.
        assertTrue(shown(index, index.window.decorView, R.id.tvHeader).containsAll(listOf("A", "C", "T")))

        // The tree: a first-level tab shows its second level; one of those lists its goods.
        tap(index.findViewById<ViewGroup>(R.id.linFirstCategory).getChildAt(2))
        StandIn.await { shown(index, index.window.decorView, R.id.tvTitle).containsAll(listOf("香水", "口红")) }
        tap(itemOf(index.window.decorView, R.id.tvTitle, "香水"))
        val results = start(SearchActivity::class.java)
        val goods = results.searchResultFragment!!.requireView().findViewById<RecyclerView>(R.id.rcyResult).adapter as HomeGoodsAdapter
        StandIn.await { goods.data.isNotEmpty() }
        // The chosen category lists goods 4 and 5, in that order.
        assertEquals(listOf("4", "5"), goods.data.map { it.goodsID })
        // A keyword's results are no photo search: no 重试, and the search box opens the history page.
        assertEquals(View.GONE, results.findViewById<View>(R.id.tvRetry).visibility)
        tap(results.findViewById(R.id.edtSearchKeys))
        // Tapping the results screen's search box makes its history fragment visible.
        assertTrue(results.searchHistoryFragment?.isVisible == true)

        // The brand header of the index opens the brand stores.
        tap(index.findViewById<ViewGroup>(R.id.linFirstCategory).getChildAt(0))
        StandIn.await { "雅诗 ASTRELLE" in shown(index, index.window.decorView, R.id.tvTitle) }
        // The brand header is the first child of the header layout of the BaseQuickAdapter behind
        // rcyData.
        val brandHeader = (index.findViewById<RecyclerView>(R.id.rcyData).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).headerLayout.getChildAt(0)
        tap(brandHeader)
        val stores = start(BrandStoreActivity::class.java)
        // The brand stores screen lists three stores.
        StandIn.await { stores.adapter.data.size == 3 }
    }

    @Test
    fun brandWallOpensTheBrandShopWithItsGoodsAndCategories() {
        val home = homeOf(openMain())
        val wall = home.mHeaderView.findViewById<RecyclerView>(R.id.brandRecyclerview)
        StandIn.await { wall.adapter!!.itemCount == 3 }
        // Lays out the home view so the brand wall has child views to tap.
        shown(home.requireActivity(), home.requireView(), 0)
        tap(wall.getChildAt(0))
        val shop = start(BrandShopActivity::class.java)
        StandIn.await { shown(shop, shop.window.decorView, R.id.tvGoodsName).size == 3 }
        assertTrue(shown(shop, shop.window.decorView, R.id.tvGoodsName).all { it.contains("雅诗") })
        assertEquals("雅诗", shop.findViewById<TextView>(R.id.tvTitle).text.toString())

        shop.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.menu_category
        // The category fragment's view exists only after its navigation item has been selected, so
        // the test waits for it.
        StandIn.await { shop.supportFragmentManager.findFragmentByTag("CATEGORY")?.view != null }
        val category = shop.supportFragmentManager.findFragmentByTag("CATEGORY")!!.requireView()
        StandIn.await { shown(shop, category, R.id.tvGoodsName).singleOrNull()?.startsWith("雅诗 多效面霜") == true }
        // The shop's second-level category titles, in order.
        assertEquals(listOf("面霜", "精华"), shown(shop, category, R.id.tvTitle))
    }

    @Test
    fun aSearchWithoutMatchesShowsTheEmptyStateAndABrandFilterNarrowsTheResults() {
        openMain()
        // A keyword that matches no goods, so the results screen shows the search_empty_tips text.
        Navigation.toSearchResultPage("口红", 104, "3", "0", "口红", searchTypeName = "搜索词")
        val none = start(SearchActivity::class.java)
        StandIn.await { app.getString(R.string.search_empty_tips) in shown(none, none.window.decorView, R.id.tvEmpty) }

        // Keeps this navigation more than 800 ms after the previous one.
        Thread.sleep(850)
        Navigation.toSearchResultPage("海南", 104, "3", "0", "海南", searchTypeName = "搜索词")
        val results = start(SearchActivity::class.java)
        val fragment = results.searchResultFragment!!
        val goods = fragment.requireView().findViewById<RecyclerView>(R.id.rcyResult).adapter as HomeGoodsAdapter
        // Four goods match the second keyword before any filter is applied.
        StandIn.await { goods.data.size == 4 }
        tap(fragment.requireView().findViewById<SearchSortView>(R.id.sortView).findViewById(R.id.tvScreen))
        val filter = start(SearchScreenActivity::class.java)
        tap(filter.findViewById(R.id.tvBrand))
        StandIn.await { "香颂 CHANSON" in shown(filter, filter.window.decorView, R.id.tvTitle) }
        tap(itemOf(filter.window.decorView, R.id.tvTitle, "香颂 CHANSON"))
        tap(filter.findViewById(R.id.tvSure))
        // Confirming the brand filter narrows the same adapter to goods 4 and 5.
        StandIn.await { goods.data.map { it.goodsID } == listOf("4", "5") }
    }

    /** The main screen as the launcher reaches it once the privacy consent was given. */
    @Test
    fun flashSaleStripOpensTheSlotsGoodsAtTheirSalePrice() {
        val home = homeOf(openMain())
        val strip = home.mHeaderView.findViewById<View>(R.id.flashSaleContainer)
        StandIn.await { strip.visibility == View.VISIBLE }
        tap(strip)
        val page = start(FlashSaleListActivity::class.java)
        val goods = page.findViewById<RecyclerView>(R.id.goodsRcy).adapter as FlashSaleAdapter
        StandIn.await { goods.data.isNotEmpty() }
        // Builds a sale price per goods ID from every slot in the server's flashSaleSlots, and
        // each listed goods must show that price. If an ID appears in two slots, associate keeps
        // the later slot's price.
        val salePrices = StandIn.server.store().array("flashSaleSlots").flatMap { it.asJsonObject["goods"].asJsonArray }
            .associate { it.asJsonObject["goodsID"].asString to it.asJsonObject["buyPrice"].asString }
        goods.data.forEach { assertEquals(salePrices[it.goodsID], it.buyPrice) }
    }

    private fun openMain(): FragmentActivity {
        // The launch intent opens the splash screen, which then starts MainActivity. start asserts
        // that class and builds the activity.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return start(MainActivity::class.java)
    }

    /**
     * Fragments are tagged by tab index, and "0" is home.
     */
    private fun homeOf(main: FragmentActivity) = main.supportFragmentManager.findFragmentByTag("0") as HomeFragment

    private fun feedOf(home: HomeFragment) =
        home.requireView().findViewById<RecyclerView>(R.id.home_recycler_list).adapter as HomeGoodsAdapter

    /** Lays the window out as a phone screen; the texts of the shown TextViews under root with this id (0 = all). */
    private fun shown(activity: Activity, root: View, id: Int): List<String> {
        val decor = activity.window.decorView
        // Measures and lays out the whole window at exactly 1080 by 2400, so lists create rows for
        // their current scroll position.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 2400)
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // An invisible or gone view hides its whole subtree, so the walk stops there.
            if (v.visibility != View.VISIBLE) return
            // Collects depth-first, children in order. With id 0 it collects every visible
            // TextView's text; with R.id.tvTitle it collects only titles.
            if (v is TextView && (id == 0 || v.id == id)) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The list row holding a TextView with this id and text. */
    private fun itemOf(root: View, id: Int, text: String): View {
        // Depth-first search that returns the first TextView with both this id and this exact
        // text, or null.
        fun find(v: View): View? = when {
            v is TextView && v.id == id && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The !! fails the test when no such text is found under root.
        var row = find(root)!!
        // Climbs parents until the next one is a RecyclerView, so the view returned is the row
        // itself.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }
}
