/*
 * Maps a cart offer, given either as the domain CartOffer or the response CartOfferBean, to a
 * CartOfferDBEntry row holding id, sku, count, old price and total price.
 */
package com.ib.xmlshop.rework.feature.cart.data.converter;

import com.ib.xmlshop.rework.feature.cart.data.database.model.CartOfferDBEntry;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;

public class CartEntryConverter {

    public CartOfferDBEntry convertFromDomain(CartOffer cartOffer) {
        CartOfferDBEntry cartOfferDBEntry = new CartOfferDBEntry();
        cartOfferDBEntry.setOfferId(cartOffer.getId());
        cartOfferDBEntry.setSku(cartOffer.getSku());
        cartOfferDBEntry.setCount(cartOffer.getCount());
        // CartOfferConverter sets the domain old price only when it exceeds the final price, so
        // this copy may hold the domain default.
        cartOfferDBEntry.setOldPrice(cartOffer.getOldPrice());
        cartOfferDBEntry.setTotalPrice(cartOffer.getPrice());
        return cartOfferDBEntry;
    }

    public CartOfferDBEntry convertFromData(CartOfferBean cartOffer) {
        CartOfferDBEntry cartOfferDBEntry = new CartOfferDBEntry();
        cartOfferDBEntry.setOfferId(cartOffer.getId());
        cartOfferDBEntry.setSku(cartOffer.getSku());
        // From the response, quantity becomes count, full price becomes old price and final price
        // becomes total price. Full price is copied even when it equals the final price.
        cartOfferDBEntry.setCount(cartOffer.getQuantity());
        cartOfferDBEntry.setOldPrice(cartOffer.getFullPrice());
        cartOfferDBEntry.setTotalPrice(cartOffer.getFinalPrice());
        return cartOfferDBEntry;
    }
}
