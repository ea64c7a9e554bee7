/*
 * Gson mapping of the cart part of a server cart response: the promo code result, the offer list,
 * the current and full price, a cart message and the user id that the server assigns.
 */
package com.ib.xmlshop.rework.feature.cart.data.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartDescriptionBean {

    /**
     * This is a primitive, so an absent key reads as false.
     */
    @SerializedName("bonusCodeSuccess")
    private boolean promoSuccess;

    @SerializedName("offers")
    private List<CartOfferBean> offers;

    /**
     * Boxed, so a missing price stays null; CartState turns a null price into a total of 0.
     */
    @SerializedName("price")
    private Double price;

    @SerializedName("full_Price")
    private Double fullPrice;

    @SerializedName("cart_message")
    private String cartMessage;

    /**
     * The cart repository reads this after each response and saves it to preferences when it is
     * non-empty, so later requests carry it.
     */
    @SerializedName("FuserId")
    private String userId;

    public boolean isPromoSuccess() {
        return promoSuccess;
    }

    public void setPromoSuccess(boolean promoSuccess) {
        this.promoSuccess = promoSuccess;
    }

    public List<CartOfferBean> getOffers() {
        return offers;
    }

    public void setOffers(List<CartOfferBean> offers) {
        this.offers = offers;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(Double fullPrice) {
        this.fullPrice = fullPrice;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCartMessage() {
        return cartMessage;
    }

    public void setCartMessage(String cartMessage) {
        this.cartMessage = cartMessage;
    }
}
