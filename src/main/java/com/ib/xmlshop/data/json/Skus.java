/*
 * Holds a product's stock-keeping units and feature images; both lists start empty, so callers can
 * add without null checks.
 */
package com.ib.xmlshop.data.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Skus implements Serializable {
    public List<StockKeepingUnit> sku;
    public List<FeatureImages> images;

    public Skus(){
        sku = new ArrayList<StockKeepingUnit>();
        images = new ArrayList<FeatureImages>();
    }
}
