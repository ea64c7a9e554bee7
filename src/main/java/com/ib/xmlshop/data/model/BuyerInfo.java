package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Buyer details row. Only read and truncated by CommonDataRepository; nothing reads its fields.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class BuyerInfo extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;
}
