package com.obmetia.cdflehu.base.widget.swtichbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A two-state switch: a rounded track with a round knob, red with the knob on the right when opened, grey with the knob on the left when closed; a click flips it unless switching is turned off. */
public class SwitchView extends View {

    private static final float TRACK_WIDTH_DP = 51f;
    private static final float TRACK_HEIGHT_DP = 31f;
    private static final float KNOB_INSET_DP = 2f;

    private static final int COLOR_TRACK_OPENED = Color.parseColor("#DB322E");
    private static final int COLOR_TRACK_CLOSED = Color.parseColor("#E5E5E5");
    private static final int COLOR_KNOB = Color.WHITE;
    private static final int COLOR_KNOB_BORDER = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    private boolean opened = false;
    private boolean canSwitch = true;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    /** Sets the state without a click; click listeners are not called. */
    public void setOpened(boolean opened) {
        if (this.opened != opened) {
            this.opened = opened;
            invalidate();
        }
    }

    /** With false, clicks still reach the listeners but no longer flip the state. */
    public void setIsCanSwitch(boolean canSwitch) {
        this.canSwitch = canSwitch;
    }

    /** Flips the state first, so click listeners read the new state from isOpened(). */
    @Override
    public boolean performClick() {
        if (canSwitch) {
            opened = !opened;
            invalidate();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = Math.round(TRACK_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = Math.round(TRACK_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float trackWidth = Math.min(TRACK_WIDTH_DP * density, availableWidth);
        float trackHeight = Math.min(TRACK_HEIGHT_DP * density, availableHeight);
        if (trackWidth <= 0 || trackHeight <= 0) {
            return;
        }
        // A view wider than the switch (match_parent in the layouts) keeps it at its end edge,
        // centred vertically.
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (availableHeight - trackHeight) / 2f;
        track.set(right - trackWidth, top, right, top + trackHeight);

        float corner = trackHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_TRACK_OPENED : COLOR_TRACK_CLOSED);
        canvas.drawRoundRect(track, corner, corner, paint);

        float inset = KNOB_INSET_DP * density;
        float knobRadius = corner - inset;
        float knobCenterX = opened ? track.right - corner : track.left + corner;
        float knobCenterY = track.centerY();
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobCenterX, knobCenterY, knobRadius, paint);
        if (!opened) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, density / 2f));
            paint.setColor(COLOR_KNOB_BORDER);
            canvas.drawCircle(knobCenterX, knobCenterY, knobRadius, paint);
        }
    }
}
