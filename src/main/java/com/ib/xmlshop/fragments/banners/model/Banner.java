/*
 * Holds one banner's image, its link type and value, and a toolbar title.
 */
package com.ib.xmlshop.fragments.banners.model;

import java.io.Serializable;

public class Banner implements Serializable {
    public String image;
    public String linkType;
    public String linkValue;
    public String toolbarTitle;
}
