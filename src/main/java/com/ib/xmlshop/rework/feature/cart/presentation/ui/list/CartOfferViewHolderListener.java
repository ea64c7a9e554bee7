/*
 * Callbacks a cart row raises for user actions: opening an offer, deleting it, changing or picking
 * its count, and toggling a promo code.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.list;

import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;

public interface CartOfferViewHolderListener {

    void goOffer(CartOffer offerModel);

    void delete(CartOffer offerModel);

    void decreaseCount(CartOffer offerModel);

    void addToCart(CartOffer offerModel);

    void pickQuantity(CartOffer offerModel);

    void togglePromo(String promoCode);
}
