/*
 * Converts a whole cart response into a CartState. Each offer bean goes through CartOfferConverter
 * and is sorted into an available or an unavailable list, both keeping response order. The cart's
 * price totals are copied. A PromoCodeState built from the cart message and promo flag is attached
 * after construction.
 */
package com.ib.xmlshop.rework.feature.cart.data.converter;

import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartResponse;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;

import java.util.ArrayList;
import java.util.List;

public class CartStateConverter {

    private final CartOfferConverter cartOfferConverter;

    public CartStateConverter(CartOfferConverter cartOfferConverter) {
        this.cartOfferConverter = cartOfferConverter;
    }

    public CartState convert(CartResponse cartResponse) {
        List<CartOffer> notAvailableOffers = new ArrayList<>();
        List<CartOffer> availableOffers = new ArrayList<>();

        for (CartOfferBean cartOfferBean : cartResponse.getCart()
                                                       .getOffers()) {
            CartOffer cartOffer = cartOfferConverter.convertOffer(cartOfferBean);
            if (cartOffer.isAvailable()) {
                availableOffers.add(cartOffer);
            } else {
                notAvailableOffers.add(cartOffer);
            }
        }
        // The totals are boxed Doubles, so either one may be null here.
        Double totalPrice = cartResponse.getCart()
                                        .getPrice();
        Double fullPrice = cartResponse.getCart()
                                       .getFullPrice();
        // A missing full price falls back to the total. For example, a price of 500 with no full
        // price gives 500 for both.
        if (fullPrice == null) {
            fullPrice = totalPrice;
        }
        CartState cartState = new CartState(availableOffers, notAvailableOffers, fullPrice, totalPrice, null);

        // The promo state carries the cart message and the isPromoSuccess flag, and its first
        // argument is null.
        PromoCodeState promoCodeState = new PromoCodeState(null, cartResponse.getCart()
                                                                             .getCartMessage(), cartResponse.getCart()
                                                                                                            .isPromoSuccess());

        cartState.setPromoCodeState(promoCodeState);
        return cartState;
    }
}
