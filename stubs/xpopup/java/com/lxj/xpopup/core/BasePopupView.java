// Stand-in for XPopup's BasePopupView, written for this project's callers (the Center/Bottom/Attach
// popups under deal/, user/ and base/widget/, DialogHelper); not the library's code.
//
// The popup is a full-screen FrameLayout laid over the activity's content (android.R.id.content).
// On the first show() it inflates getImplLayoutId() into a content frame and calls onCreate(); the
// frame is placed by the subclass (centred, at the bottom, next to the atView) and its size is kept
// within getPopupWidth()/getPopupHeight() and getMaxWidth()/getMaxHeight(). A tap on the dimmed area
// outside the frame or the back key dismisses it; dismiss() removes it and runs onDismiss() and the
// SimpleCallback. Until the first show(), findViewById finds nothing inside the popup.
// It is a LifecycleOwner, as XPopup's is: created with its content, started/resumed while shown,
// stopped when dismissed and destroyed with its content (a destroying dismiss), so LiveData observed
// with the popup as owner delivers only while it is on screen.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class BasePopupView extends FrameLayout implements LifecycleOwner {

    private static final int SHADOW_COLOR = Color.parseColor("#7F000000");

    /** Options from XPopup.Builder; a popup shown without the builder uses the defaults. */
    public PopupInfo popupInfo = new PopupInfo();
    /** The view inflated from getImplLayoutId(); null until the first show(). */
    protected View contentView;
    /** True once the content exists and onCreate() has run. */
    protected boolean isCreated;

    private final FrameLayout popupFrame;
    private boolean showing;
    private OnBackPressedCallback backCallback;
    private Window resizedWindow;
    private int savedSoftInputMode;
    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public BasePopupView(Context context) {
        super(context);
        popupFrame = new ContentFrame(context, this);
        popupFrame.setClickable(true);
        setClickable(true);
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Layout of the popup content; 0 when a subclass builds its content in createImplView. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once after the content was inflated (again after a destroying dismiss). */
    protected void onCreate() {
    }

    /** Called each time the popup has been put on the screen. */
    protected void onShow() {
    }

    /** Called after the popup has been removed from the screen. */
    protected void onDismiss() {
    }

    public int getMaxWidth() {
        return 0;
    }

    public int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    public int getPopupWidth() {
        return 0;
    }

    public int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    public boolean isShow() {
        return showing;
    }

    /** Creates the popup content inside container; by default inflates getImplLayoutId(). */
    protected View createImplView(ViewGroup container) {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            return null;
        }
        return LayoutInflater.from(getContext()).inflate(layoutId, container, false);
    }

    /** How the content frame sits in the full-screen popup; subclasses place it. */
    protected FrameLayout.LayoutParams createFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /** The frame that holds the content view. */
    protected FrameLayout getPopupFrame() {
        return popupFrame;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return this;
        }
        SimpleCallback callback = popupInfo.xPopupCallback;
        if (!isCreated) {
            if (popupFrame.getParent() == null) {
                addView(popupFrame, createFrameLayoutParams());
            }
            contentView = createImplView(popupFrame);
            if (contentView != null) {
                popupFrame.addView(contentView);
            }
            isCreated = true;
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onCreate();
            if (callback != null) {
                callback.onCreated(this);
            }
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        if (callback != null) {
            callback.beforeShow(this);
        }
        ViewParent oldParent = getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(this);
        }
        root.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (popupInfo.moveUpToKeyboard) {
            resizedWindow = activity.getWindow();
            savedSoftInputMode = resizedWindow.getAttributes().softInputMode;
            resizedWindow.setSoftInputMode((savedSoftInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (activity instanceof OnBackPressedDispatcherOwner) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    SimpleCallback cb = popupInfo.xPopupCallback;
                    if (cb != null && cb.onBackPressed(BasePopupView.this)) {
                        return;
                    }
                    if (popupInfo.dismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((OnBackPressedDispatcherOwner) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        onShow();
        if (callback != null) {
            callback.onShow(this);
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        SimpleCallback callback = popupInfo.xPopupCallback;
        if (callback != null) {
            callback.beforeDismiss(this);
        }
        doAfterDismiss();
    }

    /** Takes the popup off the screen and runs onDismiss() and the callback's onDismiss. */
    protected void doAfterDismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (resizedWindow != null) {
            resizedWindow.setSoftInputMode(savedSoftInputMode);
            resizedWindow = null;
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        onDismiss();
        SimpleCallback callback = popupInfo.xPopupCallback;
        if (callback != null) {
            callback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            popupFrame.removeAllViews();
            removeAllViews();
            contentView = null;
            isCreated = false;
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            lifecycle = new LifecycleRegistry(this);
        }
    }

    static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /** Holds the content view and keeps it within the popup's size settings. */
    private static final class ContentFrame extends FrameLayout {
        private final BasePopupView popup;

        ContentFrame(Context context, BasePopupView popup) {
            super(context);
            this.popup = popup;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams content = getChildCount() > 0 ? getChildAt(0).getLayoutParams() : null;
            boolean fillWidth = content != null && content.width == ViewGroup.LayoutParams.MATCH_PARENT;
            boolean fillHeight = content != null && content.height == ViewGroup.LayoutParams.MATCH_PARENT;
            super.onMeasure(limit(widthMeasureSpec, popup.getPopupWidth(), popup.getMaxWidth(), fillWidth),
                    limit(heightMeasureSpec, popup.getPopupHeight(), popup.getMaxHeight(), fillHeight));
        }

        /**
         * exact (when > 0) fixes the size; otherwise max (when > 0) bounds it, and a content view
         * that asks for match_parent gets the whole bound.
         */
        private static int limit(int spec, int exact, int max, boolean fill) {
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (exact > 0) {
                int value = mode == MeasureSpec.UNSPECIFIED ? exact : Math.min(exact, size);
                if (max > 0) {
                    value = Math.min(value, max);
                }
                return MeasureSpec.makeMeasureSpec(value, MeasureSpec.EXACTLY);
            }
            if (max > 0) {
                if (mode == MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(max, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                }
                return MeasureSpec.makeMeasureSpec(Math.min(size, max), fill ? MeasureSpec.EXACTLY : mode);
            }
            return spec;
        }
    }
}
