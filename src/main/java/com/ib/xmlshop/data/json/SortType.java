/*
 * Describes one sort choice that defaults to ordering by price, not reversed; the second
 * constructor replaces only title and type.
 */
package com.ib.xmlshop.data.json;

public class SortType {
    public boolean reversed = false;
    public String orderBy = "price";
    public String title="Сортировка";
    public String type="recommend";
    public SortType(){
    }
    public SortType(String title,String type){
        super();
        this.title = title;
        this.type = type;
    }
}
