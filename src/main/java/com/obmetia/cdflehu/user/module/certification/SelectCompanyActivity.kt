/*
 * Shows the company list fetched by the view model, filters it as the user types, and opens the
 * certification form for a tapped company. initData requests the list, and the observer stores the
 * result in list and shows all of it. Each edit of the company field filters that stored list and
 * passes the typed text to the adapter as highlight. Event-bus messages close the screen after a
 * successful certification, or clear the search field on reset.
 */
package com.obmetia.cdflehu.user.module.certification

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.certification.adapter.CompanyListAdapter
import com.obmetia.cdflehu.user.module.certification.bean.CompanyItem
import com.obmetia.cdflehu.user.module.certification.vm.CertificationViewModel

class SelectCompanyActivity :BaseVMActivity<CertificationViewModel>(){


    override fun getLayoutId(): Int {
        return layoutId;
    }

    private  val layoutId =R.layout.select_company_activity
    private val companyListAdapter =CompanyListAdapter(emptyList())
     /**
      * Holds the last full result from the view model; filtering always starts from here rather
      * than from the adapter's data, so deleting characters widens the results again.
      */
     var list:List<CompanyItem>? =null



    override fun initView() {
        super.initView()
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            this.text =resources?.getString(R.string.company_certification_title)
            visibility =View.VISIBLE
        }
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager =LinearLayoutManager(this@SelectCompanyActivity).apply {
                orientation =LinearLayoutManager.VERTICAL
            }
        }

        val edClear =findViewById<AppCompatImageView>(R.id.edClear)
        edClear.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis =System.currentTimeMillis()
            // A click counts when more than 800 ms have passed since the stored time; e.g. last
            // click at 1000, new click at 1500 gives 500, so it is ignored.
            if(currentTimeMillis - edClear.getLastClickTime() > 800L || edClear is Checkable){
                edClear.setLastClickTime(currentTimeMillis)
                // Clearing the text fires afterTextChanged with an empty string, which every name
                // contains, so the full list comes back with no bold part.
                findViewById<EditText>(R.id.edCompany).setText("")
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter =companyListAdapter

        findViewById<EditText>(R.id.edCompany).apply {
            addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // With no data yet, or with zero or one company, typing leaves the adapter and
                    // highlight unchanged.
                    if(list !=null && list!!.size > 1){
                         // Plain case-sensitive substring match: typing "ab" keeps "xaby" but
                         // drops "xAby".
                         val filter=list!!.filter {
                             (it.name.contains(s.toString()))
                        }
                        companyListAdapter.apply {
                             // Set before setNewData so the rebound rows bold the new term.
                             highlight = s.toString()
                            setNewData(filter)
                        }
                    }

                }

            })
        }

        companyListAdapter.setOnItemClickListener { adapter, view, position ->
            val selItem =companyListAdapter.data.get(position)
            startActivity(Intent(this@SelectCompanyActivity, CompanyCertificationActivity::class.java).apply {
                putExtra("company_info",selItem)
            })
        }
        findViewById<EditText>(R.id.edCompany).requestFocus()
    }

    override fun initData() {
        super.initData()
        // Results arrive through companyListLiveData, observed in initDataObserver.
        mViewModel.getCompanyList()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Null values are skipped; a new list replaces the stored one and is shown unfiltered,
        // even if text is already typed, while highlight keeps its last value.
        mViewModel.companyListLiveData.observe(this, Observer {
            it?.let {
                list =it
                companyListAdapter.apply {
                   setNewData(it)
                }
            }
        })
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if(event.eventType ==EventType.COMPANY_CERTIFICATION_SUCCESS){
            finish()
        }
        // Clearing the field runs the text watcher, which restores the full list.
        if(event.eventType ==EventType.COMPANY_CERTIFICATION_RESET){
            findViewById<EditText>(R.id.edCompany).setText("")
        }

    }



}
