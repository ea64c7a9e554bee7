/*
 * Builds the result of one cart action from the full cart response. It reports how many units of
 * the targeted offer are now in the cart, and either success or the first failure message from the
 * action messages.
 */
package com.ib.xmlshop.rework.feature.cart.data.converter;

import com.ib.xmlshop.rework.feature.cart.data.model.response.CartActionMessageBean;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartResponse;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;

import java.util.List;

public class CartOperationResultConverter {

    private static final String STATUS_SUCCESS = "success";

    public CartOperationResult convert(CartResponse cartResponse, String offerId, String sku) {
        CartOperationResult cartOperationResult = new CartOperationResult();
        List<CartOfferBean> offers = cartResponse.getCart()
                                                 .getOffers();
        // A null sku matches any sku with that offer id. If several beans match, the last quantity
        // wins, and if none match the count keeps its default.
        for (CartOfferBean offerBean : offers) {
            if (offerId.equals(offerBean.getId()) && (sku == null || sku.equals(offerBean.getSku()))) {
                cartOperationResult.setCount(offerBean.getQuantity());
            }
        }
        // A missing message list counts as failure. An empty list enters neither branch, so
        // success keeps its default.
        if (cartResponse.getActionMessage() != null) {
            for (CartActionMessageBean cartActionMessage : cartResponse.getActionMessage()) {
                // The first status that is not exactly "success" stops the loop with its message.
                // Each status must be non-null.
                if (!cartActionMessage.getStatus()
                                      .equals(STATUS_SUCCESS)) {
                    cartOperationResult.setSuccess(false);
                    cartOperationResult.setMessage(cartActionMessage.getMessage());
                    break;
                }
                cartOperationResult.setSuccess(true);
            }
        } else {
            cartOperationResult.setSuccess(false);
        }
        return cartOperationResult;
    }
}
