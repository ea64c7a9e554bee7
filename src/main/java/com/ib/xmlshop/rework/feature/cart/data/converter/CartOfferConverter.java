/*
 * Turns one cart response bean into a domain CartOffer, copying the descriptive fields and
 * deriving its price, availability and quantity limits.
 */
package com.ib.xmlshop.rework.feature.cart.data.converter;

import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;

public class CartOfferConverter {

    public CartOffer convertOffer(CartOfferBean cartOfferBean) {
        CartOffer cartOffer = new CartOffer();
        cartOffer.setId(cartOfferBean.getId());
        cartOffer.setSku(cartOfferBean.getSku());
        cartOffer.setPrice(cartOfferBean.getFinalPrice());
        // Old price is kept only for a real discount. Full 120 with final 100 sets it, while equal
        // prices leave it unset.
        if (cartOfferBean.getFullPrice() > cartOfferBean.getFinalPrice()) {
            cartOffer.setOldPrice(cartOfferBean.getFullPrice());
        }
        cartOffer.setName(cartOfferBean.getName());
        cartOffer.setImage(cartOfferBean.getImage());
        cartOffer.setStep(cartOfferBean.getStepQuantity());
        // Only the exact string "Y" marks the offer available, so null, "y" or "N" all give false.
        cartOffer.setAvailable("Y".equals(cartOfferBean.getAvailable()));
        cartOffer.setCount(cartOfferBean.getQuantity());
        cartOffer.setMessage(cartOfferBean.getMessage());
        cartOffer.setSkuDescription(cartOfferBean.getSkuDescription());
        // The upper limit is the smaller of stock and the per-order cap, so stock 5 and cap 10
        // give 5. The step quantity also serves as the minimum.
        cartOffer.setMaxAvailable(Math.min(cartOfferBean.getCatalogQuantity(), cartOfferBean.getMaxQuantity()));
        cartOffer.setMinAvailable(cartOfferBean.getStepQuantity());
        return cartOffer;
    }
}
