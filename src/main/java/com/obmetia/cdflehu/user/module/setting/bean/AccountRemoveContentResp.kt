/*
 * A list of account-removal content entries; removeAt just delegates to ArrayList.
 */
package com.obmetia.cdflehu.user.module.setting.bean

class AccountRemoveContentResp   : ArrayList<AccountRemoveContentEntityItem>(){
    override fun removeAt(index: Int): AccountRemoveContentEntityItem {
        return super.removeAt(index)
    }
}
