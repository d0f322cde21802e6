/*
 * initiateRequest runs a view model's suspend request and hands any thrown error to
 * NetExceptionHandle. dataConvert and dataConvert2 turn a finished response into a State on
 * loadState: code 2000 becomes ERROR_2000, 10401 becomes ERROR_401 and any other failure becomes
 * ERROR. handleText cuts text to a display width.
 */
package com.obmetia.cdflehu.network

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.network.base.BaseRepository
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.network.vm.BaseViewModel
import kotlinx.coroutines.launch

fun <T> BaseResponse<T>.dataConvert(
    loadState: MutableLiveData<State>,
    urlKey: String = ""
): T? {
    return if (success) {
        loadState.postValue(State(StateType.SUCCESS, urlKey))
        data
    } else {
        loadState.postValue(
            State(
                when (code) {
                    2000 -> StateType.ERROR_2000
                    10401 -> StateType.ERROR_401
                    else -> StateType.ERROR
                }, urlKey, message = message, restFulCode = code
            )
        )
        // On failure callers get null and learn the reason only from loadState.
        null
    }
}


//后端把头部统一放在了 head 字段中
fun <T : CommonBody> T.dataConvert2(
    loadState: MutableLiveData<State>,
    urlKey: String = ""
): T {
    // A missing responseHead counts as a failure, and its null code maps to ERROR.
    if (responseHead?.isSuccess == true) {
        loadState.postValue(State(StateType.SUCCESS, urlKey))
    } else {
        val resultCode = responseHead?.code
        loadState.postValue(
            State(
                when (resultCode) {
                    2000 -> StateType.ERROR_2000
                    10401 -> StateType.ERROR_401
                    else -> StateType.ERROR
                }, urlKey, message = responseHead?.resultMessage.toString(),
                responseHeadCode = responseHead?.code, androidUrl = responseHead?.androidUrl
            )
        )
    }
    // The body is returned on both paths, so callers must check the posted state themselves.
    return this
}

fun <T : BaseRepository> BaseViewModel<T>.initiateRequest(
    block: suspend () -> Unit,
    loadState: MutableLiveData<State>,
    urlKey: String = ""
) {
    // The work runs in viewModelScope, so it is cancelled when the view model is cleared.
    viewModelScope.launch {
        try {
            block.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
            NetExceptionHandle.handleException(e, loadState, urlKey)
        }
    }
}

fun handleText(content: String, maxLen: Int): String {
    if (TextUtils.isEmpty(content)) return content
    var len = 0
    var end = 0
    for (i in content.indices) {
        //区分一下中英文
        len = if (content[i] < 128.toChar()) len + 1
        else len + 2
        // Example: "ab中d" with maxLen 3 reaches width 4 at 中, which equals maxLen + 1 for a wide
        // character, so end is 2 and the result is "ab中". A wide character that straddles the
        // limit is kept.
        if (maxLen == len || ((content[i] >= 128.toChar()) && maxLen + 1 == len)) {
            end = i
        }
    }
    return if (len > maxLen) {
        content.substring(0, end + 1)
    } else {
        content
    }
}
