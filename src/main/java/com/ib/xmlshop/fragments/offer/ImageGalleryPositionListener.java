/*
 * Callback that receives the gallery's current page index when the gallery's view is destroyed.
 */
package com.ib.xmlshop.fragments.offer;

public interface ImageGalleryPositionListener {
    void setPosition(int position);
}
