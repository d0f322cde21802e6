/*
 * Binds order confirmation rows, each holding a nested RecyclerView of goods driven by an
 * OrderMerchantGoodsListAdapter. A package item, whose packageItem.isPackage is true, lists its
 * packageItemList under an inflated header with the package title, icon, price, quantity and paid
 * price. Any other item lists only itself. Because holders are recycled, convert decides on each
 * bind whether to build a fresh nested adapter or only swap the list of the one already attached.
 * It reads headerLayoutCount on that adapter to tell whether the previous bind showed a package.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.widget.recyclerview.OrderConfirmItemDecoration
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderMerchantPackageGoodsListAdapter(data: List<GoodsItemInfo>?, resID: Int = R.layout.order_package_goods_item_layout) : BaseQuickAdapter<GoodsItemInfo, BaseViewHolder>(resID,data)  {
    override fun convert(helper: BaseViewHolder, item: GoodsItemInfo?) {
        val recyGoods = helper.getView<RecyclerView>(R.id.packageGoodsList)
        item?.run {
            // Copying price and quantity into locals makes the run blocks on the header views
            // below read the item's values, since locals take precedence over members of an
            // implicit receiver.
            var price = price
            var quantity = quantity
            // dataSource stays an empty list for a package whose packageItemList is null or empty,
            // so such a package shows its header with no goods rows beneath it.
            var dataSource: List<GoodsItemInfo>? = listOf<GoodsItemInfo>()
            var hasHeader = packageItem?.isPackage == true
            if (hasHeader) {
                if (!item.packageItem?.packageItemList.isNullOrEmpty()) {
                    dataSource = item.packageItem?.packageItemList
                }
            }
            else {
                // A plain item becomes a one-element list of itself, shown by the nested adapter
                // with isPackage false.
                dataSource = listOf(item)
            }
            // Layout manager and decoration are set once per holder. The nested adapter, its
            // header and the isPackage flag are rebuilt whenever a package is or was shown here.
            if (recyGoods.itemDecorationCount == 0) {
                recyGoods.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
                // The itemDecorationCount guard keeps item decorations from stacking on rebinds.
                recyGoods.addItemDecoration(OrderConfirmItemDecoration())
            }
            // For example, a holder that last showed a package and now binds a plain item finds
            // one header on its adapter, so a new plain adapter is built instead of reusing the
            // headed one. The cast relies on the attached adapter being one set by this method.
            if (recyGoods.adapter == null || hasHeader || (recyGoods.adapter as OrderMerchantGoodsListAdapter).headerLayoutCount > 0){
                var adapter  = OrderMerchantGoodsListAdapter(dataSource,hasHeader)
                recyGoods.adapter = adapter
                if (hasHeader)
                {
                    // The header reuses the section header layout bound by
                    // OrderListGoodsAdapter.convertHead. It is inflated without a parent and then
                    // handed to the nested adapter through addHeaderView.
                    var headerView = LayoutInflater.from(mContext).inflate(R.layout.item_order_confirm_package_goods_header,null)
                    var packageTitle = headerView.findViewById<AppCompatTextView>(R.id.packageTitle)
                    packageTitle?.run {
                        text = packageItem?.title
                    }
                    // With an empty price, neither the package price nor the buy-count text is
                    // touched, so both keep whatever the freshly inflated layout defines.
                    if(!price.isNullOrEmpty()){
                        var packageGoodsPrice = headerView.findViewById<AmountTextView>(R.id.packageGoodsPrice)
                        packageGoodsPrice?.run {
                            visibility =  View.VISIBLE
                            text = price
                        }
                        var packageBuyNum = headerView.findViewById<TextView>(R.id.packageBuyNum)
                        packageBuyNum?.run {
                            text = String.format(mContext.resources.getString(R.string.order_buy_goods_tips), quantity)
                        }

                    }

                    // Unlike the price, the paid-price pair is set explicitly in both branches,
                    // either shown with payPrice or gone.
                    if(!payPrice.isNullOrEmpty()){
                        var tvRealPriceText = headerView.findViewById<AppCompatTextView>(R.id.tvRealPriceText)
                        tvRealPriceText?.visibility = View.VISIBLE
                        var tvRealPrice = headerView.findViewById<AmountTextView>(R.id.tvRealPrice)
                        tvRealPrice?.visibility = View.VISIBLE
                        tvRealPrice?.text = payPrice
                    }
                    else{
                        var tvRealPriceText = headerView.findViewById<AppCompatTextView>(R.id.tvRealPriceText)
                        tvRealPriceText?.visibility = View.GONE
                        var tvRealPrice = headerView.findViewById<AmountTextView>(R.id.tvRealPrice)
                        tvRealPrice?.visibility = View.GONE
                    }

                    Glide.with(mContext).load(packageItem?.icon )
                        .into(headerView.findViewById<AppCompatImageView>(R.id.packageImage))
                    // Adding the header gives this nested adapter a headerLayoutCount above zero,
                    // which the check above reads on the next bind of this holder.
                    adapter.addHeaderView(headerView)
                }
                else {
                    adapter.removeAllHeaderView()
                }

            }
            else{
                var adapter = recyGoods.adapter  as OrderMerchantGoodsListAdapter
                // setNewData swaps only the list. This branch is reached only for plain items.
                adapter.setNewData(dataSource)
            }
        }
    }


}
