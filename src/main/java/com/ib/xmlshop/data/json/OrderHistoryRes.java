/*
 * Describes one past order: status, delivery, dates, amounts, tracking number, address and its
 * item list. Most accessors return fields as stored. Two do more: getOrderStatus replaces the
 * status with a fixed cancellation message when CANCELED is "Y" or "y", and getDeliveryID parses
 * the stored string into an int, logging the error and returning 0 if parsing fails. STATUS_COLOR
 * provides a display color string, white by default.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

import timber.log.Timber;

public class OrderHistoryRes {

    String ID;
    String ORDER_STATUS;
    String DELIVERY_ID;
    String DATE_INSERT;
    String TRACKING_NUMBER;
    double PRICE_DELIVERY;
    double SUM_PAID = 0;
    double FINAL_AMOUNT = 0;
    double PRICE;
    String USER_DESCRIPTION;
    String DELIVERY_ADDRESS;
    List<OrderProductRes> ORDER_ITEMS;
    /**
     * Defaults to "N", so an order reads as not cancelled unless this is changed.
     */
    String CANCELED = "N";
    String STATUS_COLOR = "#ffffff";

    public void setID(String iD) {
        ID = iD;
    }
    public String getID() {
        return ID;
    }
    public void setOrderStatus(String orderStatus) {
        ORDER_STATUS = orderStatus;
    }
    public String getOrderStatus() {
        // Checked without regard to case; e.g. CANCELED "y" returns the fixed Russian text meaning
        // the order is cancelled, instead of ORDER_STATUS.
        if (CANCELED.toLowerCase().equals("y")){
            return "Заказ отменен";
        }else {
            return ORDER_STATUS;
        }
    }
    public void setDeliveryID(String deliveryID) {
        DELIVERY_ID = deliveryID;
    }
    public int getDeliveryID() {
        // A null, empty or non-numeric DELIVERY_ID makes parseInt throw; the exception is logged
        // through Timber and 0 is returned, e.g. "12" gives 12 and "abc" gives 0.
        try{
            return Integer.parseInt(DELIVERY_ID);
        }catch (Exception e){
            Timber.e(e);
            return 0;
        }
    }
    public void setDateInsert(String dateInsert) {
        DATE_INSERT = dateInsert;
    }
    public String getDateInsert() {
        return DATE_INSERT;
    }

    public void setPriceDelivery(double priceDelivery) {
        PRICE_DELIVERY = priceDelivery;
    }
    public double getPriceDelivery() {
        return PRICE_DELIVERY;
    }

    public void setPrice(double price) {
        PRICE = price;
    }
    public double getPrice() {
        return PRICE;
    }
    public void setUserDescription(String uDescription) {
        USER_DESCRIPTION = uDescription;
    }
    public String getUserDescription() {
        return USER_DESCRIPTION;
    }

    public void setDeliveryAddress(String dAddress) {
        DELIVERY_ADDRESS = dAddress;
    }
    public String getDeliveryAddress() {
        return DELIVERY_ADDRESS;
    }

    public void setOrderItems(List<OrderProductRes> orderItems) {
        ORDER_ITEMS = orderItems;
    }
    public List<OrderProductRes> getOrderItems() {
        return ORDER_ITEMS;
    }

    public String getTrackingNumber() {
        return TRACKING_NUMBER;
    }

    public void setTrackingNumber(String tNumber) {
        TRACKING_NUMBER = tNumber;
    }

    public double getSUM_PAID() {
        return SUM_PAID;
    }

    public void setSUM_PAID(double SUM_PAID) {
        this.SUM_PAID = SUM_PAID;
    }

    public double getFINAL_AMOUNT() {
        return FINAL_AMOUNT;
    }

    public void setFINAL_AMOUNT(double FINAL_AMOUNT) {
        this.FINAL_AMOUNT = FINAL_AMOUNT;
    }

    /**
     * Prints the raw ORDER_STATUS, so cancellation is not shown, and leaves out SUM_PAID,
     * FINAL_AMOUNT, CANCELED and STATUS_COLOR.
     */
    @Override
    public String toString() {
        return "OrderHistoryRes{" +
                "ID=" + ID +
                ", ORDER_STATUS=" + ORDER_STATUS +
                ", DELIVERY_ID='" + DELIVERY_ID + '\'' +
                ", DATE_INSERT='" + DATE_INSERT + '\'' +
                ", PRICE_DELIVERY='" + PRICE_DELIVERY + '\'' +
                ", PRICE='" + PRICE + '\'' +
                ", USER_DESCRIPTION='" + USER_DESCRIPTION + '\'' +
                ", DELIVERY_ADDRESS='" + DELIVERY_ADDRESS + '\'' +
                ", ORDER_ITEMS='" + ORDER_ITEMS  +
                ",TRACKING_NUMBER"+ TRACKING_NUMBER+
                '\'' +
                '}';
    }

    /**
     * Returns STATUS_COLOR as stored, "#ffffff" unless it has been changed; this class has no
     * setter for it.
     */
    public String getColor() {
        return STATUS_COLOR;
    }
}
