/*
 * Lets the user add a new delivery address, or edit or delete an existing one, then reports
 * success over the event bus and closes. Route extras are injected first in initView, which
 * branches on isEditType to fill the form or start a blank AddressItem. The four text fields feed
 * checkConfirmEnable through the TextWatcher methods. The region lives in currProvinceName,
 * currCityName and currAreaName, set from the passed address or from the picker built once the
 * view model delivers the province list. Saving passes requestUpdate's checks to updateAddress,
 * deleting goes through the dialog to operationAddress, and loadState's result key decides when to
 * finish.
 */
package com.obmetia.cdflehu.user.module.address

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.swtichbutton.SwitchView
import com.obmetia.cdflehu.base.widget.view.EditTextFilter
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.address.vm.AddressViewModel
import com.obmetia.cdflehu.user.module.address.widget.address.AddressPickerDialog
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/addressEdit")
class AddressEditActivity : BaseVMActivity<AddressViewModel>(), TextWatcher {
    override fun getLayoutId(): Int = R.layout.address_edit_activity

    /**
     * Filled from the route extra during inject; in add mode initView replaces it with a new empty
     * AddressItem, so only edit mode keeps the passed value.
     */
    @JvmField
    var addressInfo: AddressItem? = null

    /**
     * Read from the intent extra of the same name; only true selects edit mode, while null or
     * false both mean adding.
     */
    @JvmField
    var isEditType: Boolean? = false

    /**
     * When true in add mode, the default switch is locked on so the new address is saved as
     * default.
     */
    @JvmField
    var isNeedForceDefault: Boolean? = false

    var addressPicker: AddressPickerDialog? = null

    /**
     * Region parts sent on save; empty until edit mode copies them from addressInfo or the picker
     * returns a region, and requestUpdate refuses to save while any is empty.
     */
    var currProvinceName: String? = ""
    private var currCityName: String? = ""
    var currAreaName: String? = ""
    /**
     * Copied into addressInfo.isDefault on save; set from the passed address, forced true, or read
     * from the switch after each click.
     */
    var currIsDefault: Boolean? = false

    /**
     * Built on first use, when the Activity context exists; the same dialog is reused for every
     * delete tap.
     */
    private val deleteDialog: CommonDialog by lazy {
        CommonDialog(this, "是否删除当前信息？","取消","删除")
    }

    override fun initView() {
        // Must run before super.initView and the branches below, which read addressInfo,
        // isEditType and isNeedForceDefault.
        ARouter.getInstance().inject(this)
        super.initView()

        val titleBar = findViewById<View>(R.id.titleBar)
        val tvCenter = titleBar?.findViewById<TextView>(R.id.tvCenter)
        val tvRight = titleBar?.findViewById<TextView>(R.id.tvRight)
        val edReceiverDetail: EditText = findViewById(R.id.edReceiverDetail)
        EditTextFilter.setLengthLimit(this, edReceiverDetail, 100)
        titleBar?.findViewById<ImageView>(R.id.imgBack)?.apply {
            setOnClickListener {
                finish()
            }
        }

        if (isEditType == true) {
            findViewById<TextView>(R.id.btnSaveAddress)?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_db322e))
            tvCenter?.apply {
                visibility = View.VISIBLE
                text = resources?.getString(R.string.address_edit)
            }
            tvRight?.apply {
                visibility = View.VISIBLE
                text = resources?.getString(R.string.delete)
            }
            findViewById<EditText>(R.id.edReceiverName)?.setText(addressInfo?.linkName)
            findViewById<EditText>(R.id.edReceiverPhone)?.setText(addressInfo?.phone)
            currProvinceName = addressInfo?.provinceName
            currCityName = addressInfo?.cityName
            currAreaName = addressInfo?.areaName
            findViewById<EditText>(R.id.edReceiverArea)?.setText("$currProvinceName $currCityName $currAreaName")
            findViewById<EditText>(R.id.edReceiverDetail)?.setText(addressInfo?.address)
            currIsDefault = addressInfo?.isDefault == true
            // The tag lets the picker open preselected on the saved region when the area field is
            // clicked.
            findViewById<EditText>(R.id.edReceiverArea)?.setTag(AddressPickerDialog.Region(addressInfo?.provinceName.toString(), addressInfo?.cityName.toString(), addressInfo?.areaName.toString()))

        } else {
            if (isNeedForceDefault == true) {
                findViewById<SwitchView>(R.id.defaultSwitch)?.isClickable = false
                findViewById<SwitchView>(R.id.defaultSwitch)?.isOpened = true
                findViewById<SwitchView>(R.id.defaultSwitch)?.setIsCanSwitch(false)
                currIsDefault = true
            }
            // Any address passed in the extras is dropped here, so a save sends only what the form
            // holds.
            addressInfo = AddressItem()
            findViewById<TextView>(R.id.btnSaveAddress)?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_cccccc))
            tvCenter?.apply {
                visibility = View.VISIBLE
                text = resources?.getString(R.string.address_add_receiver_info)
            }
        }

        // Runs after the form is filled, so its colour replaces the one set in either branch; for
        // example, edit mode with all four fields filled gives color_db322e.
        checkConfirmEnable()

        findViewById<EditText>(R.id.edReceiverName)?.addTextChangedListener(this)
        findViewById<EditText>(R.id.edReceiverPhone)?.addTextChangedListener(this)
        findViewById<EditText>(R.id.edReceiverArea)?.addTextChangedListener(this)
        findViewById<EditText>(R.id.edReceiverDetail)?.addTextChangedListener(this)
        // Applied after both branches so the switch shows currIsDefault, including the forced
        // true.
        findViewById<SwitchView>(R.id.defaultSwitch)?.isOpened = currIsDefault == true
        findViewById<SwitchView>(R.id.defaultSwitch)?.setOnClickListener {
            currIsDefault = findViewById<SwitchView>(R.id.defaultSwitch)?.isOpened
        }
        tvRight?.setOnClickListener {
            deleteDialog.show()
            // Registered again on each tap; only the positive button sends the delete request.
            deleteDialog.setPositiveClick {
                requestOperation("delete")
            }
        }
        findViewById<TextView>(R.id.btnSaveAddress)?.setOnClickListener {
            requestUpdate()
        }
    }

    /**
     * Checks run in order and stop at the first failure with one toast: name, phone, the three
     * region parts, detail, then phone format. For example, a blank name and a blank phone show
     * only the name toast. The region check uses the stored names, not the area field's text.
     */
    private fun requestUpdate() {
        val name = findViewById<EditText>(R.id.edReceiverName)?.text.toString().trim()
        val phone = findViewById<EditText>(R.id.edReceiverPhone)?.text?.toString()?.trim()
        val detail = findViewById<EditText>(R.id.edReceiverDetail)?.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            "收件人不能为空".showToast(this, 0)
        } else if (TextUtils.isEmpty(phone)) {
            "联系电话不能为空".showToast(this, 0)
        } else if (TextUtils.isEmpty(currProvinceName) || TextUtils.isEmpty(currCityName) || TextUtils.isEmpty(
                currAreaName
            )
        ) {
            "所在地区不能为空".showToast(this, 0)
        } else if (TextUtils.isEmpty(detail)) {
            "详细地址不能为空".showToast(this, 0)
        } else {
            if (!InputCheckUtils.isPhoneNum11(phone)) {
                "请填写正确的手机号".showToast(this, 0)
                return
            }
            // Reached only when all checks pass; the values are written into addressInfo, so an
            // edited address keeps its aid and any fields not set here.
            addressInfo?.linkName = name
            addressInfo?.phone = phone
            addressInfo?.provinceName = currProvinceName
            addressInfo?.cityName = currCityName
            addressInfo?.areaName = currAreaName
            addressInfo?.address = detail
            addressInfo?.isDefault = currIsDefault
            addressInfo?.let {
                mViewModel?.updateAddress(it)
            }
        }
    }

    /**
     * Sends the address aid as text with the operation name; this screen only passes "delete".
     */
    fun requestOperation(operateType: String) {
        addressInfo?.let {
            mViewModel?.operationAddress(it.aid.toString(), operateType)
        }
    }

    override fun initData() {
        super.initData()
        // Loads the region list that the provinceAreaList observer turns into the picker.
        mViewModel?.getProvinceAreaList_2()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel?.loadState?.observe(this, Observer {
            // Successful saves and operations both notify ADD_ADDRESS_SUCCESS and close; other
            // keys are ignored.
            when (it?.urlKey) {
                "updateAddress" -> {
                    EventBusUtils.notifyEvent(EventType.ADD_ADDRESS_SUCCESS, "", "")
                    finish()
                }
                "operationAddress" -> {
                    EventBusUtils.notifyEvent(EventType.ADD_ADDRESS_SUCCESS, "", "")
                    finish()
                }
            }
        })
        mViewModel?.provinceAreaList?.observe(this, Observer {
            // Each emission builds a new picker; until the first one arrives, the area field has
            // no click listener and cannot open it.
            addressPicker = AddressPickerDialog(this, it)
            addressPicker?.setOnAddressPickSuccessListener { region ->
                currProvinceName = region.province.toString()
                currCityName = region.city.toString()
                currAreaName = region.area.toString()
                // Setting the text fires afterTextChanged, so the save button colour updates too.
                findViewById<EditText>(R.id.edReceiverArea)?.setText("$currProvinceName $currCityName $currAreaName")
                findViewById<EditText>(R.id.edReceiverArea)?.setTag(region)
            }
            findViewById<EditText>(R.id.edReceiverArea).setOnClickListener {
                (findViewById<EditText>(R.id.edReceiverArea))?.let {
                    val tag = it.tag
                    if (tag != null && tag is AddressPickerDialog.Region) {
                        addressPicker?.setDefaultRegion(tag)
                    }
                }
                addressPicker?.show()
            }
        })
    }

    /**
     * Colours the save button only and never blocks the click, so requestUpdate still does the
     * real checks. For name "A" and an empty phone, phoneCount is 0 and the button turns
     * color_dddddd.
     */
    fun checkConfirmEnable() {
        val nameCount = findViewById<EditText>(R.id.edReceiverName)?.text?.length ?: 0
        val phoneCount = findViewById<EditText>(R.id.edReceiverPhone)?.text?.length ?: 0
        val areaCount = findViewById<EditText>(R.id.edReceiverArea)?.text?.length ?: 0
        val detailCount = findViewById<EditText>(R.id.edReceiverDetail)?.text?.length ?: 0
        findViewById<TextView>(R.id.btnSaveAddress)?.apply {
            if (nameCount > 0 && phoneCount > 0 && areaCount > 0 && detailCount > 0) {
                setBackgroundColor(ResourceUtils.getResColor(R.color.color_db322e))
            } else {
                setBackgroundColor(ResourceUtils.getResColor(R.color.color_dddddd))
            }
        }
    }

    /**
     * Called for each of the four watched fields, so any edit rechecks all of them.
     */
    override fun afterTextChanged(s: Editable?) {
        checkConfirmEnable()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
