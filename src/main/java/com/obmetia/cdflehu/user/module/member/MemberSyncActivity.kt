/*
 * Takes an 11-character account number, asks MemberViewModel to sync it for the member type passed
 * in the intent, and on success opens MemberBindActivity with the same number and type. The text
 * watcher enables the button, and the click handler stores mobileNo, which the sync observer later
 * forwards. Errors appear in tvErrorHint rather than through the base handling.
 */
package com.obmetia.cdflehu.user.module.member

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.member.vm.MemberViewModel

class MemberSyncActivity : BaseVMActivity<MemberViewModel>() {
    override fun getLayoutId(): Int = R.layout.member_sync_activity

    var mobileNo:String?=null
    var memberType:String?=null

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).run {
            text = this@MemberSyncActivity.resources?.getString(R.string.member_sync_title)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        // When the extra is absent, memberType stays null and the button click does nothing.
        memberType = intent.getStringExtra("memberType")
        findViewById<EditText>(R.id.edAccount).run {
            this.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The check counts characters only, so any 11 characters enable the button.
                override fun afterTextChanged(s: Editable?) {
                    // Enable the button only for an 11-digit mobile number
                    this@MemberSyncActivity.findViewById<Button>(R.id.btnAccount).isEnabled = s.toString().length == 11
                }
            })

        }
        findViewById<Button>(R.id.btnAccount).run {
            setOnClickListener {
                memberType?.let {
                    // Kept in a field because the sync observer forwards this value to the bind
                    // screen.
                    mobileNo = this@MemberSyncActivity.findViewById<EditText>(R.id.edAccount).text.toString()
                    mViewModel.memberSync(it,mobileNo!!)
                }
            }
        }

    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.memberSyncLiveData.observe(this){
            it?.let {
                startActivity(
                    Intent(this, MemberBindActivity::class.java)
                        .putExtra("mobileNo", mobileNo)
                        .putExtra("memberType", memberType)
                )
                // Finishing removes this screen, so Back from the bind screen skips it.
                finish()

            }
        }
    }

    override fun showError(msg: String, key: String) {
        // The key argument is not used here, and the safe call means nothing happens if the layout
        // has no such view.
        findViewById<TextView>(R.id.tvErrorHint)?.text = msg
    }
}
