package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The shop's contact card: the "market" object of the settings JSON (Gson uses the field names),
 * or the shop row of the legacy SQL import. The table is read as a single row.
 */
@Table(databaseName = XmlShopDatabase.NAME, tableName = "shop")
public class Shop extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String name;

    @Column
    String url;

    @Column
    String email;

    @Column
    String phone;

    /**
     * Delivery terms as HTML.
     */
    @Column
    String delivery;

    /**
     * Address and other details as HTML.
     */
    @Column
    String info;

    /**
     * "latitude,longitude".
     */
    @Column
    String coordinates;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getInfo() {
        return info;
    }

    public String getCoordinates() {
        return coordinates;
    }
}
