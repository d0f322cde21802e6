// Stand-in for XPopup's ImageViewerPopupView, written for this project's callers (ImageViewerHelper,
// GoodsDetailActivity; built through XPopup.Builder.asImageViewer); not the library's code.
//
// A full-screen pager of images on the background colour. Each page's image is drawn by the
// XPopupImageLoader (an ImageBean item is loaded by its picUrl and its title shown under the image).
// It opens at the given position; a page change updates the "n/total" indicator and calls the
// OnSrcViewUpdateListener; a tap dismisses it, a long press goes to the long-press listener. With
// the placeholder on, a rectangle of the source view's size (placeholder colour, stroke, radius) lies
// under each image; with the save button on, "保存" copies the current image into the app's
// Pictures folder.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images full screen in a ViewPager2, where each page has a placeholder rectangle under
 * an ImageView that the image loader fills. The builder-style setters store options that
 * createImplView reads on the first show(). Page changes refresh the title and the "n/total" text
 * and report the real index to the OnSrcViewUpdateListener. Unlike XPopup, which animates the
 * image out of the source view and uses pages that can be pinch-zoomed and dragged away, this stub
 * jumps straight to the start page, and each page is a plain ImageView with no zoom or drag.
 */
public class ImageViewerPopupView extends BasePopupView {

    private static final int INFINITE_ROUNDS = 200;

    private final List<Object> urls = new ArrayList<>();
    private ImageView srcView;
    private int position;
    private boolean isInfinite;
    private boolean isShowPlaceholder = true;
    private Integer placeholderColor;
    private Integer placeholderStrokeColor;
    private int placeholderRadius;
    private boolean isShowSaveBtn = true;
    private boolean isShowIndicator = true;
    private int bgColor = Color.rgb(32, 36, 46);
    private OnSrcViewUpdateListener srcViewUpdateListener;
    private XPopupImageLoader imageLoader;
    private OnImageViewerLongPressListener longPressListener;

    private ViewPager2 pager;
    private TextView indicatorView;
    private TextView titleView;
    private TextView saveView;

    public ImageViewerPopupView(Context context) {
        super(context);
    }

    public ImageViewerPopupView setSingleSrcView(ImageView srcView, Object url) {
        this.srcView = srcView;
        this.position = 0;
        urls.clear();
        urls.add(url);
        return this;
    }

    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public ImageViewerPopupView setImageUrls(List<?> imageUrls) {
        urls.clear();
        if (imageUrls != null) {
            urls.addAll(imageUrls);
        }
        return this;
    }

    public ImageViewerPopupView isInfinite(boolean isInfinite) {
        this.isInfinite = isInfinite;
        return this;
    }

    public ImageViewerPopupView isShowPlaceholder(boolean isShow) {
        this.isShowPlaceholder = isShow;
        return this;
    }

    public ImageViewerPopupView setPlaceholderColor(int color) {
        this.placeholderColor = color;
        return this;
    }

    public ImageViewerPopupView setPlaceholderStrokeColor(int color) {
        this.placeholderStrokeColor = color;
        return this;
    }

    public ImageViewerPopupView setPlaceholderRadius(int radius) {
        this.placeholderRadius = radius;
        return this;
    }

    public ImageViewerPopupView isShowSaveButton(boolean isShow) {
        this.isShowSaveBtn = isShow;
        if (saveView != null) {
            saveView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ImageViewerPopupView isShowIndicator(boolean isShow) {
        this.isShowIndicator = isShow;
        if (indicatorView != null) {
            updatePageViews();
        }
        return this;
    }

    public ImageViewerPopupView setBgColor(int color) {
        this.bgColor = color;
        if (contentView != null) {
            contentView.setBackgroundColor(color);
        }
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        this.srcViewUpdateListener = listener;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public ImageViewerPopupView setLongPressListener(OnImageViewerLongPressListener listener) {
        this.longPressListener = listener;
        return this;
    }

    /** Replaces the view the viewer was opened from (its size is the placeholder's size). */
    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    @Override
    protected FrameLayout.LayoutParams createFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createImplView(ViewGroup container) {
        Context context = getContext();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(bgColor);

        pager = new ViewPager2(context);
        pager.setAdapter(new PageAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        bottom.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bottom.addView(titleView);
        indicatorView = new TextView(context);
        indicatorView.setTextColor(Color.WHITE);
        indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bottom.addView(indicatorView);
        root.addView(bottom, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        saveView = new TextView(context);
        saveView.setText("保存");
        saveView.setTextColor(Color.WHITE);
        saveView.setPadding(pad, pad, pad, pad);
        saveView.setVisibility(isShowSaveBtn ? View.VISIBLE : View.GONE);
        saveView.setOnClickListener(v -> saveCurrentImage());
        root.addView(saveView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                updatePageViews();
                if (srcViewUpdateListener != null && !urls.isEmpty()) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, realPosition(page));
                }
            }
        });
        int start = Math.max(0, Math.min(position, urls.size() - 1));
        if (loops()) {
            start += urls.size() * (INFINITE_ROUNDS / 2);
        }
        pager.setCurrentItem(start, false);
        return root;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        updatePageViews();
    }

    private boolean loops() {
        return isInfinite && urls.size() > 1;
    }

    private int realPosition(int page) {
        return urls.isEmpty() ? 0 : page % urls.size();
    }

    private int currentPosition() {
        return pager == null ? position : realPosition(pager.getCurrentItem());
    }

    private void updatePageViews() {
        int current = currentPosition();
        indicatorView.setText((current + 1) + "/" + urls.size());
        indicatorView.setVisibility(isShowIndicator && urls.size() > 1 ? View.VISIBLE : View.GONE);
        String title = null;
        if (current < urls.size() && urls.get(current) instanceof ImageBean) {
            title = ((ImageBean) urls.get(current)).title;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The object handed to the image loader: an ImageBean's picUrl, anything else as it is. */
    private Object imageSource(int index) {
        Object item = urls.get(index);
        return item instanceof ImageBean ? ((ImageBean) item).picUrl : item;
    }

    private XPopupImageLoader loader() {
        if (imageLoader == null) {
            imageLoader = new SmartGlideImageLoader();
        }
        return imageLoader;
    }

    private void saveCurrentImage() {
        if (urls.isEmpty()) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        final Object source = imageSource(currentPosition());
        final XPopupImageLoader imageLoader = loader();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean saved = false;
            try {
                File file = imageLoader.getImageFile(context, source);
                // In this stub the file is copied into the app's own Pictures folder, or a
                // Pictures folder under its internal files when there is no external one. XPopup
                // instead writes the image into the device's shared gallery, so a saved copy here
                // does not show up in other apps. Any exception during the copy makes the worker
                // thread post the failure toast instead of the success one.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
                }
                if (file != null && (dir.exists() || dir.mkdirs())) {
                    File target = new File(dir, "xpopup_" + System.currentTimeMillis() + ".jpg");
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    saved = true;
                }
            } catch (Exception ignored) {
                saved = false;
            }
            final boolean ok = saved;
            main.post(() -> Toast.makeText(context, ok ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show());
        }, "xpopup-save").start();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View placeholder = new View(parent.getContext());
            page.addView(placeholder, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int page) {
            final int index = realPosition(page);
            FrameLayout item = (FrameLayout) holder.itemView;
            View placeholder = item.getChildAt(0);
            ImageView image = (ImageView) item.getChildAt(1);
            bindPlaceholder(placeholder);
            image.setImageDrawable(null);
            loader().loadImage(index, imageSource(index), image);
            image.setOnClickListener(v -> dismiss());
            image.setOnLongClickListener(v -> {
                if (longPressListener == null) {
                    return false;
                }
                longPressListener.onLongPressed(ImageViewerPopupView.this, index);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return loops() ? urls.size() * INFINITE_ROUNDS : urls.size();
        }

        private void bindPlaceholder(View placeholder) {
            if (!isShowPlaceholder || srcView == null) {
                placeholder.setVisibility(View.GONE);
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) placeholder.getLayoutParams();
            lp.width = srcView.getWidth();
            lp.height = srcView.getHeight();
            placeholder.setLayoutParams(lp);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(placeholderColor != null ? placeholderColor : Color.parseColor("#555555"));
            if (placeholderStrokeColor != null) {
                shape.setStroke(1, placeholderStrokeColor);
            }
            if (placeholderRadius > 0) {
                shape.setCornerRadius(placeholderRadius);
            }
            placeholder.setBackground(shape);
            placeholder.setVisibility(View.VISIBLE);
        }
    }
}
