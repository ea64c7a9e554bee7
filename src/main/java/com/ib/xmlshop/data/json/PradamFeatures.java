/*
 * Turns the three product features read from JSON under Russian keys into a list of filter entries
 * for an offer. The list holds type, normalised gender and season, plus the offer's vendor when it
 * has one, so it has three or four entries in that order.
 */
package com.ib.xmlshop.data.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ib.xmlshop.data.model.Offer;

import java.util.ArrayList;

public class PradamFeatures {
    /**
     * The "NULL" defaults stay in place when a key is absent from the JSON.
     */
    @SerializedName("Вид")
    public String type = "NULL";

    @SerializedName("Род")
    public String gender = "NULL";

    @SerializedName("Сезон")
    public ArrayList<String> season = new ArrayList<>();


    public FilterJSONList getParams(Offer offer){

        FilterJSONList outList = new FilterJSONList();

        FilterJSON f = new FilterJSON();
        f.values = new ArrayList<>();
        f.values.add(type);
        f.name = "Вид";
        outList.add(f);

        FilterJSON f1 = new FilterJSON();

        String genderString;

        // Only a leading lowercase "м" after lowercasing counts as male; anything else, the
        // default "NULL" included, becomes "Женский". For example, "Мужчинам" gives "Мужской" and
        // "NULL" gives "Женский".
        if (gender.toLowerCase().startsWith("м")) {
            genderString = "Мужской";
        }else {
            genderString = "Женский";
        }

        f1.values = new ArrayList<>();
        f1.values.add(genderString);
        f1.name = "Род";
        outList.add(f1);


        FilterJSON f2 = new FilterJSON();

        f2.values = new ArrayList<>();
        // An empty season list still adds an entry, just with no values.
        f2.values.addAll(season);
        f2.name = "Время года";
        outList.add(f2);


        // Skips the vendor entry when the vendor is null or empty.
        if (!TextUtils.isEmpty(offer.getVendor())) {
            FilterJSON f3 = new FilterJSON();
            f3.values = new ArrayList<>();
            f3.values.add(offer.getVendor());
            f3.name = "Производитель";

            outList.add(f3);
        }


        return outList;

    }
}
