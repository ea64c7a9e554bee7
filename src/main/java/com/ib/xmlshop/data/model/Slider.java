package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One slide of the home screen slider, filled by the legacy SQL import. slideType and slideLink
 * say what a tap opens (the same link types as the home screen items).
 */
@Table(databaseName = XmlShopDatabase.NAME, tableName = "slider")
public class Slider extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String slideImg;

    @Column
    String slideType;

    @Column
    String slideLink;

    public String getSlideImg() {
        return slideImg;
    }

    public String getSlideType() {
        return slideType;
    }

    public String getSlideLink() {
        return slideLink;
    }
}
