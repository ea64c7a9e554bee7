/*
 * Immutable holder for one welcome page entry: two image strings, a title and a description, fixed
 * at construction.
 */
package com.ib.xmlshop.fragments.welcome.presentation.model;

public class WelcomeItemView {
    public final String image;
    public final String bg_image;
    public final String description;
    public final String title;

    /**
     * Takes title before description, unlike the field order, and both are Strings, so swapped
     * arguments at a call site still compile.
     */
    public WelcomeItemView(String image, String bg_image, String title, String description) {
        this.image = image;
        this.bg_image = bg_image;
        this.description = description;
        this.title = title;
    }
}
