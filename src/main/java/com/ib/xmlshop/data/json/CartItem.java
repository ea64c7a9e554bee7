/*
 * One cart line, with id, price and quantity all held as strings.
 */
package com.ib.xmlshop.data.json;

public class CartItem {
    public String id;
    public String price;
    public String quantity;
}
