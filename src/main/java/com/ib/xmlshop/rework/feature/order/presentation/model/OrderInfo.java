/*
 * Mutable holder for an order's offers and total price that Android can pass between components
 * through a Parcel. writeToParcel and the Parcel constructor must stay in step, writing and
 * reading the typed offer list first and the price second. CREATOR rebuilds instances from that
 * layout.
 */
package com.ib.xmlshop.rework.feature.order.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderInfo implements Parcelable {
    private ArrayList<OrderOffer> offers;
    private double totalPrice;

    public OrderInfo(ArrayList<OrderOffer> offers, double totalPrice) {
        this.offers = offers;
        this.totalPrice = totalPrice;
    }

    public ArrayList<OrderOffer> getOffers() {
        return offers;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setOffers(ArrayList<OrderOffer> offers) {
        this.offers = offers;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; swapping the two reads would
     * misread the bytes. A null offers list written by writeTypedList comes back as null.
     */
    protected OrderInfo(Parcel in) {
        offers = in.createTypedArrayList(OrderOffer.CREATOR);
        totalPrice = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(offers);
        dest.writeDouble(totalPrice);
    }

    @Override
    public int describeContents() {
        // Zero reports that no file descriptors are among the parcelled contents.
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

}
