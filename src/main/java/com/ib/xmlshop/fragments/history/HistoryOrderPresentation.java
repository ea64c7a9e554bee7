/*
 * Plain holder of the display strings for one history order; every field is public and stays null
 * until a caller fills it.
 */
package com.ib.xmlshop.fragments.history;

public class HistoryOrderPresentation {

    public String title;
    public String date;
    public String orderNumber;
    public String email;
    public String deliveryType;
    public String phone;
    public String delivery;
    public String deliveryAddress;
    public String trackNumber;
    public String remaining;
    public String summary;
    public String total;
    public String status;
    public String sumPaid;

    public HistoryOrderPresentation() {

    }
}
