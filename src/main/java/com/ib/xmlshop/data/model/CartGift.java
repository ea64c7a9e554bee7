package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A gift offer added to the cart for free, with the same line columns as IdCart. It is keyed by
 * the offer id and has no id column, so CartRepository's join with products reads id from the
 * offer.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class CartGift extends BaseModel {

    @Column
    @PrimaryKey
    String offerId;

    @Column
    Double cartPrice;

    @Column
    Double baseCartPrice;

    @Column
    String size;

    @Column
    String params;

    @Column
    double count;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setCartPrice(Double cartPrice) {
        this.cartPrice = cartPrice;
    }

    public void setBaseCartPrice(Double baseCartPrice) {
        this.baseCartPrice = baseCartPrice;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setCount(double count) {
        this.count = count;
    }
}
