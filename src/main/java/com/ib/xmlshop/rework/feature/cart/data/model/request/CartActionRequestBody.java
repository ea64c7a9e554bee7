/*
 * Request body that wraps the one offer action sent with each cart action call.
 */
package com.ib.xmlshop.rework.feature.cart.data.model.request;

public class CartActionRequestBody {

    private CartActionRequestOffer offer;

    public CartActionRequestOffer getOffer() {
        return offer;
    }

    public void setOffer(CartActionRequestOffer offer) {
        this.offer = offer;
    }
}
