package com.ib.xmlshop.rework.feature.cart.data.database.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Saved cart indicator (total sum and number of lines), table CartInformerStateDBEntry. The table
 * is cleared before each save, so it holds at most one row.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class CartInformerStateDBEntry extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    double total;

    @Column
    int count;

    /**
     * Used when a row is loaded from the table.
     */
    public CartInformerStateDBEntry() {
    }

    public CartInformerStateDBEntry(double total, int count) {
        this.total = total;
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }
}
