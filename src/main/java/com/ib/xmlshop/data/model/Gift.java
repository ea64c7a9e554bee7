/*
 * Read-only gift record filled by Gift$Adapter through its package-private fields; only giftId,
 * minPrice and header have getters.
 */
package com.ib.xmlshop.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Gift extends BaseModel {

    long id;

    Long giftId;

    double minPrice;

    String header;

    public Long getGiftId() {
        return giftId;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public String getHeader() {
        return header;
    }
}
