/*
 * Holds a lazily created State LiveData and builds repository R on first use, handing it that same
 * LiveData so repository code can report load state to observers here.
 */
package com.obmetia.cdflehu.network.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obmetia.cdflehu.network.base.BaseRepository
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.obmetia.cdflehu.network.viewstate.State

/**
 * R needs a constructor taking one MutableLiveData; otherwise the first access to mRepository
 * throws.
 */
open class BaseViewModel<R : BaseRepository> : ViewModel() {

    /**
     * 界面状态控制
     */
    val loadState: MutableLiveData<State> by lazy { MutableLiveData<State>() }

    /**
     * 通过反射创建当前类绑定的泛型 Repository，并传入 loadState
     */
    val mRepository: R by lazy { CommonUtils.getClass<R>(this).getDeclaredConstructor(MutableLiveData::class.java).newInstance(loadState) as R }


    /**
     * ViewModel 销毁时会执行
     */
    override fun onCleared() {
        super.onCleared()
    }

}
