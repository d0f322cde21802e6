/*
 * Wraps a MultistagePicker view in a bottom sheet dialog and forwards the data and configuration
 * calls straight to the picker. The init block sets up the sheet: the confirm button is shown,
 * back and outside cancel are turned off, and outside taps are routed through hide(). It also
 * gives the sheet a top-rounded background and a height of 70% of the screen. Close and completion
 * listeners set through the dialog run the caller's callback first and then hide(). hide()
 * dismisses the dialog 200 ms later.
 */
package com.obmetia.cdflehu.user.module.address.widget.address

import android.content.Context
import android.view.View
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.address.widget.address.internal.PickerDialogInterface
import com.obmetia.cdflehu.user.module.address.widget.address.internal.PickerInterface
import com.obmetia.cdflehu.user.module.address.widget.address.provider.MultistagePickerDataProvider
import com.google.android.material.bottomsheet.BottomSheetDialog

class MultistagePickerDialog(context: Context, private val picker: MultistagePicker) :
    PickerDialogInterface, PickerInterface {

    private val dialog = BottomSheetDialog(context)

    init {
        picker.showConfirmButton(true)
        dialog.setContentView(picker.getView())
        // With cancel off, the outside-tap listener below is the only way an outside touch closes
        // the sheet, and it goes through the delayed hide().
        dialog.setCancelable(false)
        dialog.window?.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnClickListener {
            if (dialog.isShowing) hide()
        }
        val layoutParams =
            dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.background =
            ResourceUtils.getDrawable(R.drawable.shape_white_bg_radius_15_top)
        // For example, a display 2000 px tall gives a sheet 1400 px tall.
        layoutParams?.height = (context.resources.displayMetrics.heightPixels * 0.7f).toInt()
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams = layoutParams
        // Default close behaviour; a later setOnPickCloseListener call passes a new listener to
        // the picker.
        picker.setOnPickCloseListener {
            hide()
        }
    }

    /**
     * Builds the picker from the data provider and reuses the primary setup.
     */
    constructor(context: Context, dataProvider: MultistagePickerDataProvider) : this(
        context,
        MultistagePicker(context, dataProvider)
    )

    override fun setOnPickCompletedListener(l: (Map<String, String>) -> Unit) {
        // Hides only after the caller's callback has received the picked map.
        picker.setOnPickCompletedListener {
            l(it)
            hide()
        }
    }

    override fun show() {
        dialog.show()
    }

    override fun hide() {
        // The dismiss is posted on the picker view's handler, so each call schedules its own
        // dismiss.
        picker.getView().postDelayed({ dialog.dismiss() }, 200)
    }

    override fun setDataList(data: List<AddressItem>) {
        picker.setDataList(data)
    }

    override fun setOnPickCloseListener(l: () -> Unit) {
        picker.setOnPickCloseListener {
            l()
            hide()
        }
    }

    override fun setPreselectedOptions(selectedOptions: Map<String, String>) {
        picker.setPreselectedOptions(selectedOptions)
    }

    override fun setTitle(title: CharSequence?) {
        picker.setTitle(title)
    }

    override fun showConfirmButton(shown: Boolean) {
        picker.showConfirmButton(shown)
    }
}
