/*
 * Describes one payment method, stored locally through DBFlow and filled from JSON through Gson.
 * It has two ids: id is the local database key, mapped from a JSON key named "ignore", while
 * paymentId carries the JSON "id". getId and setId work on paymentId, not on the database key.
 */
package com.ib.xmlshop.data.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Payment extends BaseModel {

    @SerializedName("ignore")
    Long id;
    @SerializedName("id")
    String paymentId;
    String paymentName;
    String paymentOnline;
    String paymentFree;
    String description;

    public String getId() {
        return paymentId;
    }

    public void setId(String id) {
        this.paymentId = id;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentOnline() {
        return paymentOnline;
    }

    public void setPaymentOnline(String paymentOnline) {
        this.paymentOnline = paymentOnline;
    }

    public String getPaymentFree() {
        return paymentFree;
    }

    public void setPaymentFree(String paymentFree) {
        this.paymentFree = paymentFree;
    }

    public boolean isOnlinePayment(){
        // Calling equals on the literal means a null paymentOnline gives false instead of
        // throwing. Any text other than exactly "checked" also gives false.
        return "checked".equals(paymentOnline);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "Payment{" +
                "localId=" + id +
                ", paymentName='" + paymentName + '\'' +
                ", paymentOnline='" + paymentOnline + '\'' +
                ", paymentFree='" + paymentFree + '\'' +
                '}';
    }
}
