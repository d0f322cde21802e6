/*
 * Shows one merchant's introduction from a JSON string that newInstance stores in the fragment
 * arguments under "merchantJson". initData parses that string, fills the header view built in
 * initView with the name, full name and picture, and asks MerchantViewModel for details by
 * detailID. The observer registered in initDataObserver then loads the returned detail content
 * into the list, attaches the footer, and shows or hides the header's notice. initView has to run
 * before initData and the observer, because the header, footer and notice views are lateinit
 * fields created there.
 */
package com.obmetia.cdflehu.shopguide.module.merchant

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantDetailAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.bean.Merchant
import com.obmetia.cdflehu.shopguide.module.merchant.vm.MerchantViewModel
import kotlinx.android.synthetic.main.merchant_detail_header_item.view.*
import kotlinx.android.synthetic.main.merchant_introduction_fragment.*

class MerchantIntroductionFragment : BaseVMFragment<MerchantViewModel>() {

    private val layoutId: Int = R.layout.merchant_introduction_fragment
    override fun getLayoutId(): Int = layoutId
    // Starts with no rows; content arrives only through setNewData in the detail observer.
    private val adapter = MerchantDetailAdapter(emptyList())
    private lateinit var mHeaderView: View
    private lateinit var mFooterView: View
    private lateinit var tvNotice:TextView

    override fun initView() {
        super.initView()
        recyclerView.layoutManager =
            LinearLayoutManager(activity).also { it.orientation = LinearLayoutManager.VERTICAL }
        recyclerView.adapter = adapter
        mHeaderView = layoutInflater.inflate(R.layout.merchant_detail_header_item, null)
        tvNotice = mHeaderView.findViewById(R.id.tvNotice)
        // The footer is inflated here but attached only after a successful detail response
        // arrives.
        mFooterView = layoutInflater.inflate(R.layout.merchant_detail_footer_item, null)
        adapter.setHeaderView(mHeaderView)
    }

    override fun initData() {
        super.initData()
        val merchantJsonString = arguments?.getString("merchantJson")
        // Missing or malformed JSON gives null instead of throwing, so the header texts are set to
        // null and no detail request is made.
        val merchant = try {
            GsonBuildUtils.buildGson().fromJson(merchantJsonString, Merchant::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        merchant?.detailID?.let {
            // The result comes back through mMerchantDetail, which initDataObserver watches.
            mViewModel.getMerchantDetail(it)
        }
        mHeaderView.tvMerchantName.text = merchant?.name
        mHeaderView.tvMerchantFullName.text = merchant?.fullName
        Glide.with(this).load(merchant?.bigPic).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The name overlay is made visible only after the picture loads; returning false
                // in both callbacks lets Glide go on and put the result into imgMerchant itself.
                mHeaderView.viewName.visibility = View.VISIBLE
                return false
            }

        }).into(mHeaderView.imgMerchant)
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mMerchantDetail.observe(this@MerchantIntroductionFragment) {
            it?.apply {
                // A response whose head is missing or unsuccessful leaves the list and footer
                // unchanged, but the notice below is still updated from it.
                if (responseHead?.isSuccess == true) {
                    adapter.setNewData(detailContent)
                    adapter.setFooterView(mFooterView)
                }
                if (notice.isNullOrEmpty()) {
                    tvNotice.visibility = View.GONE
                } else {
                    tvNotice.visibility = View.VISIBLE
                    tvNotice.text = it.notice
                }
            }
        }
    }

    companion object {
        /**
         * Pass the merchant as JSON; initData reads it back from this same key.
         */
        fun newInstance(data: String?) = MerchantIntroductionFragment().also {
            val bundle = Bundle()
            bundle.putString("merchantJson", data)
            it.arguments = bundle
        }
    }
}
