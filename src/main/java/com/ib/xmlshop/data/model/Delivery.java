/*
 * Holds one delivery method, built either from a DeliveryJSON record or from a delivery table row
 * through Delivery$Adapter. Only GUID, id, the string fields from deliveryName to deliveryOptions
 * and needsAddress have table columns. The description, store flag, time slots and blocked dates
 * live only in memory. Options arrive from JSON as deliveryOptionsJson, and convertOptions has to
 * run before a save for them to reach the deliveryOptions text column.
 */
package com.ib.xmlshop.data.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ib.xmlshop.data.json.DeliveryJSON;
import com.ib.xmlshop.data.json.DeliveryOption;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Delivery extends BaseModel {
    /**
     * Table key assigned by SQLite on insert; it is null on a model that has been neither saved
     * nor loaded.
     */
    @SuppressWarnings("unused")
    Long GUID;

    Long id;

    String deliveryName;

    String deliveryPrice;

    String deliveryFree;

    String deliverySale;

    String deliveryDistancePrice;

    String deliveryDistanceMax;

    String deliveryDiscount;

    /**
     * The Gson name "ignore" frees the JSON key deliveryOptions for deliveryOptionsJson below, so
     * this text is filled by convertOptions rather than by parsing.
     */
    @SerializedName(value = "ignore")
    String deliveryOptions;

    String deliveryDescription;

    boolean hasStore = false;

    @SerializedName(value = "needsAddress")
    boolean needsAddress = false;

    @SerializedName(value = "deliveryOptions")
    List<DeliveryOption> deliveryOptionsJson;

    private List<DeliveryTimeAdvanced> deliveryTimesList;

    public DeliveryTime deliveryTimes;

    private List<String> blockedDates = new ArrayList<>();

    @SuppressWarnings("unused")
    public Delivery() {
    }

    /**
     * The price becomes its Double text, so a price of 250 is stored as "250.0". deliveryFree and
     * deliverySale start as empty strings rather than null. The time-slot and blocked-date lists
     * are taken by reference, so later changes through either object show in both.
     */
    public Delivery(DeliveryJSON delivery) {
        this.id = delivery.ID;
        this.deliveryName = delivery.NAME;
        this.deliveryPrice = Double.toString(delivery.PRICE);
        this.deliveryDescription = delivery.DESCRIPTION;
        this.deliveryFree = "";
        this.deliverySale = "";
        this.hasStore = delivery.HAS_STORE;
        this.deliveryTimesList = delivery.DELIVERY_TIMES;

        this.needsAddress = delivery.needsAddress;

        this.blockedDates = delivery.blockDeliveryDate;

        // The pattern is day.month.four-digit year. Parsed dates are added to the same
        // DeliveryTimeAdvanced objects the DeliveryJSON holds. A string that fails to parse is
        // skipped after its stack trace prints, so dateNotAvailableDate can end up shorter than
        // dateNotAvailable.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        //конвертируем строки дат в даты для сравнения
        if(this.deliveryTimesList != null) {
            for (DeliveryTimeAdvanced deliveryTime : this.deliveryTimesList) {
                for(String date : deliveryTime.dateNotAvailable) {
                    try {
                        Date dateNotAvailable = sdf.parse(date);
                        deliveryTime.dateNotAvailableDate.add(dateNotAvailable);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public void setDeliveryTimesList(List<DeliveryTimeAdvanced> deliveryTimesList) {
        this.deliveryTimesList = deliveryTimesList;
    }

    public List<DeliveryTimeAdvanced> getDeliveryTimesList() {
        return deliveryTimesList;
    }

    public Long getId() {
        return id;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getDeliveryFree() {
        return deliveryFree;
    }

    public String getDeliverySale() {
        return deliverySale;
    }

    public String getDeliveryDistancePrice() {
        return deliveryDistancePrice;
    }

    public String getDeliveryDistanceMax() {
        return deliveryDistanceMax;
    }

    public String getDeliveryDiscount() {
        return deliveryDiscount;
    }

    public String getDeliveryOptions() {
        return deliveryOptions;
    }

    /**
     * Описание доставки
     */
    public String getDeliveryDescription() {
        return deliveryDescription;
    }

    public List<String> getBlockedDates() {
        return blockedDates;
    }

    public void setBlockedDates(List<String> blockedDates) {
        this.blockedDates = blockedDates;
    }

    public boolean isHasStore() {
        return hasStore;
    }

    public boolean needsAddress() {
        return needsAddress;
    }

    /**
     * Gson writes the list as JSON text; a null list becomes the text "null".
     */
    public void convertOptions(Gson gson) {
        this.deliveryOptions = gson.toJson(this.deliveryOptionsJson);
    }

    /**
     * Produces the name alone, or the name followed by " - ", the price and the ruble suffix when
     * the price is non-empty: name Courier with price "250.0" gives "Courier - 250.0 руб.". A null
     * name appends the text "null".
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append(deliveryName);

        if(!TextUtils.isEmpty(deliveryPrice)) {
            out.append(" - ");
            out.append(deliveryPrice);
            out.append(" руб.");
        }

        return out.toString();
    }

}
