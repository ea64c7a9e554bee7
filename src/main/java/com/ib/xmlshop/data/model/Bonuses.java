/*
 * DBFlow model for one bonus rule row. Its fields are package-private so the adapter can read and
 * set them, and public getters expose them to other code. The two rate getters substitute a
 * default when the stored rate is zero.
 */
package com.ib.xmlshop.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Bonuses extends BaseModel{

    long id;
    int groupId;
    double bonusesPercent;
    double minPrice;
    double maxPrice;
    String sumOrPercent;
    double maxWriteOff;
    String productTypeIds;
    double chargeRate;
    double usageRate;

    public int getGroupId() {
        return groupId;
    }

    public double getBonusesPercent() {
        return bonusesPercent;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public String getSumOrPercent() {
        return sumOrPercent;
    }

    public double getMaxWriteOff() {
        return maxWriteOff;
    }

    public String getProductTypeIds() {
        return productTypeIds;
    }

    // Falls back to the bonus percentage when no explicit rate is stored
    public double getChargeRate() {
        // For example, chargeRate 0 and bonusesPercent 5 give 0.05.
        return chargeRate!=0?chargeRate:bonusesPercent/100d;
    }

    /**
     * A stored usage rate of 0 reads as 1, a full rate.
     */
    public double getUsageRate() {
        return usageRate!=0?usageRate:1D;
    }
}
