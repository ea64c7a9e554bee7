/*
 * Immutable bundle of colours and sizes shared by every option holder in one feature row.
 */
package com.ib.xmlshop.fragments.offer.options;

/**
 * Stores offer options views settings
 */
public class ViewSettings {
    public final int backgroundColor, selectedBackgroundColor, textColor, selectedTextColor;
    public final float textSize, titleTextSize;
    /**
     * ImageOptionViewHolder passes these straight into layout params, so they are read as pixels.
     */
    public final int imageHeight, imageWidth;
    /**
     * Minimum text item size, applied by TextOptionViewHolder through setMinWidth and
     * setMinHeight.
     */
    public final int minHeight, minWidth;

    /**
     * Both size pairs take height before width; swapping them at a call site still compiles but
     * transposes the sizes.
     */
    public ViewSettings(int backgroundColor,
                        int selectedBackgroundColor,
                        int textColor,
                        int selectedTextColor,
                        float textSize,
                        float titleTextSize,
                        int imageHeight,
                        int imageWidth,
                        int minHeight,
                        int minWidth) {
        this.backgroundColor = backgroundColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.textSize = textSize;
        this.titleTextSize = titleTextSize;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.minHeight = minHeight;
        this.minWidth = minWidth;
    }
}
