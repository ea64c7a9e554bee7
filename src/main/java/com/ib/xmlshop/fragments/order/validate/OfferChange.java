/*
 * Mutable record of one offer's old and new price and count, plus its identifiers, shown by
 * ValidateOfferAdapter; avail starts true.
 */
package com.ib.xmlshop.fragments.order.validate;

import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferKey;

public class OfferChange {
    public double oldPrice;
    public double newPrice;
    public double oldCount;
    public double newCount;
    public String sku;
    public Offer offer;
    public IdCart idCart;
    public OfferKey key;
    public String offerId;
    public boolean avail = true;
}
