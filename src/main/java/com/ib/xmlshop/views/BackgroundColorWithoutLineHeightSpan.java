package com.ib.xmlshop.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a backgroundColor box of a fixed height, centred on the text.
 * Unlike BackgroundColorSpan the box does not grow with the line height, so tags on separate
 * lines keep a gap between them. The spanned text is drawn as one piece and never wraps.
 */
public class BackgroundColorWithoutLineHeightSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    /**
     * Box height in pixels.
     */
    private final int height;

    public BackgroundColorWithoutLineHeightSpan(int backgroundColor, int textColor, int height) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.height = height;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The middle of the glyphs: ascent is negative, so this lies above the baseline y.
        float center = y + (metrics.ascent + metrics.descent) / 2f;
        RectF rect = new RectF(x, center - height / 2f, x + width, center + height / 2f);

        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(oldColor);
    }
}
