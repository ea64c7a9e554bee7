/*
 * Static DBFlow reads and clears for the shop record, buyer info, past orders, slider items and
 * gift thresholds. The shop and buyer getters return the first row of their tables, and the gift
 * methods pick a gift from the cart total.
 */
package com.ib.xmlshop.data.repositories;

import com.ib.xmlshop.data.model.BuyerInfo;
import com.ib.xmlshop.data.model.Gift;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.model.Slider;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class CommonDataRepository {

    public static void truncateShop() {
        Delete.table(Shop.class);
    }

    public static Shop getShopFromDataBase() {
        return new Select().from(Shop.class).querySingle();
    }

    public static BuyerInfo getBuyerInfoFromDatabase() {
        return new Select().from(BuyerInfo.class).querySingle();
    }

    public static List<HistoryOrder> getHistoryOrders() {
        // Descending id, so the highest id comes first.
        return new Select().from(HistoryOrder.class).orderBy(false, "id").queryList();
    }

    public static HistoryOrder getHistoryOrderById(long id) {
        return new Select().from(HistoryOrder.class)
                .where(Condition.column("id").eq(id))
                .querySingle();
    }

    public static void truncateHistoryOrders() {
        Delete.table(HistoryOrder.class);
    }

    public static void truncateBuyerInfo() {
        Delete.table(BuyerInfo.class);
    }

    public static List<Slider> getSliderData() {
        return new Select().from(Slider.class).queryList();
    }

    public static void truncateSliderData() {
        Delete.table(Slider.class);
    }

    /**
     * Picks the gift with the largest minPrice strictly below cartTotal. With thresholds 1000 and
     * 3000, a total of 2500 gives the 1000 gift, and a total of exactly 3000 still gives the 1000
     * gift. Returns null when no threshold is below the total.
     */
    public static Long getGiftId(double cartTotal) {

        Gift gift = new Select().from(Gift.class)
                .where(Condition.column("minPrice").lessThan(cartTotal))
                .orderBy(false, "minPrice").querySingle();

        if (gift == null) return null;

        return gift.getGiftId();
    }

    public static Gift getGift(double cartTotal) {

        // Same query as getGiftId, returning the whole row, or null.
        return new Select().from(Gift.class)
                .where(Condition.column("minPrice").lessThan(cartTotal))
                .orderBy(false, "minPrice").querySingle();
    }
}
