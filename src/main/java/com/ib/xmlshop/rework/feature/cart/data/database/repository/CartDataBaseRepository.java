/*
 * Keeps a local copy of cart data through CartDAO. It stores offer rows, converted by
 * CartEntryConverter from either domain or response models, and a state row holding the total and
 * count. Reads fall back to zeros when nothing is stored, so callers get a count or state before
 * any cart has been saved.
 */
package com.ib.xmlshop.rework.feature.cart.data.database.repository;

import com.ib.xmlshop.rework.feature.cart.data.converter.CartEntryConverter;
import com.ib.xmlshop.rework.feature.cart.data.database.dao.CartDAO;
import com.ib.xmlshop.rework.feature.cart.data.database.model.CartInformerStateDBEntry;
import com.ib.xmlshop.rework.feature.cart.data.database.model.CartOfferDBEntry;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;

import java.util.List;

public class CartDataBaseRepository {

    private final CartEntryConverter cartItemconverter;

    private final CartDAO cartDAO;

    public CartDataBaseRepository(CartDAO cartDAO,
                                  CartEntryConverter cartItemconverter) {
        this.cartDAO = cartDAO;
        this.cartItemconverter = cartItemconverter;
    }

    /**
     * Clears offer rows first and then the state row, leaving both tables empty.
     */
    public void clearCart() {
        cartDAO.clearCartOffers();
        cartDAO.clearCartStates();
    }

    /**
     * An offer never saved under this id and sku reports a count of 0 instead of null.
     */
    public double provideCount(String id, String sku) {
        CartOfferDBEntry cartOffer = cartDAO.getCartOffer(id, sku);
        if (cartOffer == null) {
            return 0;
        } else {
            return cartOffer.getCount();
        }
    }

    /**
     * Wraps the total and count in a new state entry and saves it through the DAO. getCartState
     * reads back only a single row.
     */
    public void saveCartState(double totalPrice, int count) {
        cartDAO.saveCartState(new CartInformerStateDBEntry(totalPrice, count));
    }

    public CartInformerState getCartState() {
        CartInformerStateDBEntry state = cartDAO.getCartState();
        // With no stored state, the result is a total of 0 and a count of 0.
        if (state == null) {

            return new CartInformerState(0, 0);
        } else {
            return new CartInformerState(state.getTotal(), state.getCount());
        }
    }

    public void saveCartOffers(List<CartOffer> cartOffers) {
        // Each offer is converted and saved on its own, in list order.
        for (CartOffer cartOffer : cartOffers) {
            CartOfferDBEntry cartOfferDBEntry = cartItemconverter.convertFromDomain(cartOffer);
            cartDAO.saveCartOffer(cartOfferDBEntry);
        }
    }

    /**
     * Works like saveCartOffers but takes response beans, whose full price is always stored as the
     * old price.
     */
    public void saveOffers(List<CartOfferBean> cartOffers) {
        for (CartOfferBean cartOffer : cartOffers) {
            CartOfferDBEntry cartOfferDBEntry = cartItemconverter.convertFromData(cartOffer);
            cartDAO.saveCartOffer(cartOfferDBEntry);
        }
    }

}
