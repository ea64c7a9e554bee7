/*
 * Callback contract for offer events: a selection carrying an extra value of type T, favourite
 * changes, and cart additions, duplicates, removals, rejections and quantity changes.
 */
package com.ib.xmlshop.fragments.offers;

import com.ib.xmlshop.data.model.Offer;

public interface SelectionListener<T> {
	void makeSelection(Offer offer, T extra);
	void offerAddedToFavourites();
	void offerRemovedFromFavourites();
	void offerAddedToCart(Offer offerToAdd, double offerCountToAdd);
	void offerAlreadyInCart(Offer offer, double value);
	void offerRemovedFromCart(Offer offerToRemove);
	void offerCantBeAdded(String message);
	void offerCountChanged(Offer offer, double value);
}
