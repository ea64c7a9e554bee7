/*
 * DBFlow data access for the stored cart. It deletes all offer rows or all state rows, saves
 * single rows through each model's own save(), and looks up one offer by id and sku or the state
 * row.
 */
package com.ib.xmlshop.rework.feature.cart.data.database.dao;

import com.ib.xmlshop.rework.feature.cart.data.database.model.CartInformerStateDBEntry;
import com.ib.xmlshop.rework.feature.cart.data.database.model.CartOfferDBEntry;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

public class CartDAO {

    /**
     * Deletes every offer row with no condition.
     */
    public void clearCartOffers() {
        new Delete().from(CartOfferDBEntry.class)
                    .query();
    }

    public void clearCartStates() {
        new Delete().from(CartInformerStateDBEntry.class)
                    .query();
    }

    public void saveCartOffer(CartOfferDBEntry cartOfferDBEntry) {

        cartOfferDBEntry.save();
    }

    /**
     * Both offer id and sku must match. querySingle gives null when no row matches.
     */
    public CartOfferDBEntry getCartOffer(String offerId, String sku) {
        return new Select().from(CartOfferDBEntry.class)
                           .where(Condition.column("offerId")
                                           .eq(offerId))
                           .and(Condition.column("sku")
                                         .eq(sku))
                           .querySingle();
    }

    public void saveCartState(CartInformerStateDBEntry cartInformerStateDBEntry) {

        cartInformerStateDBEntry.save();
    }

    /**
     * No condition is applied, so this gives the first row the query yields, or null when the
     * table is empty.
     */
    public CartInformerStateDBEntry getCartState() {
        return new Select().from(CartInformerStateDBEntry.class)
                           .querySingle();
    }
}
