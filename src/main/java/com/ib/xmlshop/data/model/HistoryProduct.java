/*
 * Plain value object for one product line, not a DBFlow model. The constructor sets every field
 * except productId, and the getters expose the values, with fallbacks for sku and
 * selectedParameters.
 */
package com.ib.xmlshop.data.model;

import java.util.HashMap;

public class HistoryProduct {

    String offerId;
    String productId;

    String title;
    String titleWithParams;

    String sku;

    double count;
    double amount;

    SelectedParameters selectedParameters;

    public HistoryProduct(String offerId, String title, String titleWithParams, String sku, double count, double amount, SelectedParameters selectedParameters) {
        this.offerId = offerId;
        this.title = title;
        this.titleWithParams = titleWithParams;
        this.sku = sku;
        this.count = count;
        this.amount = amount;
        this.selectedParameters = selectedParameters;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleWithParams() {
        return titleWithParams;
    }

    public double getCount() {
        return count;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Falls back to offerId when no sku was given. toString still prints the raw sku field.
     */
    public String getSku() {
        return sku == null ? offerId : sku;
    }

    /**
     * Creates an empty SelectedParameters on the first call when none was passed in, so callers
     * never get null. Later calls return that same instance.
     */
    public SelectedParameters getSelectedParameters() {
        if (selectedParameters == null) {
            selectedParameters = new SelectedParameters(new HashMap<>(), null);
        }

        return selectedParameters;
    }

    @Override
    public String toString() {
        return "HistoryProduct{" +
                "offerId='" + offerId + '\'' +
                ", productId='" + productId + '\'' +
                ", title='" + title + '\'' +
                ", titleWithParams='" + titleWithParams + '\'' +
                ", sku='" + sku + '\'' +
                ", count=" + count +
                ", amount=" + amount +
                ", selectedParameters=" + selectedParameters +
                '}';
    }
}
