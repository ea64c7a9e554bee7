/*
 * Mutable value object: each field is set on its own through a setter, and equals and hashCode are
 * built from the same fourteen fields, including measure, which has no setter. Because the hash
 * depends on every field, changing any field of an instance already stored in a HashSet or used as
 * a HashMap key leaves it filed under its old hash.
 */
package com.ib.xmlshop.rework.feature.cart.domain.model;

import java.util.Objects;

/**
 * One cart line as the cart screen sees it. Quantities are doubles because offers can be sold in
 * fractional steps (0.5 kg). Value equality over all fields, so the list can tell a changed line
 * from an unchanged one.
 */
public class CartOffer {

    private String id;
    private String sku;
    private String name;
    private String image;
    private double price;
    /**
     * 0 when the offer has no discount.
     */
    private double oldPrice;
    /**
     * Setters do no checks, so nothing here keeps count between minAvailable and maxAvailable or
     * on a multiple of step; a caller that needs these must enforce them itself.
     */
    private double step;
    private boolean available;
    private double count;
    private String message;
    private String skuDescription;
    private double maxAvailable;
    private double minAvailable;
    /**
     * The cart reply carries no unit, so this stays null and the quantity picker shows none.
     */
    private String measure;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public double getMaxAvailable() {
        return maxAvailable;
    }

    public void setMaxAvailable(double maxAvailable) {
        this.maxAvailable = maxAvailable;
    }

    public double getMinAvailable() {
        return minAvailable;
    }

    public void setMinAvailable(double minAvailable) {
        this.minAvailable = minAvailable;
    }

    public String getMeasure() {
        return measure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so an instance of a subclass never equals a plain
        // CartOffer, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        CartOffer that = (CartOffer) o;
        // Double.compare instead of == makes NaN equal to NaN and tells 0.0 from -0.0, so a line
        // with count 0.0 differs from one with -0.0; this matches the Double.hashCode used when
        // hashCode boxes the values.
        return Double.compare(that.price, price) == 0 &&
                Double.compare(that.oldPrice, oldPrice) == 0 &&
                Double.compare(that.step, step) == 0 &&
                available == that.available &&
                Double.compare(that.count, count) == 0 &&
                Double.compare(that.maxAvailable, maxAvailable) == 0 &&
                Double.compare(that.minAvailable, minAvailable) == 0 &&
                Objects.equals(id, that.id) &&
                Objects.equals(sku, that.sku) &&
                Objects.equals(name, that.name) &&
                Objects.equals(image, that.image) &&
                Objects.equals(message, that.message) &&
                Objects.equals(skuDescription, that.skuDescription) &&
                Objects.equals(measure, that.measure);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the doubles and the boolean, so two offers that equals accepts always
        // get the same hash; any field added to hashCode must also be compared in equals, or equal
        // offers could hash differently.
        return Objects.hash(id, sku, name, image, price, oldPrice, step, available, count, message,
                skuDescription, maxAvailable, minAvailable, measure);
    }
}
