/*
 * Shows the member records from MemberViewModel in a vertical list and sends each row's bind
 * action down a path chosen by its member type string. The activity is its own adapter callback,
 * since it implements (MemberEntity, String) -> Unit. initData asks for the list, and the observer
 * pushes each non-null result into the adapter. Bind-success events replace the whole list with a
 * list decoded from JSON. The third branch of invoke saves the tapped item before starting mobile
 * verification, and a later verify-success event reads that saved item to open
 * MemberCdfBindActivity, so the event is only acted on after such a tap.
 */
package com.obmetia.cdflehu.user.module.member

import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.MemberEntity
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.member.adapter.MemberListAdapter
import com.obmetia.cdflehu.user.module.member.vm.MemberViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MemberListActivity : BaseVMActivity<MemberViewModel>() , (MemberEntity, String) -> Unit {
    override fun getLayoutId(): Int = R.layout.member_list_activity

    /**
     * Starts empty, and each update replaces its whole contents through setNewData.
     */
    private val memberListAdapter = MemberListAdapter(emptyList())

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).run {
            text = this@MemberListActivity.resources?.getString(R.string.member_list_title)
            visibility = View.VISIBLE
        }

        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.memberRecyclerView).run {
            layoutManager= LinearLayoutManager(this@MemberListActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            // Passes the activity as the function value, so row actions come back through invoke
            // below.
            memberListAdapter.setMBindListener(this@MemberListActivity)
            adapter =memberListAdapter
        }


    }

    override fun initData() {
        super.initData()
        mViewModel.getMemberList()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Null emissions are skipped, so a null result keeps the rows already shown.
        mViewModel.memberListLiveData.observe(this){
            it?.let {
                memberListAdapter.setNewData(it)
            }
        }

        mViewModel.mIsRegisterBeijing.observe(this){
            it?.let {
                // hasAccount is compared with true, so both false and null lead to the toast.
                if (it.hasAccount == true){
                    Navigation.toVerify(type = VerifyTypeConstants.CDF_BEIJING_MOBILE,it)
                }else {
                    "当前手机号没有注册cdf会员购北京账号".showToast(this)
                }

            }
        }

    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Either bind-success event carries the refreshed list as JSON, and null or empty data
        // leaves the current rows alone.
        if (event.eventType == EventType.MEMBER_BIND_SUCCESS || event.eventType == EventType.CDF_BEIJING_BIND_SUCCESS ){
            if (!event.data.isNullOrEmpty()){
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // MemberEntity elements and not plain maps.
                val objectType = object : TypeToken<List<MemberEntity>>() {}.type
                val beanList =Gson().fromJson<List<MemberEntity>>(event.data,objectType)
                memberListAdapter.setNewData(beanList)

            }

        }
        // The mobile number sent on is the stored item's memberName, and the event data becomes
        // bindKey.
        if (event.eventType == EventType.CDF_MOBILE_VERIFY_SUCCESS && indexMemberEntity!=null){
            startActivity(
                Intent(this, MemberCdfBindActivity::class.java)
                    .putExtra("mobileNo", indexMemberEntity!!.memberName)
                    .putExtra("memberType", indexMemberEntity!!.memberType)
                    .putExtra("bindKey", event.data)
            )
        }
    }
    /**
     * Set only in the third branch of invoke and never cleared here, so every later verify-success
     * event reuses the last tapped item.
     */
    private var indexMemberEntity:MemberEntity?=null
    /**
     * A memberType string that matches none of the three branches does nothing.
     */
    override fun invoke(item: MemberEntity, memberType: String) {
        when (memberType){
            "北京跨境用户" ->
                mViewModel.getExternalCredentials("北京跨境用户","Member")

            "日上会员"->
                startActivity(
                    Intent(this, MemberBindActivity::class.java)
                        .putExtra("mobileNo", item.memberName)
                        .putExtra("memberType", item.memberType)
                )
            "中免大会员"-> {
                indexMemberEntity =item
                Navigation.toVerify(type = VerifyTypeConstants.CDF_MEMBER_MOBILE)
            }


        }

    }
}
