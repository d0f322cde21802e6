/*
 * Puts a tag, either an image or a label on a coloured background, into a TextView's text as one
 * placeholder character covered by a ReplacementSpan. addTag builds a new spannable with the
 * placeholder and the span and sets it as the text; TagSpan then gives that character its width in
 * getSize, enlarging the line's font metrics when the tag is taller than the letters, and paints
 * the tag in draw. Both passes work out width and height from the same config, so the room
 * reserved and the area painted agree.
 */
package com.obmetia.cdflehu.base.widget.tagtextview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ReplacementSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type

/** Inserts the tag described by [config] into this TextView's current text at config.position (clamped to the text), as one character drawn as the tag's image or label. */
fun TextView.addTag(config: TagConfig) {
    // A null text counts as empty, so the tag then becomes the whole text; spans already in the
    // text are carried into the builder, so earlier tags keep their place.
    val source: CharSequence = text ?: ""
    // Out-of-range positions are pulled to the nearest end, e.g. 10 on a four-character text
    // inserts at 4, and -3 inserts at 0.
    val position = config.position.coerceIn(0, source.length)
    val builder = SpannableStringBuilder(source)
    // The placeholder is one char long, so the span below covers exactly that character.
    builder.insert(position, TAG_PLACEHOLDER)
    // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the placeholder does not
    // join the span.
    builder.setSpan(
        TagSpan(context, config, textSize),
        position,
        position + TAG_PLACEHOLDER.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // Each call adds one more placeholder, so positions count earlier tags as one character each:
    // two tags added at position 0 leave the second one first.
    text = builder
}

private const val TAG_PLACEHOLDER = "\uFFFC"

/** Draws one tag in place of the placeholder character, with its margins on both sides. */
private class TagSpan(context: Context, private val config: TagConfig, viewTextSize: Float) : ReplacementSpan() {

    /**
     * mutate gives the span its own drawable state, so setBounds in draw leaves other users of the
     * same resource alone; resource 0 gives no drawable.
     */
    private val drawable: Drawable? =
        if (config.type == Type.IMAGE && config.imageResource != 0) {
            ContextCompat.getDrawable(context, config.imageResource)?.mutate()
        } else {
            null
        }

    /**
     * A textSize of 0 or below takes the view's text size, e.g. 42 px for a 14 sp view at density
     * 3.
     */
    private val labelTextSize = if (config.textSize > 0f) config.textSize else viewTextSize
    private val labelRect = RectF()

    /**
     * Copies the line's paint, typeface included, and changes only size and colour on the copy, so
     * the paint used for the rest of the line is untouched.
     */
    private fun labelPaint(base: Paint): TextPaint = TextPaint(base).apply {
        isAntiAlias = true
        textSize = labelTextSize
        color = config.textColor
    }

    /**
     * A configured width wins for images; otherwise the intrinsic width, with the -1 of drawables
     * without a size clamped to 0. A label is its two paddings plus its measured width, truncated,
     * e.g. 6 + 40.7 + 6 gives 52.
     */
    private fun contentWidth(paint: Paint): Int = when (config.type) {
        Type.IMAGE -> if (config.width > 0) config.width else drawable?.intrinsicWidth?.coerceAtLeast(0) ?: 0
        Type.TEXT -> config.leftPadding + labelPaint(paint).measureText(config.text.orEmpty()).toInt() + config.rightPadding
    }

    /**
     * A label with no fixed height is its font height (descent minus ascent) plus top and bottom
     * padding.
     */
    private fun contentHeight(paint: Paint): Int = when (config.type) {
        Type.IMAGE -> if (config.height > 0) config.height else drawable?.intrinsicHeight?.coerceAtLeast(0) ?: 0
        Type.TEXT -> if (config.height > 0) {
            config.height
        } else {
            val metrics = labelPaint(paint).fontMetricsInt
            config.topPadding + (metrics.descent - metrics.ascent) + config.bottomPadding
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            // A tag taller than the letters makes the line taller, so it is not cut off.
            val textMetrics = paint.fontMetricsInt
            fm.ascent = textMetrics.ascent
            fm.descent = textMetrics.descent
            fm.top = textMetrics.top
            fm.bottom = textMetrics.bottom
            val tagHeight = contentHeight(paint)
            val textHeight = textMetrics.descent - textMetrics.ascent
            if (tagHeight > textHeight) {
                // A null align is treated as CENTER, the same as the config's default.
                when (config.align ?: Align.CENTER) {
                    Align.CENTER -> {
                        // Example: letters 40 px high and a 51 px tag give 11 extra, 5 added above
                        // and 6 below, the odd pixel going below.
                        val extra = tagHeight - textHeight
                        fm.ascent -= extra / 2
                        fm.descent += extra - extra / 2
                    }
                    // Standing on the baseline, the whole tag lies above it, so only the ascent
                    // grows and the descent stays that of the letters.
                    Align.BASELINE -> fm.ascent = -tagHeight
                }
                // top and bottom are widened so they never lie inside the new ascent and descent.
                fm.top = minOf(fm.top, fm.ascent)
                fm.bottom = maxOf(fm.bottom, fm.descent)
            }
        }
        // The width returned is the advance of the placeholder, so the margins become blank space
        // on each side.
        return config.marginLeft + contentWidth(paint) + config.marginRight
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val width = contentWidth(paint)
        val height = contentHeight(paint)
        // A tag of zero width or height paints nothing, though getSize still gave its margins
        // room.
        if (width <= 0 || height <= 0) return
        val left = x + config.marginLeft
        val tagTop = when (config.align ?: Align.CENTER) {
            Align.CENTER -> {
                val metrics = paint.fontMetrics
                // y is the baseline and the ascent is negative, so this centres the tag on the
                // letters: with y 100, ascent -40 and descent 10 the middle is 85, and a 30 px tag
                // starts at 70.
                y + (metrics.ascent + metrics.descent) / 2f - height / 2f
            }
            Align.BASELINE -> (y - height).toFloat()
        }
        when (config.type) {
            Type.IMAGE -> {
                // An image tag without a drawable paints nothing in its reserved space.
                val image = drawable ?: return
                image.setBounds(0, 0, width, height)
                val saveCount = canvas.save()
                // The drawable keeps bounds at the origin and the canvas is moved to the tag
                // instead, then restored.
                canvas.translate(left, tagTop)
                image.draw(canvas)
                canvas.restoreToCount(saveCount)
            }
            Type.TEXT -> {
                labelRect.set(left, tagTop, left + width, tagTop + height)
                val background = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.FILL
                    color = config.backgroundColor
                }
                canvas.drawRoundRect(labelRect, config.radius, config.radius, background)
                val label = labelPaint(paint)
                val metrics = label.fontMetrics
                val innerTop = labelRect.top + config.topPadding
                val innerBottom = labelRect.bottom - config.bottomPadding
                // Centres the label's ascent-to-descent box between the padded top and bottom,
                // e.g. an inner box from 70 to 100 with ascent -30 and descent 8 puts the baseline
                // at 96.
                val baseline = (innerTop + innerBottom) / 2f - (metrics.ascent + metrics.descent) / 2f
                canvas.drawText(config.text.orEmpty(), left + config.leftPadding, baseline, label)
            }
        }
    }
}
