/*
 * Defines what a multistage picker asks of its data: the ordered stage keys, a tab title per
 * stage, and each stage's options given the upper selections.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.provider

abstract class MultistagePickerDataProvider {
    /**
     * 获取选择器的所有阶段
     */
    abstract fun stageKeys(): List<String>

    /**
     * 获取选择器的标题内容
     */
    open fun stageTabText(stageKey: String): String = "请选择"

    /**
     * 获取指定阶段指定环境下的列表数据
     */
    abstract fun stageData(
        stageKey: String,
        upperStageSelectedOptions: Map<String, String>
    ): List<String>?
}
