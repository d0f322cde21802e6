/*
 * Holds every setting of one tag for addTag and its span. Only the type is fixed in the
 * constructor; all else has a default and a setter, so a config is made, set up and then passed to
 * addTag. The span keeps this object and reads it at each measure and draw, so setters called
 * after addTag change later layouts, except the image resource and text size, which the span reads
 * once when it is made.
 */
package com.obmetia.cdflehu.base.widget.tagtextview.config;

import android.graphics.Color;

import androidx.annotation.NonNull;

/** What addTag inserts into a TextView: the tag's type, its image or text, size, margins, paddings, colours, alignment and the text position to insert at. Sizes are in px; a width or height of 0 means the image's own size or the text's measured size. */
public class TagConfig {

    /**
     * The type decides which fields count: the image resource and width only for IMAGE; text,
     * colours, radius and paddings only for TEXT.
     */
    private final Type type;

    /**
     * Counted in chars of the text as it is when addTag runs; addTag clamps it to that text.
     */
    private int position = 0;
    /**
     * A null value is drawn as CENTER.
     */
    private Align align = Align.CENTER;
    /**
     * Read only for images; 0 or below means the drawable's intrinsic width.
     */
    private int width = 0;
    /**
     * Read for both types; 0 or below means the natural height. A fixed label height replaces
     * paddings plus font height, and the paddings then only shift the text within it.
     */
    private int height = 0;
    /**
     * Margins are blank px on either side, counted in the tag's width but not painted.
     */
    private int marginLeft = 0;
    private int marginRight = 0;

    /**
     * 0 means no image, so an IMAGE tag then paints nothing but still takes its width and margins.
     */
    private int imageResource = 0;

    /**
     * A null text is drawn and measured as empty.
     */
    private String text = "";
    /** 0 uses the TextView's own text size. */
    private float textSize = 0f;
    /**
     * The label's text colour; the background colour fills the rounded box behind it.
     */
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.parseColor("#DB322E");
    /**
     * Corner radius of the label box in px; 0 gives square corners.
     */
    private float radius = 0f;
    /**
     * Left and right paddings widen the label and the text starts after leftPadding; top and
     * bottom paddings bound the box the text is centred in.
     */
    private int leftPadding = 0;
    private int rightPadding = 0;
    private int topPadding = 0;
    private int bottomPadding = 0;

    public TagConfig(@NonNull Type type) {
        this.type = type;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Align getAlign() {
        return align;
    }

    public void setAlign(Align align) {
        this.align = align;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
}
