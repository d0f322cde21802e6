/*
 * Holds a Boolean UnPeekLiveData for sharing window focus changes.
 */
package com.obmetia.cdflehu.network.vm

import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
   val windowFocusChangedListener = UnPeekLiveData<Boolean>()
}
