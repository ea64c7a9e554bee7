/*
 * Holds offer options as a Skus object, created up front so it starts non-null.
 */
package com.ib.xmlshop.data.json;

public class AdvanvedOfferOptions {
    public Skus options =new Skus();
}
