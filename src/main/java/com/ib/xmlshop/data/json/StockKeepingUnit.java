/*
 * Gson-mapped stock-keeping unit carrying prices, features, images and stock data; the JSON keys
 * old_price and catalog_quantity map to renamed fields.
 */
package com.ib.xmlshop.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StockKeepingUnit implements Serializable {
    public int id;
    public double price;
    @SerializedName("old_price")
    public double oldPrice;
    public List<ArPriceValue> arPrice;
    public List<SkuFeature> features;
    public List<String> images;
    public String available;
    /**
     * A unit whose JSON omits catalog_quantity keeps Double.MAX_VALUE, which acts as an unbounded
     * count.
     */
    @SerializedName("catalog_quantity")
    public double availableCount=Double.MAX_VALUE;
    public String quantity_trace = "N";
    public String measure;
}
