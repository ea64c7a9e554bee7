package com.ib.xmlshop.data.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One delivery time interval. timeFrom and timeTo are "HH:mm"; date ("dd.MM.yyyy") is only set
 * on the nearest interval returned by the delivery range API.
 */
public class DeliveryTimeOption {

    @SerializedName("timeFrom")
    @Expose
    private String timeFrom;

    @SerializedName("timeTo")
    @Expose
    private String timeTo;

    @SerializedName("date")
    @Expose
    private String date;

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getDate() {
        return date;
    }
}
