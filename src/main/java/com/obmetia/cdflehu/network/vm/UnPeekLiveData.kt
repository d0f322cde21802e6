package com.obmetia.cdflehu.network.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData that does not replay: an observer receives only values set after it
 * subscribed, never the one held at that moment.
 */
class UnPeekLiveData<T> : MutableLiveData<T>() {

    /** Counts setValue calls (postValue ends in setValue on the main thread). */
    private var version = 0

    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (wrappers.containsKey(observer)) return
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        if (wrappers.containsKey(observer)) return
        super.observeForever(wrap(observer))
    }

    /** Accepts the caller's observer, or the wrapper LiveData itself removes when an owner is destroyed. */
    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = wrappers.remove(observer)
        if (wrapper != null) {
            super.removeObserver(wrapper)
            return
        }
        wrappers.entries.removeAll { it.value === observer }
        super.removeObserver(observer)
    }

    private fun wrap(observer: Observer<in T>): Observer<T> {
        val subscribedAt = version
        val wrapper = Observer<T> { value ->
            if (version > subscribedAt) {
                observer.onChanged(value)
            }
        }
        wrappers[observer] = wrapper
        return wrapper
    }
}
