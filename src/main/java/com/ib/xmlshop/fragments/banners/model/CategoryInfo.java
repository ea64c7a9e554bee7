/*
 * Pairs a category id and title with the list of remote offers shown under it.
 */
package com.ib.xmlshop.fragments.banners.model;

import com.ib.xmlshop.data.json.RemoteOffer;

import java.io.Serializable;
import java.util.List;

public class CategoryInfo implements Serializable {
    public String id;
    public String title;
    public List<RemoteOffer> items;
}
