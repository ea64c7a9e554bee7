/*
 * Callback through which banner sections report a tapped link as type, value and title.
 */
package com.ib.xmlshop.fragments.banners;

public interface BannerClickListener {
    void click(String type, String value, String title);
}
