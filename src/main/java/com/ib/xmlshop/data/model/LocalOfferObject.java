/*
 * Holds one offer through setters alone. Its fields are package-private, so only code in this
 * package reads them directly. Each field keeps whatever was last set, and the three flags stay
 * false until a caller sets them.
 */
package com.ib.xmlshop.data.model;

/**
 * Plain value holder for one offer row read by ProductsRepository, with its viewed, favourite and
 * in-cart flags. Not a DBFlow model.
 */
public class LocalOfferObject {
    String offerId;
    String url;
    /**
     * Primitive, so an offer whose price was never set reads 0.0.
     */
    double price;
    String oldprice;
    String currencyId;
    long categoryId;
    String pictureUrl;
    String name;
    String description;
    String salesNotes;
    /**
     * A whole number here, so a fractional source value must be converted before it is set.
     */
    int minQuantity;
    /**
     * These three flags default to false, so an offer reads as not viewed, not favourite and not
     * in the cart unless told otherwise.
     */
    boolean viewed;
    boolean favorite;
    boolean inCart;

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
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

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }
}
