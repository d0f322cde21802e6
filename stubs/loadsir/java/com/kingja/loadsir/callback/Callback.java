// Stand-in for LoadSir's Callback, written for this project's callers (network/callback/EmptyCallBack,
// ErrorCallBack, LoadingCallBack, PlaceHolderCallBack; BaseVMActivity/BaseVMFragment); not the
// library's code. A Callback names one state page by its layout (onCreateView). A LoadService
// inflates that layout over the wrapped view and, on a tap of the page, calls onReloadEvent; unless
// that returns true, the service's OnReloadListener runs.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public abstract class Callback {

    /** Layout id of the state page. */
    protected abstract int onCreateView();

    /** A tap on the state page; return true to consume it, so no reload is asked for. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Called by LoadService (another package) to read onCreateView. */
    public final int layoutId() {
        return onCreateView();
    }

    /** Called by LoadService (another package) to run onReloadEvent. */
    public final boolean reloadEvent(Context context, View view) {
        return onReloadEvent(context, view);
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
