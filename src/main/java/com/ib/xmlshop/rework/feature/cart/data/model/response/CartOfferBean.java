package com.ib.xmlshop.rework.feature.cart.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One line of the cart reply's "offers" list. Gson maps the JSON keys in SerializedName onto
 * these fields; a missing key keeps the field's initial value.
 */
public class CartOfferBean {

    /**
     * The offer (product) id.
     */
    @SerializedName("id")
    private String id;

    /**
     * The id of the chosen option (SKU); the cart list needs it non-null.
     */
    @SerializedName("sku")
    private String sku;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    /**
     * Quantity of this line in the cart.
     */
    @SerializedName("quantity")
    private double quantity;

    /**
     * Price after discounts.
     */
    @SerializedName("final_price")
    private double finalPrice;

    /**
     * Price before discounts; above finalPrice only for a discounted offer.
     */
    @SerializedName("full_price")
    private double fullPrice;

    /**
     * Quantity step, also the smallest quantity. 1 when absent, so the quantity picker never
     * divides by zero.
     */
    @SerializedName("step_quantity")
    private double stepQuantity = 1;

    /**
     * "Y" when the offer can be bought; anything else or a missing key means unavailable.
     */
    @SerializedName("available")
    private String available;

    /**
     * Stock left. A missing key means no limit.
     */
    @SerializedName("catalog_quantity")
    private double catalogQuantity = Double.MAX_VALUE;

    /**
     * Most that may be ordered. A missing key means no limit.
     */
    @SerializedName("max_quantity")
    private double maxQuantity = Double.MAX_VALUE;

    /**
     * Note shown under the line, for example why its quantity was changed.
     */
    @SerializedName("message")
    private String message;

    /**
     * The chosen option's description; may carry HTML.
     */
    @SerializedName("sku_description")
    private String skuDescription;

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public double getFullPrice() {
        return fullPrice;
    }

    public double getStepQuantity() {
        return stepQuantity;
    }

    public String getAvailable() {
        return available;
    }

    public double getCatalogQuantity() {
        return catalogQuantity;
    }

    public double getMaxQuantity() {
        return maxQuantity;
    }

    public String getMessage() {
        return message;
    }

    public String getSkuDescription() {
        return skuDescription;
    }
}
