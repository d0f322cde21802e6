// Stand-in for LoadSir's LoadService, written for this project's callers (BaseVMActivity,
// BaseVMFragment: showCallback); not the library's code.
//
// On creation the target view is taken out of its parent and put, with the same layout params and
// at the same index, into a FrameLayout (the load layout) that takes its place. showCallback(cls)
// inflates that Callback's layout once, lays it over the target (which goes INVISIBLE) and shows it;
// SuccessCallback shows the target alone again. A tap on a state page runs the Callback's
// onReloadEvent and, unless that returns true, the OnReloadListener. Calls off the main thread are
// posted to it. Showing a Callback class that was not added throws IllegalArgumentException.
package com.kingja.loadsir.core;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {

    private final View target;
    private final FrameLayout loadLayout;
    private final Map<Class<? extends Callback>, Callback> callbacks = new LinkedHashMap<>();
    private final Map<Class<? extends Callback>, View> pages = new HashMap<>();
    private final Callback.OnReloadListener onReloadListener;

    LoadService(View target, List<Callback> callbackList, Class<? extends Callback> defaultCallback,
                Callback.OnReloadListener onReloadListener) {
        this.target = target;
        this.onReloadListener = onReloadListener;
        for (Callback callback : callbackList) {
            callbacks.put(callback.getClass(), callback);
        }
        if (!callbacks.containsKey(SuccessCallback.class)) {
            callbacks.put(SuccessCallback.class, new SuccessCallback());
        }
        loadLayout = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (defaultCallback != null) {
            showCallback(defaultCallback);
        }
    }

    /** Shows the state page of the given Callback class (SuccessCallback: the wrapped view). */
    public void showCallback(final Class<? extends Callback> callback) {
        if (!callbacks.containsKey(callback)) {
            throw new IllegalArgumentException("The Callback (" + callback.getSimpleName()
                    + ") was not added to this LoadSir");
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showCallback(callback));
            return;
        }
        for (Map.Entry<Class<? extends Callback>, View> page : pages.entrySet()) {
            page.getValue().setVisibility(page.getKey() == callback ? View.VISIBLE : View.GONE);
        }
        if (callback == SuccessCallback.class) {
            target.setVisibility(View.VISIBLE);
            return;
        }
        View page = pages.get(callback);
        if (page == null) {
            page = createPage(callbacks.get(callback));
            pages.put(callback, page);
        }
        target.setVisibility(View.INVISIBLE);
        page.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        showCallback(SuccessCallback.class);
    }

    /** The frame that now holds the target; a target that had no parent must be replaced by it. */
    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private View createPage(final Callback callback) {
        View page = LayoutInflater.from(loadLayout.getContext())
                .inflate(callback.layoutId(), loadLayout, false);
        page.setClickable(true);
        page.setOnClickListener(v -> {
            if (callback.reloadEvent(v.getContext(), v)) {
                return;
            }
            if (onReloadListener != null) {
                onReloadListener.onReload(v);
            }
        });
        loadLayout.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }
}
