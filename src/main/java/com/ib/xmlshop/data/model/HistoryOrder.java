/*
 * Maps a past order to a row of the HistoryOrder table, where each @Column field is a column of
 * the same name. Callers fill a new instance through the setters and save it with the BaseModel
 * methods, leaving id to the database. The accessors read and write fields directly; only
 * setDeliveryPrice converts its input. Text fields may stay null, while the int and double fields
 * fall back to Java's zero defaults.
 */
package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A past order, either saved locally when it is placed or copied from the orders history API.
 * productListJson holds the lines as a JSON list of HistoryProduct. Prices that were never set
 * stay 0.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class HistoryOrder extends BaseModel {

    /**
     * Autoincrement: stays 0 until the row is inserted, then holds the key the database assigned.
     */
    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    String orderNumber;

    @Column
    Date orderDate;

    @Column
    String status;

    @Column
    String trackNumber;

    /**
     * A primitive int, so an unset delivery reads as 0.
     */
    @Column
    int deliveryId;

    @Column
    String deliveryAddress;

    @Column
    String orderEmail;

    @Column
    String orderPhone;

    /**
     * The money fields are doubles, each rounded as binary floating point.
     */
    @Column
    double deliveryPrice;

    @Column
    double sumPaid;

    @Column
    double finalPrice;

    @Column
    double totalAmount;

    /**
     * JSON text that this class never parses; callers decode it after reading it with
     * getProductListJson.
     */
    @Column
    String productListJson;

    /**
     * Row background as a colour string such as "#FFEEDD", or null.
     */
    @Column
    public String color;

    /**
     * 0 for an order that has not been saved yet.
     */
    public long getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getOrderEmail() {
        return orderEmail;
    }

    public void setOrderEmail(String orderEmail) {
        this.orderEmail = orderEmail;
    }

    public String getOrderPhone() {
        return orderPhone;
    }

    public void setOrderPhone(String orderPhone) {
        this.orderPhone = orderPhone;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * Takes a boxed value because callers pass their nullable delivery price; null counts as 0.
     */
    public void setDeliveryPrice(Double deliveryPrice) {
        // The null check comes before unboxing, so no NullPointerException is thrown: null gives
        // 0.0, and 350.0 stays 350.0.
        this.deliveryPrice = deliveryPrice == null ? 0 : deliveryPrice;
    }

    public double getSumPaid() {
        return sumPaid;
    }

    public void setSumPaid(double sumPaid) {
        this.sumPaid = sumPaid;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getProductListJson() {
        return productListJson;
    }

    public void setProductListJson(String productListJson) {
        this.productListJson = productListJson;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
