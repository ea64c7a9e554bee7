/*
 * One SKU parameter read from the JSON keys fName, xmlId, fValue, fId, fSort and fImage; id and
 * sort are kept as strings, not numbers.
 */
package com.ib.xmlshop.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//Один из параметров ТП
public class SkuFeature implements Serializable {

    @SerializedName("fName")
    public String name;

    @SerializedName("xmlId")
    public String xmlId;

    @SerializedName("fValue")
    public String value;

    @SerializedName("fId")
    public String id;

    @SerializedName("fSort")
    public String sort;

    @SerializedName("fImage")
    public String image;
}
