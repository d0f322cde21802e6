/*
 * Lists all merchants in letter sections. Each list emitted by MerchantViewModel.mAllList is
 * reduced to sorted initial letters and then expanded into header and merchant entries in
 * mEntityList, which is handed to MerchantAllListAdapter. mAZList and mEntityList are shared
 * between these steps and rebuilt on each emission. getAZList must run before
 * getMerchantEntityList, because it sets each merchant's firstPinyin, which the grouping filters
 * on. Tapping a merchant entry that has a detail URL opens the detail page with that merchant
 * serialized to JSON.
 */
package com.obmetia.cdflehu.shopguide.module.merchant

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.recycleview.RecyclerViewVItemDecoration
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantAllListAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.bean.Merchant
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantSectionEntity
import com.obmetia.cdflehu.shopguide.module.merchant.vm.MerchantViewModel
import kotlinx.android.synthetic.main.merchant_list_activity.*
import java.text.Collator
import java.util.Collections
import java.util.Locale
import com.alibaba.android.arouter.facade.annotation.Route

@Suppress("DEPRECATION")
@Route(path = "/lehu/merchant/list")
class MerchantListActivity : BaseVMActivity<MerchantViewModel>() {

    override fun getLayoutId(): Int
        = R.layout.merchant_list_activity

    /**
     * Distinct upper-case initials of the merchants' pinyin, in alphabetical order once sortAZ has
     * run.
     */
    private val mAZList = mutableListOf<String>()
    /**
     * Flat adapter data with section headers and merchant entries interleaved; click positions
     * index into it directly.
     */
    private val mEntityList = mutableListOf<MerchantSectionEntity>()
    lateinit var adapter: MerchantAllListAdapter
    private lateinit var mFooterView:View
    override fun getPageName(): String   = "store_list"

    override fun initView() {
        super.initView()
        initRcy()
        imgBack.setOnClickListener {
            finish()
        }
    }

    private fun initRcy() {
        adapter = MerchantAllListAdapter(null)
        rcyMerchant.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rcyMerchant.addItemDecoration(RecyclerViewVItemDecoration(10.getDp()))
        rcyMerchant.adapter = adapter
        title
        mFooterView = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading_finished,null)
        // Hidden until the first merchant list arrives, so the finished footer is not shown over
        // an empty list.
        mFooterView.visibility = View.GONE
        adapter.addFooterView(mFooterView)
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = mEntityList[position]
            // Taps on section headers, and on merchants without a detail URL, do nothing.
            if (!item.isHeader && !item.t?.detailUrl.isNullOrBlank()) {
                Navigation.toMerchantDetailPage(JsonParseUtils.toJSON(item.t))
            }
        }
    }

    override fun initData() {
        super.initData()
        mViewModel.getTaxFreeData("2",false)
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mAllList.observe(this) {
            val merchantList = it?.merchantList
            merchantList?.let { list ->
                // The cached list and the live one both arrive; each rebuilds the sections.
                mAZList.clear()
                mEntityList.clear()
                // Order matters: getAZList assigns firstPinyin, sortAZ orders the letters, and
                // only then can getMerchantEntityList group merchants by them.
                getAZList(list)
                sortAZ()
                getMerchantEntityList(list)
                adapter.setNewData(mEntityList)
                mFooterView.visibility = View.VISIBLE
            }
        }
    }

    // For each initial letter, adds a header per distinct pinyin followed by the merchants sharing it
    private fun getMerchantEntityList(originList:List<Merchant>){
        for (az in mAZList){
            val aList = originList.filter { merchant->
                merchant.firstPinyin==az
            }
            val pinyinList = mutableListOf<String>()
            for (merchant in aList){
                if (merchant.pinyin==null||merchant.pinyin in pinyinList){
                    continue
                }
                // One header per distinct pinyin, labelled with the letter and the city of the
                // first merchant seen with that pinyin; e.g. pinyins beijing, beijing, baoding
                // under B give a header with two entries, then a header with one.
                mEntityList.add(MerchantSectionEntity(true,"$az-"+merchant.city))
                pinyinList.add(merchant.pinyin!!)
                // Matches the whole origin list by exact pinyin, so entries within a letter follow
                // the input order rather than alphabetical order.
                originList.filter {
                    it.pinyin == merchant.pinyin
                }.forEach {
                    mEntityList.add(MerchantSectionEntity(it))
                }
            }
        }
    }

    private fun getAZList(list:List<Merchant>){
        for (merchant in list){
            // Merchants with null or empty pinyin are skipped, so they contribute no letter.
            if (merchant.pinyin.isNullOrEmpty()){
                continue
            }
            // Only the first character is taken and upper-cased, e.g. "beijing" becomes "B".
            merchant.firstPinyin = merchant.pinyin?.first().toString().toUpperCase(Locale.getDefault())
            if (merchant.firstPinyin !in mAZList){
                mAZList.add(merchant.firstPinyin!!)
            }
        }
    }

    private fun sortAZ(){
        // The English collator orders the initials, e.g. S, B, Z becomes B, S, Z.
        Collections.sort(mAZList, Collator.getInstance(Locale.ENGLISH))
    }

}
