package com.ib.xmlshop.rework.feature.cart.presentation.model.list;

import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;

import java.util.Objects;

/**
 * Cart list row for one offer.
 */
public class OfferScreenElement implements CartScreenElement {

    private final CartOffer offer;

    public OfferScreenElement(CartOffer offer) {
        this.offer = offer;
    }

    public CartOffer getOffer() {
        return offer;
    }

    /**
     * Equal when the offers are equal, so a row rebuilt from unchanged data is not rebound.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OfferScreenElement that = (OfferScreenElement) o;
        return Objects.equals(offer, that.offer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(offer);
    }
}
