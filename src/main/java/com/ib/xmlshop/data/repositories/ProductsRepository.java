/*
 * Builds a LocalOfferObject from the row the cursor currently points at, reading each column by
 * name and converting the integer flag columns to booleans.
 */
package com.ib.xmlshop.data.repositories;

import android.database.Cursor;

import com.ib.xmlshop.data.model.LocalOfferObject;

public class ProductsRepository {
    /**
     * Reads only the current row and never moves the cursor, so the caller must position it first
     * and iterate for multiple rows.
     */
    private static LocalOfferObject parseCursor(Cursor cursor) {
        LocalOfferObject productObject = new LocalOfferObject();
        productObject.setOfferId(cursor.getString(cursor.getColumnIndex("offerId")));
        productObject.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        productObject.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        // Unlike price, which is read as a double, oldprice is read and stored as a string.
        productObject.setOldprice(cursor.getString(cursor.getColumnIndex("oldprice")));
        productObject.setCurrencyId(cursor.getString(cursor.getColumnIndex("currencyId")));
        productObject.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
        productObject.setPictureUrl(cursor.getString(cursor.getColumnIndex("pictureUrl")));
        productObject.setName(cursor.getString(cursor.getColumnIndex("name")));
        productObject.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        productObject.setSalesNotes(cursor.getString(cursor.getColumnIndex("salesNotes")));
        productObject.setMinQuantity(cursor.getInt(cursor.getColumnIndex("minQuantity")));

        // These three flags are stored as integers, and any value above zero becomes true, so 0
        // and negative values both mean false.
        productObject.setViewed(cursor.getInt(cursor.getColumnIndex("isViewed")) > 0);
        productObject.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) > 0);
        productObject.setInCart(cursor.getInt(cursor.getColumnIndex("inCart")) > 0);
        return productObject;
    }

}
