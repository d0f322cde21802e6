/*
 * Response body that extends CommonBody and carries one nullable hint, a hint list and an egg hint
 * list. Only the class itself can assign the single hint.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

import com.obmetia.cdflehu.network.base.CommonBody

class SearchHintResp :CommonBody(){
    var hintText: HintText ?=null
        private set
    var hintTextList: MutableList<HintText> ?=null
    var eggHintTextList:MutableList<HintText> ?=null
}
