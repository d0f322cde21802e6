// Stand-in for angcyo's DslTabLayoutConfig, written for this project's caller (CameraXActivity);
// not the library's code. Holds the selection listener that DslTabLayout calls with
// (fromIndex, selectIndexList, reselect, fromUser).
package com.angcyo.tablayout

open class DslTabLayoutConfig {

    /** Called after a tab is selected; selectIndexList holds the one selected index. */
    var selectIndexChangeAction: ((fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit)? =
        null

    fun setOnSelectIndexChange(
        action: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit
    ) {
        selectIndexChangeAction = action
    }
}
