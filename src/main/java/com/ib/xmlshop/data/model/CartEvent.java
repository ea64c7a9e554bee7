/*
 * Lists cart and favourites notifications, and each constant also carries a mutable offer, count,
 * message and option. Enum constants are single shared instances. Setting a field on one therefore
 * changes it for every holder of that constant, and the value stays until it is overwritten.
 */
package com.ib.xmlshop.data.model;

/**
 * События оповещения при добавлении товара в корзину
 */
public enum CartEvent {
    ADD_TO_CART,//добавлен в корзину
    REMOVE_FROM_CART,//удален из корзины
    COUNT_CHANGE,//изменено количество
    CANT_ADD,//не могу добавить
    ADD_FAV,
    REMOVE_FAV,
    MAKE_SELECTION,
    MESSAGE,
    ALREADY_IN_CART,
    NO_EVENT;
    private Offer offer;
    private double count;
    private String message;
    private OfferOption offerOption;

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OfferOption getOfferOption() {
        return offerOption;
    }

    public void setOfferOption(OfferOption offerOption) {
        this.offerOption = offerOption;
    }


}
