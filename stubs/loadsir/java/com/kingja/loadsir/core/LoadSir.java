// Stand-in for LoadSir's LoadSir, written for this project's callers (BaseVMActivity, BaseVMFragment;
// the application sets the default with beginBuilder()...commit()); not the library's code.
// A LoadSir holds the state pages (Callbacks) and the one shown first; register() wraps a view (or
// an activity's content) into a LoadService that switches between them.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadSir {

    private static volatile LoadSir defaultLoadSir;

    private final List<Callback> callbacks;
    private final Class<? extends Callback> defaultCallback;

    private LoadSir(Builder builder) {
        this.callbacks = Collections.unmodifiableList(new ArrayList<>(builder.callbacks));
        this.defaultCallback = builder.defaultCallback;
    }

    /** The LoadSir committed by beginBuilder()...commit(); one without state pages before that. */
    public static LoadSir getDefault() {
        if (defaultLoadSir == null) {
            synchronized (LoadSir.class) {
                if (defaultLoadSir == null) {
                    defaultLoadSir = new LoadSir(new Builder());
                }
            }
        }
        return defaultLoadSir;
    }

    /** A builder whose commit() makes the default LoadSir. */
    public static Builder beginBuilder() {
        return new Builder();
    }

    /**
     * Wraps target (a View inside a parent, or an Activity, meaning its content view) and shows the
     * default state page, or the target itself when there is no default.
     */
    public LoadService<?> register(Object target, Callback.OnReloadListener onReloadListener) {
        View view;
        if (target instanceof Activity) {
            ViewGroup content = ((Activity) target).findViewById(android.R.id.content);
            view = content.getChildAt(0);
        } else if (target instanceof View) {
            view = (View) target;
        } else {
            throw new IllegalArgumentException("LoadSir can only register a View or an Activity");
        }
        if (view == null) {
            throw new IllegalArgumentException("LoadSir target has no view to wrap");
        }
        return new LoadService<>(view, callbacks, defaultCallback, onReloadListener);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }

        public LoadSir build() {
            return new LoadSir(this);
        }

        /** Makes this builder's LoadSir the one getDefault() returns. */
        public void commit() {
            defaultLoadSir = new LoadSir(this);
        }
    }
}
