/*
 * A bottom sheet, built entirely in code, for picking merchant, purchase type, specification
 * values and quantity of the goods held by a GoodsViewModel. setViewModule has to come before the
 * sheet is built, since createImplView hands the view model's current spec list to the adapter and
 * onCreate subscribes to its LiveData; a later call leaves both on the old or missing view model.
 * While shown, two forever-observers rebind the header, chips and quantity for each new item and
 * refill the spec list; onDismiss removes them. Spec chip taps update the view model's selection
 * map and ask it to look up the matching goods.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.widget.roudimage.RoundImageView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.adapter.GoodsSpecsAdapter
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsSpecsSectionEntity
import com.obmetia.cdflehu.deal.module.goods.bean.Specification
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.google.android.material.chip.ChipGroup
import com.lxj.xpopup.core.BottomPopupView

/** Bottom sheet for choosing merchant, purchase type, specification and quantity of a goods item. */
class GoodsSpecsView(context: Context) : BottomPopupView(context) {

    /**
     * Set only through setViewModule, together with sourceFrom.
     */
    var mViewModel: GoodsViewModel? = null
        private set
    var sourceFrom: SpecsPageSourceFrom = SpecsPageSourceFrom.SPECS_DEFAULT
        private set
    /**
     * setMCallbackListener is the only writer; mCallbackListener exposes it read-only.
     */
    private var callbackListener: CallbackListener? = null
    val mCallbackListener: CallbackListener?
        get() = callbackListener

    /** True when every specification is chosen, a purchase type is set and the item is on sale. */
    val isCanBuy: Boolean
        get() = mViewModel?.isSpecsAllSelected() == true && mViewModel?.hasPurchaseType() == true &&
                mViewModel?.mCurrGoodsItemInfo?.value?.onSale == true

    /**
     * These stay null until createImplView runs; every binder reaches them with ?. and does
     * nothing before that.
     */
    private var imgGoodsPic: RoundImageView? = null
    private var tvPrice: TextView? = null
    private var tvSpecs: TextView? = null
    private var merchantChip: ChipGroup? = null
    private var purchaseTypeGroup: ChipGroup? = null
    private var goodNumView: GoodsNumView? = null
    private var tvSubmit: TextView? = null
    private var specsAdapter: GoodsSpecsAdapter? = null

    /**
     * Kept as fields so onDismiss removes the very instances onCreate added; observeForever ties
     * them to no lifecycle, so only that removal ends the updates.
     */
    private val itemObserver = Observer<GoodsItemInfo?> { bindItem(it) }
    private val specsObserver = Observer<List<GoodsSpecsSectionEntity>?> {
        // The adapter gets a new list copied from the LiveData value, or null when the value is
        // null.
        specsAdapter?.setNewData(it?.toMutableList())
    }

    fun setViewModule(sourceFrom: SpecsPageSourceFrom?, viewModel: GoodsViewModel?) {
        // A null source falls back to SPECS_DEFAULT.
        this.sourceFrom = sourceFrom ?: SpecsPageSourceFrom.SPECS_DEFAULT
        this.mViewModel = viewModel
    }

    fun setMCallbackListener(listener: CallbackListener?) {
        callbackListener = listener
    }

    override fun createImplView(container: ViewGroup): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(15.dp, 15.dp, 15.dp, 15.dp)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Header: picture, price and selected specification, close button.
        val header = LinearLayout(context)
        header.orientation = LinearLayout.HORIZONTAL
        imgGoodsPic = RoundImageView(context).apply {
            id = R.id.imgGoodsPic
            setOnClickListener(SpecsImageClickListener(this, 500, this@GoodsSpecsView))
        }
        header.addView(imgGoodsPic, LinearLayout.LayoutParams(90.dp, 90.dp))
        val info = LinearLayout(context)
        info.orientation = LinearLayout.VERTICAL
        info.setPadding(10.dp, 0, 0, 0)
        tvPrice = TextView(context).apply { textSize = 18f; setTextColor(Color.parseColor("#DB322E")) }
        tvSpecs = TextView(context).apply { textSize = 12f; setTextColor(Color.parseColor("#666666")) }
        info.addView(tvPrice)
        info.addView(tvSpecs)
        // Width 0 with weight 1 gives the price and spec text all the room left between the 90 dp
        // picture and the 24 dp close button.
        header.addView(info, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val imgClose = AppCompatImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener(SpecsDismissClickListener(this, 500, this@GoodsSpecsView))
        }
        header.addView(imgClose, LinearLayout.LayoutParams(24.dp, 24.dp))
        root.addView(header)

        // Merchant (ship-from) choices.
        merchantChip = ChipGroup(context).apply { id = R.id.merchantChip }
        root.addView(merchantChip, matchWrap())
        // Purchase types.
        purchaseTypeGroup = ChipGroup(context)
        root.addView(purchaseTypeGroup, matchWrap())

        // Specification groups.
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Starts from the spec list as it is now; later lists reach the adapter through
        // specsObserver.
        specsAdapter = GoodsSpecsAdapter(mViewModel?.mSpecsList?.value?.toMutableList(), mViewModel).apply {
            onSkuSelectedListener = object : GoodsSpecsAdapter.OnSkuSelectedListener {
                override fun onClick(isSelected: Boolean, specs: Specification) {
                    onSkuSelected(isSelected, specs)
                }
            }
        }
        recyclerView.adapter = specsAdapter
        // Height 0 with weight 1 lets the spec list take the vertical room the other rows leave.
        root.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Quantity with the purchase notice entry.
        val numRow = LinearLayout(context)
        numRow.orientation = LinearLayout.HORIZONTAL
        numRow.gravity = Gravity.CENTER_VERTICAL
        val imgNotice = AppCompatImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_info_details)
            setOnClickListener(SpecsNoticeClickListener(this, 500, this@GoodsSpecsView))
        }
        numRow.addView(imgNotice, LinearLayout.LayoutParams(20.dp, 20.dp))
        // An empty weighted view pushes the quantity control to the right end while the notice
        // icon stays at the left.
        numRow.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        goodNumView = GoodsNumView(context).apply { id = R.id.goodNumView }
        numRow.addView(goodNumView)
        root.addView(numRow, matchWrap())

        tvSubmit = TextView(context).apply {
            text = "确定"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#DB322E"))
            setOnClickListener(SpecsSubmitClickListener(this, 500, this@GoodsSpecsView))
        }
        root.addView(tvSubmit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp))
        return root
    }

    override fun createFrameLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onCreate() {
        // LiveData hands a new observer its current value at once if it has one, so an item
        // already loaded is bound as soon as the sheet is created.
        super.onCreate()
        mViewModel?.mCurrGoodsItemInfo?.observeForever(itemObserver)
        mViewModel?.mSpecsList?.observeForever(specsObserver)
    }

    /**
     * Removes the same two observers that onCreate added to the same view model.
     */
    override fun onDismiss() {
        super.onDismiss()
        mViewModel?.mCurrGoodsItemInfo?.removeObserver(itemObserver)
        mViewModel?.mSpecsList?.removeObserver(specsObserver)
    }

    /**
     * A chip selects its value (or clears it when it was the selection); the goods matching the
     * chosen values becomes the current item.
     */
    private fun onSkuSelected(isSelected: Boolean, specs: Specification) {
        // Nothing happens without a view model or without a specification type on the tapped chip.
        val viewModel = mViewModel ?: return
        val type = specs.specificationType ?: return
        // Deselecting stores an empty string rather than removing the key, so the type stays in
        // the map with an empty value; a selected chip with a null value also stores one.
        viewModel.mSpecsSelectedMap[type] = if (isSelected) specs.specificationValue ?: "" else ""
        // Every entry, cleared ones included, is turned into a Specification built from its key
        // and value and passed on in one list.
        val selected = viewModel.mSpecsSelectedMap.map { Specification(null, it.key, it.value) }
        viewModel.findGoodsStock(selected)
        // All rows are redrawn so each chip can show the selection now in the map.
        specsAdapter?.notifyDataSetChanged()
    }

    private fun bindItem(item: GoodsItemInfo?) {
        // A null item leaves the views as they were.
        if (item == null) return
        imgGoodsPic?.let {
            // Loads the small picture, or else the first of the picture list.
            Glide.with(it).load(item.smallPic ?: item.picList?.firstOrNull()).into(it)
        }
        tvPrice?.text = "¥${item.price.orEmpty()}"
        tvSpecs?.text = item.specificationStringWithDefault ?: item.specificationString
        goodNumView?.let {
            // The stock shown depends on the selected purchase mode; with none selected an empty
            // mode is passed.
            it.stock = item.getStock(mViewModel?.mPurchaseTypeSelected?.value?.purchaseModeType ?: "")
            it.availableStock = item.availableStock
            // Only positive values replace the limit and the quantity, so 0 keeps what the
            // quantity view already had.
            if (item.limitStock > 0) it.limitStock = item.limitStock
            if (item.quantity > 0) it.num = item.quantity
        }
        bindMerchants(item)
        bindPurchaseTypes(item)
        // The spec rows are redrawn for the new item as well.
        specsAdapter?.notifyDataSetChanged()
    }

    private fun bindMerchants(item: GoodsItemInfo) {
        val group = merchantChip ?: return
        // Chips are rebuilt from scratch on every bind; a null or empty list hides the whole
        // group.
        group.removeAllViews()
        val merchants = item.subItem
        group.visibility = if (merchants.isNullOrEmpty()) View.GONE else View.VISIBLE
        merchants?.forEach { sub ->
            val tv = chipText(sub.merchantName)
            // The view model's chosen merchant wins; with none chosen the item's own merchant is
            // marked, e.g. an item of merchant 7 with no choice shows the sub-item with merchantID
            // 7 as selected.
            val selected = sub.merchantID == (mViewModel?.mMerchantSelected?.merchantID ?: item.merchantID)
            styleChip(tv, selected)
            tv.setOnClickListener(MerchantChipClickListener(tv, 500, this, tv, sub))
            group.addView(tv)
        }
    }

    private fun bindPurchaseTypes(item: GoodsItemInfo) {
        val group = purchaseTypeGroup ?: return
        group.removeAllViews()
        val types = item.purchaseTypeList
        group.visibility = if (types.isNullOrEmpty()) View.GONE else View.VISIBLE
        types?.forEach { type ->
            val tv = chipText(type.purchaseModeName)
            // With no purchase type selected the comparison is against null, so only a type whose
            // own mode is null is marked.
            styleChip(tv, type.purchaseModeType == mViewModel?.mPurchaseTypeSelected?.value?.purchaseModeType)
            tv.setOnClickListener(PurchaseTypeClickListener(tv, 500, this, type))
            group.addView(tv)
        }
    }

    private fun chipText(text: String?): TextView = TextView(context).apply {
        this.text = text.orEmpty()
        setPadding(12.dp, 5.dp, 12.dp, 5.dp)
        setTextColor(Color.parseColor("#333333"))
    }

    /**
     * Selected and unselected chips differ in background drawable and in font weight, medium
     * against regular.
     */
    private fun styleChip(tv: TextView, selected: Boolean) {
        if (selected) {
            tv.setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
            tv.typeface = FontUtils.getRobotoMediumTypeface(context)
        } else {
            tv.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
            tv.typeface = FontUtils.getRobotoRegularTypeface(context)
        }
    }

    private fun matchWrap() =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
