/*
 * Describes one titled display block, with header link, display type, banners, offers, category
 * ids, category details and offer queries, kept serializable.
 */
package com.ib.xmlshop.fragments.banners.model;

import com.ib.xmlshop.data.json.RemoteOffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TitleDisplay implements Serializable {
    public String title;
    public String subtitle;
    public String headerLinkType;
    public String headerLinkValue;
    public String displayType;
    public String toolbarTitle;
    /**
     * The three lists here start empty, so readers can iterate without a null check, while
     * categoriesInfo and offerQuery stay null until assigned.
     */
    public List<Banner> items = new ArrayList<>();
    public List<RemoteOffer> offers = new ArrayList<>();
    public List<Long> categories = new ArrayList<Long>();
    public List<CategoryInfo> categoriesInfo;
    public List<String> offerQuery;
    /**
     * Defaults to true unless the loaded data turns it off.
     */
    public boolean shouldRotate = true;
    public String categoryOfferQuery;
}
