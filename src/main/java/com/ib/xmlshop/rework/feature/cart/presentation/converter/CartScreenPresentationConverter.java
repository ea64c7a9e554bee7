/*
 * Turns a domain CartState into the flat list the cart screen renders. The list holds one
 * OfferScreenElement per offer, in the cart's order, followed by a single summary element when at
 * least one offer exists. Amounts are formatted with the currency passed to the constructor, and
 * the promo field's visibility follows promoEnabled.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.converter;

import com.ib.xmlshop.rework.core.presentation.utils.FormatUtils;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.presentation.model.CartScreenPresentation;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartDescriptionScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.OfferScreenElement;

import java.util.ArrayList;
import java.util.List;

public class CartScreenPresentationConverter {

    private final String currency;
    private final boolean promoEnabled;

    public CartScreenPresentationConverter(String currency, boolean promoEnabled) {
        this.currency = currency;
        this.promoEnabled = promoEnabled;
    }

    public CartScreenPresentation convert(CartState cart) {
        final List<CartOffer> offers = cart.getOffers();
        final ArrayList<CartScreenElement> screenElements = new ArrayList<>();

        for (CartOffer offer : offers) {
            screenElements.add(new OfferScreenElement(offer));
        }

        // Discount is the old total minus the current total. For example, old 1200 and current
        // 1000 give 200, shown as a minus sign followed by the formatted 200; a zero or negative
        // difference yields null, so no discount text is passed.
        double discount = cart.getOldTotalSum() - cart.getTotalSum();
        String discountString = discount > 0 ? "-" + FormatUtils.formatPriceWithCurrency(discount, currency) : null;

        // An empty cart gets no summary element, so an empty list is exactly the signal for "no
        // offers".
        if (!screenElements.isEmpty()) {
            screenElements.add(new CartDescriptionScreenElement(
                    promoEnabled,
                    cart.getPromoCodeState().getPromoText(),
                    cart.getPromoCodeState().isPromoApplied(),
                    FormatUtils.formatPriceWithCurrency(cart.getOldTotalSum(), currency),
                    discountString,
                    FormatUtils.formatPriceWithCurrency(cart.getTotalSum(), currency)
            ));
        }

        // The unconverted CartState travels with the elements so later screen logic can read it
        // without converting back.
        return new CartScreenPresentation(screenElements, cart);
    }
}
