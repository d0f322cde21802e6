/*
 * Binds title and value rows for verification fields and writes the user's edits back into each
 * item and out through mTextListener. Because rows are recycled, each bind first removes the
 * watcher kept in the view's tag from the previous binding, sets the texts, then stores a new
 * watcher for the current item. That watcher is attached only while the field has focus, so
 * setText during binding never changes item values or fires the callback.
 */
package com.obmetia.cdflehu.user.module.certification.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.certification.bean.VerifyFieldItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CompanyEditListAdapter(data: List<VerifyFieldItem>, idRes:Int =R.layout.item_company_edit_item):BaseQuickAdapter<VerifyFieldItem,BaseViewHolder>(idRes,data) {

     /**
      * Receives the row's layout position and the new text after each focused edit.
      */
     var mTextListener:((Int,String)->Unit)? =null
    override fun convert(helper: BaseViewHolder, item: VerifyFieldItem?) {
        helper.apply {
            val tvKey =getView<TextView>(R.id.tvKey)
            val edValue =getView<EditText>(R.id.edValue)
            (edValue.getTag(R.id.edValue) as? TextWatcher)?.let { edValue.removeTextChangedListener(it) }
            tvKey.text =item?.title
            edValue.hint ="${"请输入您的"}${item?.title}"
            // Rows with key "mobile" show their value but cannot be edited.
            if(item?.key =="mobile"){
                edValue.setText(item?.value)
                edValue.isEnabled =false
            }else{
                edValue.isEnabled =true
                edValue.setText(item?.value)
            }

            val textWatcher =object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    
                }

                override fun afterTextChanged(s: Editable?) {
                    // Only edits made while the field has focus are stored and reported.
                    if(edValue.hasFocus() ){
                        item?.value = s.toString()
                        mTextListener?.invoke(layoutPosition,s.toString())
                    }
                  
                }

            }

            edValue.setTag(R.id.edValue, textWatcher)
            if(edValue.hasFocus()){
                edValue.addTextChangedListener(textWatcher)
            }
            // Replaces any earlier listener on this view, attaching the watcher on gaining focus
            // and detaching it on losing focus.
            edValue.setOnFocusChangeListener { v, hasFocus ->
                if(hasFocus){
                    edValue.addTextChangedListener(textWatcher)
                }else{
                    edValue.removeTextChangedListener(textWatcher)
                }
            }
        }


    }




}
