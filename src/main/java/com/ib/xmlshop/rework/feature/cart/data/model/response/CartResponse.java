/*
 * Top-level Gson shape of a cart response: the cart description plus a list of per-action status
 * messages.
 */
package com.ib.xmlshop.rework.feature.cart.data.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartResponse {

    @SerializedName("cart")
    private CartDescriptionBean cart;

    /**
     * Null when the key is absent, so callers check for null before iterating; any status other
     * than "success" counts as a failure.
     */
    @SerializedName("action_message")
    private List<CartActionMessageBean> actionMessage;

    public List<CartActionMessageBean> getActionMessage() {
        return actionMessage;
    }

    public void setActionMessage(List<CartActionMessageBean> actionMessage) {
        this.actionMessage = actionMessage;
    }

    public CartDescriptionBean getCart() {
        return cart;
    }

    public void setCart(CartDescriptionBean cart) {
        this.cart = cart;
    }

}
