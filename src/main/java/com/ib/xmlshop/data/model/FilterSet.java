package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One saved choice of a Filters row (joined by filterId): a list value of the parameter key, or a
 * min/max range. type is "list" for list parameters and "number" for ranges.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class FilterSet extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    Long filterId;

    @Column
    String key;

    @Column
    String value;

    @Column
    String type;

    @Column
    double min;

    @Column
    double max;

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
