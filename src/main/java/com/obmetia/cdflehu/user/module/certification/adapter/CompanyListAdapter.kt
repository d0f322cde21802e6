/*
 * Shows each company's name, making the first occurrence of highlight bold. The caller sets
 * highlight before handing in new data, and a null or empty value shows the name in plain text.
 */
package com.obmetia.cdflehu.user.module.certification.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.TextView

import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.certification.bean.CompanyItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CompanyListAdapter(data: List<CompanyItem>, idRes:Int =R.layout.item_company_item_layout):BaseQuickAdapter<CompanyItem,BaseViewHolder>(idRes,data) {

    var highlight: String? = null

    override fun convert(helper: BaseViewHolder, item: CompanyItem?) {
        helper.apply {
            val tvName =getView<TextView>(R.id.tvName)
            item?.let {
                // 设置名字
                if(highlight.isNullOrEmpty()){
                    tvName?.text = it.name
                }else{
                    // Case-sensitive and finds only the first match: with name "abcab" and
                    // highlight "ab", index is 0, characters 0 to 2 are bold and the second "ab"
                    // stays plain.
                    val index =it.name.indexOf(highlight as String)
                    if(index !=-1){
                        // 高亮处理
                        val spannableString = SpannableString(it.name)
                        // 创建加粗的StyleSpan对象
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        spannableString.setSpan(boldSpan, index , index + highlight!!.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tvName?.text = spannableString
                    }else{
                        tvName?.text = it.name
                    }
                }

            }


        }


    }




}
