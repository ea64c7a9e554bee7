package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Links an offer to an extra category, besides the offer's own category_id. OfferRepository joins
 * it as `products as O ... OfferCategory as OC on O.id = OC.offerId` and filters on categoryId.
 * The key is not named id or localId, so unqualified id/localId in those joins stay unambiguous.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class OfferCategory extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long offerCategoryId;

    @Column
    String offerId;

    @Column
    long categoryId;
}
