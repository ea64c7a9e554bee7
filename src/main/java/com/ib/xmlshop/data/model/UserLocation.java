package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * A country/region/city as returned by the geo API (Gson uses the field names, as in
 * LocationJson). Like UserTypeOfPayer, the table holds at most two rows with fixed ids: 1 for the
 * location the user chose and 2 for the one suggested by IP.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class UserLocation extends BaseModel implements Serializable {

    @Column
    @PrimaryKey
    int id;

    @Column
    String country;

    @Column
    String country_id;

    @Column
    String region;

    @Column
    String region_id;

    @Column
    String city;

    @Column
    String city_id;

    public String getCountry() {
        return country;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCity() {
        return city;
    }

    public String getCity_id() {
        return city_id;
    }

    /**
     * The location the user chose, or null before the first choice.
     */
    public static UserLocation getSavedGeo() {
        return new Select().from(UserLocation.class).where(Condition.column("id").eq(1)).querySingle();
    }

    /**
     * Sets the passed object's id to 1, so each call replaces the single saved location.
     */
    public static void saveUserLocation(UserLocation geo) {
        geo.id = 1;
        geo.save();
    }

    /**
     * Sets the passed object's id to 2 for the suggested row.
     */
    public static void saveSuggestedLocation(UserLocation geo) {
        geo.id = 2;
        geo.save();
    }
}
