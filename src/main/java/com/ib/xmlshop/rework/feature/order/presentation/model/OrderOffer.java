/*
 * Moves an order line across a Parcel: writeToParcel writes id, sku and name as strings, then
 * count and price as doubles, and CREATOR rebuilds the object through the protected constructor,
 * which reads them back in that sequence.
 */
package com.ib.xmlshop.rework.feature.order.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart line handed from the cart screen to the order screen inside OrderInfo.
 */
public class OrderOffer implements Parcelable {
    private String id;
    private String sku;
    private String name;
    private double count;
    private double price;

    /**
     * Leaves the strings null and the doubles at 0 until the setters fill them; null strings
     * survive the Parcel round trip, as writeString accepts null.
     */
    public OrderOffer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected OrderOffer(Parcel in) {
        id = in.readString();
        sku = in.readString();
        name = in.readString();
        count = in.readDouble();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same position in the Parcel constructor,
        // otherwise later reads pick up another field's bytes.
        dest.writeString(id);
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeDouble(count);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name.
     */
    public static final Creator<OrderOffer> CREATOR = new Creator<OrderOffer>() {
        @Override
        public OrderOffer createFromParcel(Parcel in) {
            return new OrderOffer(in);
        }

        @Override
        public OrderOffer[] newArray(int size) {
            return new OrderOffer[size];
        }
    };
}
