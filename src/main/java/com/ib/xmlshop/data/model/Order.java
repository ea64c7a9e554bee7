/*
 * Holds the values of one order submission: the caller fills fields through the setters in any
 * order, then the object is turned into JSON with each field name as its key. No setter checks or
 * converts its input, so every value goes into the JSON as given.
 */
package com.ib.xmlshop.data.model;

import java.util.List;

/**
 * The order sent to the order endpoint as JSON (Gson uses the field names). Custom fields are
 * merged into the same JSON object by the caller.
 */
public class Order {
    /**
     * Renaming any of these fields changes its JSON key, because the key comes from the field
     * name.
     */
    String orderNumber;
    String deliveryId;
    String paymentId;
    String adminEmail;
    String shopName;
    String shopPhone;
    String cityId;
    String delivery;
    /**
     * Prices and bonus amounts are kept as text, so they go into the JSON as strings, not numbers.
     */
    String deliveryPrice;
    String pickupPointId;
    String pickupPointAddress;
    String payment;
    String deliveryDate;
    String deliveryTime;
    String deliveryMetro;
    String deliveryDistance;
    String nearestMetro;
    /**
     * This field is a primitive, so it defaults to false and is always written. The String fields
     * stay null until set, and Gson leaves nulls out by default.
     */
    boolean subscribeMailDelivery;
    String payBonuses;
    String getBonuses;
    String bonusCode;
    /**
     * Cart lines; only set when the cart API is off.
     */
    List<CartOfferObj> offerList;

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setPickupPointId(String pickupPointId) {
        this.pickupPointId = pickupPointId;
    }

    public void setPickupPointAddress(String pickupPointAddress) {
        this.pickupPointAddress = pickupPointAddress;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryMetro(String deliveryMetro) {
        this.deliveryMetro = deliveryMetro;
    }

    public void setDeliveryDistance(String deliveryDistance) {
        this.deliveryDistance = deliveryDistance;
    }

    public void setNearestMetro(String nearestMetro) {
        this.nearestMetro = nearestMetro;
    }

    public void setSubscribeMailDelivery(boolean subscribeMailDelivery) {
        this.subscribeMailDelivery = subscribeMailDelivery;
    }

    public void setPayBonuses(String payBonuses) {
        this.payBonuses = payBonuses;
    }

    public void setGetBonuses(String getBonuses) {
        this.getBonuses = getBonuses;
    }

    public void setBonusCode(String bonusCode) {
        this.bonusCode = bonusCode;
    }

    /**
     * Keeps the given list itself, not a copy, so changes made to it before serialization show in
     * the JSON.
     */
    public void setOfferList(List<CartOfferObj> offerList) {
        this.offerList = offerList;
    }
}
