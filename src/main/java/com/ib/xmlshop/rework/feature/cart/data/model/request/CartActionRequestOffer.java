package com.ib.xmlshop.rework.feature.cart.data.model.request;

/**
 * The "offer" object of a cart action request: {"action": .., "id": .., "quantity": ..}.
 * The quantity goes out as text, already formatted.
 */
public class CartActionRequestOffer {

    private String action;
    private String id;
    private String quantity;

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
