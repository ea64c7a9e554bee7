/*
 * Describes one offer as received from the server, read through Gson annotations. The JSON keys
 * id, old_price and sales_notes map onto differently named fields. When a key is absent, these
 * defaults apply: available is true, measure is empty, catalog_quantity is Double.MAX_VALUE, both
 * quantity flags are "N" and related_products is empty.
 */
package com.ib.xmlshop.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemoteOffer implements Serializable {

    @SerializedName("id")
    public String offerId;
    public String name;
    public String vendor;
    public double price;
    public String currency_id;
    public String images;
    public String image;
    public String url;
    public String description;
    public String details;
    public String delivery;
    public boolean available = true;
    public String measure = ""; //единица измерения
    public String discountPercentage;
    @SerializedName("old_price")
    public String oldPrice;

    public Long category_id;
    public String productStatus;
    public Skus options;
    public List<ArPriceValue> arPrice;
    public ExtraDisplay showcase_blocks;
    /**
     * Nested offers of the same type, so related products are read with the same fields.
     */
    public List<RemoteOffer> related_products = new ArrayList<>();
    public String priceOptions;
    public double catalog_quantity = Double.MAX_VALUE;
    public double goods_step_quantity;
    public double goods_min_quantity;
    public String quantity_trace = "N"; // флаг "ограничение на количество"
    public String show_quantity = "N"; // Показывать количество товара
    public String sorting;
    public String rec; //рекомендуемый товар
    @SerializedName("sales_notes")
    public String salesNotes;
}
