package com.ib.xmlshop.data.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class IdCart extends BaseModel {
    /**
     * Stays null until the row is inserted; the adapter's exists treats only a positive value as
     * stored.
     */
    Long id;

    String offerId;

    /**
     * Boxed so an unknown price can be stored as SQL NULL.
     */
    Double cartPrice;

    Double baseCartPrice;

    String size;

    String params;

    String offerOption;

    /**
     * Primitive, so it defaults to 0.0 and is never null in the database.
     */
    double count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public Double getCartPrice() {
        return cartPrice;
    }

    public void setCartPrice(Double cartPrice) {
        this.cartPrice = cartPrice;
    }

    public Double getBaseCartPrice() {
        return baseCartPrice;
    }

    public void setBaseCartPrice(Double baseCartPrice) {
        this.baseCartPrice = baseCartPrice;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getOfferOption() {
        return offerOption;
    }

    public void setOfferOption(String offerOption) {
        this.offerOption = offerOption;
    }

    @Override
    public String toString() {
        // Builds a debug string from most fields; offerOption is not part of it.
        return "IdCart{" +
                "id=" + id +
                ", offerId='" + offerId + '\'' +
                ", cartPrice=" + cartPrice +
                ", baseCartPrice=" + baseCartPrice +
                ", size='" + size + '\'' +
                ", params='" + params + '\'' +
                ", count=" + count +
                '}';
    }

    /**
     * Reports an option only when offerOption differs from offerId. TextUtils.equals treats two
     * nulls as equal, so both unset gives false, while a non-null offerId with a null offerOption
     * gives true.
     */
    public boolean hasOptions() {
        return !TextUtils.equals(offerId, offerOption);
    }
}
