/*
 * Binds each address entry to a list row, filling in the name, the phone, a comma-joined province,
 * city, area and street line, and a default marker. Views are reused, so each bind first resets
 * the row background and then gives edge rows rounded shapes. The edit button is registered as a
 * child click on the adapter.
 */
package com.obmetia.cdflehu.user.module.address.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AddressManagerAdapter(data: List<AddressItem>, resID: Int = R.layout.item_address_manager_list_item_layout) :
        BaseQuickAdapter<AddressItem, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: AddressItem?) {
        item?.let { addressItem ->
            val container = helper.getView<ConstraintLayout>(R.id.container)
            // Every row starts from the layout's own background
            container?.let {
                // On first bind, the view's original background is saved in a one-element array
                // under the container id tag. Later binds of a recycled view read it back, which
                // removes a rounded shape left over from an earlier edge position.
                if (it.getTag(R.id.container) == null) it.setTag(R.id.container, arrayOf(it.background))
                it.background = (it.getTag(R.id.container) as Array<*>)[0] as Drawable?
            }
            // First and last rows get rounded top/bottom corners
            if (helper.layoutPosition == 0) {
                container?.let {
                    it.background = ResourceUtils.getDrawable(R.drawable.shape_white_bg_radius_4_top)
                }
            }
            // With a single row, position 0 is also data.size - 1, so both checks pass and the
            // bottom shape, set last, is the one shown.
            if (helper.layoutPosition == data.size - 1) {
                container?.let {
                    it.background = ResourceUtils.getDrawable(R.drawable.shape_white_bg_radius_4_bottom)
                }
            }
            helper.getView<TextView>(R.id.receiverName)?.let {
                it.text = addressItem.linkName
            }
            helper.getView<TextView>(R.id.receiverPhone)?.let {
                it.text = addressItem.phone
            }
            helper.getView<TextView>(R.id.defaultView)?.let {
                // A null isDefault counts as not default, and the marker is removed from the
                // layout.
                it.visibility = if (addressItem.isDefault == true) View.VISIBLE else View.GONE
            }
            helper.getView<TextView>(R.id.receiverDetail)?.let {
                it.text = "${addressItem.provinceName},${addressItem.cityName},${addressItem.areaName},${item?.address}"
            }
            helper.addOnClickListener(R.id.editAddress)
        }
    }
}
