package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A favourite offer, one row per offer id. favPrice is the price when it was added, compared
 * later to notify about price changes. The table has no id or localId column, so joins with
 * products read those from the offer.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class IdFavorite extends BaseModel {

    @Column
    @PrimaryKey
    String offerId;

    @Column
    Double favPrice;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public Double getFavPrice() {
        return favPrice;
    }

    public void setFavPrice(Double favPrice) {
        this.favPrice = favPrice;
    }
}
