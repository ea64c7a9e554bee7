package com.ib.xmlshop.data.model;

import com.google.gson.Gson;

/**
 * One cart line of the legacy cart: an IdCart or CartGift row joined with its offer (see
 * CartRepository). It is not stored itself, but it is sent by Gson inside the order JSON.
 */
public class CartOfferObj {

    /**
     * The offer's localId.
     */
    long id;

    String offerId;

    String url;

    Double price;

    String oldprice;

    /**
     * Unit price for the current count.
     */
    Double cartPrice;

    /**
     * Unit price before quantity price options are applied.
     */
    Double baseCartPrice;

    String currencyId;

    long categoryId;

    String pictureUrl;

    String name;

    String description;

    String salesNotes;

    String size;

    /**
     * SelectedParameters as JSON.
     */
    String params;

    /**
     * params as readable text, see formatParameters().
     */
    String parameters;

    double count;

    double minQuantity;

    double stepQuantity;

    String priceOptions;

    public String measure;

    String optionId;

    int productTypeId;

    boolean gift;

    String giftMessage;

    public void setId(long id) {
        this.id = id;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public Double getCartPrice() {
        return cartPrice;
    }

    public void setCartPrice(Double cartPrice) {
        this.cartPrice = cartPrice;
    }

    public Double getBaseCartPrice() {
        return baseCartPrice;
    }

    public void setBaseCartPrice(Double baseCartPrice) {
        this.baseCartPrice = baseCartPrice;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSalesNotes(String salesNotes) {
        this.salesNotes = salesNotes;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(double minQuantity) {
        this.minQuantity = minQuantity;
    }

    public double getStepQuantity() {
        return stepQuantity;
    }

    public void setStepQuantity(double stepQuantity) {
        this.stepQuantity = stepQuantity;
    }

    public String getPriceOptions() {
        return priceOptions;
    }

    public void setPriceOptions(String priceOptions) {
        this.priceOptions = priceOptions;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    /**
     * The selected options and additions of params on one line, e.g. "Цвет: красный, Размер: L".
     * Empty when params is missing or is not SelectedParameters JSON.
     */
    public String formatParameters() {
        if (params == null || params.isEmpty()) return "";
        try {
            SelectedParameters selectedParameters = new Gson().fromJson(params, SelectedParameters.class);
            if (selectedParameters == null
                    || selectedParameters.getSelectedOptionsMap() == null
                    || selectedParameters.getSelectedAdditionals() == null) {
                return "";
            }
            return selectedParameters.toRequestOfferView();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name followed by the formatted parameters in brackets, or the bare name when there are
     * none.
     */
    public String getNameWithParams() {
        String formatted = parameters != null ? parameters : formatParameters();
        if (formatted.isEmpty()) return name;
        return name + " (" + formatted + ")";
    }
}
