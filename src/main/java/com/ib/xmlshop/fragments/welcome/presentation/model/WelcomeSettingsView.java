/*
 * Immutable bundle of integer colors and text sizes for the title, the description, the selected
 * and normal indicator, the background and the skip button, fixed at construction.
 */
package com.ib.xmlshop.fragments.welcome.presentation.model;

public class WelcomeSettingsView {
    public final int titleTextColor;
    public final int descriptionTextColor;
    public final int indicatorSelectedColor;
    public final int indicatorColor;
    public final int backgroundColor;
    public final int skipButtonColor;
    public final int titleTextSize;
    public final int descriptionTextSize;
    public final int skipTextSize;

    /**
     * Nine unnamed ints in a fixed order: six colors (title, description, selected indicator,
     * indicator, background, skip button), then three sizes (title, description, skip); a
     * transposed pair still compiles.
     */
    public WelcomeSettingsView(int titleTextColor, int descriptionTextColor, int indicatorSelectedColor, int indicatorColor, int backgroundColor, int skipButtonColor, int titleTextSize, int descriptionTextSize, int skipTextSize) {
        this.titleTextColor = titleTextColor;
        this.descriptionTextColor = descriptionTextColor;
        this.indicatorSelectedColor = indicatorSelectedColor;
        this.indicatorColor = indicatorColor;
        this.backgroundColor = backgroundColor;
        this.skipButtonColor = skipButtonColor;
        this.titleTextSize = titleTextSize;
        this.descriptionTextSize = descriptionTextSize;
        this.skipTextSize = skipTextSize;
    }
}
