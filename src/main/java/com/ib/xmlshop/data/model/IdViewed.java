package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A viewed offer, one row per offer id. The table has no id column, so joins with products read
 * id from the offer.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class IdViewed extends BaseModel {

    @Column
    @PrimaryKey
    String offerId;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
