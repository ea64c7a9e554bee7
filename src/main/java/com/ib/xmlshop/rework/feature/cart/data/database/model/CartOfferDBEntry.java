package com.ib.xmlshop.rework.feature.cart.data.database.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached cart line, table CartOfferDBEntry. The cart tables are cleared before every write, so
 * the row id is only a local key; lines are looked up by offerId and sku.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class CartOfferDBEntry extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String offerId;

    @Column
    String sku;

    @Column
    double count;

    @Column
    double oldPrice;

    @Column
    double totalPrice;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
