// Stand-in for LoadSir's SuccessCallback, written for this project's callers (BaseVMActivity,
// BaseVMFragment: showCallback(SuccessCallback::class.java)); not the library's code. The state in
// which the wrapped view itself shows and no state page covers it.
package com.kingja.loadsir.callback;

public class SuccessCallback extends Callback {

    @Override
    protected int onCreateView() {
        return 0;
    }
}
