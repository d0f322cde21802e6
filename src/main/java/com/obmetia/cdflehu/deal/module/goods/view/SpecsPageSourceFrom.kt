package com.obmetia.cdflehu.deal.module.goods.view

/**
 * Describe:参数来源
 **/
enum class SpecsPageSourceFrom {
    /**
     * Tells the specs page which entry opened it.
     */
    SPECS_SELECT,//支付页选择规则
    SPECS_DEFAULT,//支付页默认选中规格
    SPECS_BUY_NOW,//立即购买
    SPECS_CHANGE//修改
}
