/*
 * Domain snapshot of the cart that the repository hands to callers: current and removed offers,
 * promo code state, old and current totals and an accumulated error message. The repository builds
 * it through a converter, appends server error lines to its error message, and stores its total
 * and offer count locally.
 */
package com.ib.xmlshop.rework.feature.cart.domain.model;

import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;

import java.util.Collections;
import java.util.List;

public class CartState {

    /**
     * The defaults are immutable empty lists, so a default state reports zero offers, and adding
     * to these lists throws UnsupportedOperationException.
     */
    private List<CartOffer> offers = Collections.emptyList();
    private List<CartOffer> removedOffers = Collections.emptyList();
    /**
     * A default state starts with a promo code state built from two nulls and false.
     */
    private PromoCodeState promoCodeState = new PromoCodeState(null, null, false);
    private double oldTotalSum;
    private double totalSum;
    private String errorMessage;

    public CartState(){}

    public CartState(List<CartOffer> offers, List<CartOffer> removedOffers, double oldTotalSum, Double price, String errorMessage) {
        this.offers = offers;
        this.removedOffers = removedOffers;
        this.oldTotalSum = oldTotalSum;
        // A null price becomes a total of 0, so the indicator and the stored state get 0 instead
        // of a null.
        if (price == null) totalSum = 0;
        else totalSum = price;
        this.errorMessage = errorMessage;
    }

    public PromoCodeState getPromoCodeState() {
        return promoCodeState;
    }

    public void setPromoCodeState(PromoCodeState promoCodeState) {
        this.promoCodeState = promoCodeState;
    }

    public List<CartOffer> getOffers() {
        return offers;
    }

    public void setOffers(List<CartOffer> offers) {
        this.offers = offers;
    }

    public double getOldTotalSum() {
        return oldTotalSum;
    }

    public void setOldTotalSum(Double oldTotalSum) {
        this.oldTotalSum = oldTotalSum;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(double totalSum) {
        this.totalSum = totalSum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<CartOffer> getRemovedOffers() {
        return removedOffers;
    }

    public void setRemovedOffers(List<CartOffer> removedOffers) {
        this.removedOffers = removedOffers;
    }

}
