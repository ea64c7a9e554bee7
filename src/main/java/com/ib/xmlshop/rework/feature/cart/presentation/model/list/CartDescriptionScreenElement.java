/*
 * Immutable summary row holding promo code visibility, its text and applied state, plus
 * preformatted price, discount and total strings. Equality is value-based over all six fields, so
 * two rows built from identical values compare equal even though they are separate objects. The
 * converter puts this row after the offers, and only when the cart has any.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.model.list;

import java.util.Objects;

public class CartDescriptionScreenElement implements CartScreenElement {

    private final boolean promoCodeVisible;
    private final String promoCodeText;
    private final boolean promoCodeActive;
    private final String price;
    /**
     * Null when the old total does not exceed the current total; equals and hashCode handle this
     * null through Objects.
     */
    private final String discount;
    private final String total;

    public CartDescriptionScreenElement(boolean promoCodeVisible, String promoCodeText, boolean promoCodeActive, String price, String discount, String total) {
        this.promoCodeVisible = promoCodeVisible;
        this.promoCodeText = promoCodeText;
        this.promoCodeActive = promoCodeActive;
        this.price = price;
        this.discount = discount;
        this.total = total;
    }

    public boolean isPromoCodeVisible() {
        return promoCodeVisible;
    }

    public String getPromoCodeText() {
        return promoCodeText;
    }

    public boolean isPromoCodeActive() {
        return promoCodeActive;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal() {
        return total;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CartDescriptionScreenElement that = (CartDescriptionScreenElement) o;
        // Booleans are compared with == and strings with Objects.equals, so two null strings count
        // as equal without throwing.
        return promoCodeVisible == that.promoCodeVisible &&
                promoCodeActive == that.promoCodeActive &&
                Objects.equals(promoCodeText, that.promoCodeText) &&
                Objects.equals(price, that.price) &&
                Objects.equals(discount, that.discount) &&
                Objects.equals(total, that.total);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal rows always get equal hash
        // codes.
        return Objects.hash(promoCodeVisible, promoCodeText, promoCodeActive, price, discount, total);
    }
}
