/*
 * One search hit; prices are boxed Doubles, so they may be null.
 */
package com.ib.xmlshop.data.json;

public class SearchResult {
    public String PRODUCT_ID;
    public String NAME;
    public Double PRICE;
    public Double OLD_PRICE;
    public String IMAGE;
    public String CATEGORY_ID;
}
