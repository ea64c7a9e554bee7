/*
 * Gson-mapped body of a repeat-order response, holding a list of action messages under
 * "action_message" and the resulting cart under "cart".
 */
package com.ib.xmlshop.rework.feature.order.data.model;

import com.google.gson.annotations.SerializedName;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartActionMessageBean;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartDescriptionBean;

import java.util.List;

public class CartRepeatOrderResponse {

    /**
     * The SerializedName strings must match the JSON keys; the Java field names can change freely.
     * A key absent from the JSON leaves its field null.
     */
    @SerializedName("action_message")
    private List<CartActionMessageBean> actionMessage;
    @SerializedName("cart")
    private CartDescriptionBean cart;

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
