/*
 * A serializable price entry holding prices, sort value and descriptive strings, all with
 * defaults.
 */
package com.ib.xmlshop.data.json;

import java.io.Serializable;

public class ArPriceValue implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;
    public double price=0d;
    public double oldPrice=0d;
    public String priceName="";
    public String priceKey="";
    public String currency="";
    public String isBase="";
    public String canBuy="";
    public double sort=0;
}
