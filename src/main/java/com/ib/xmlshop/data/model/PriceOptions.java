/*
 * Holds a product's list of price tiers and turns them either into a unit price for an ordered
 * amount or into text that lists every tier. calculatePrice picks one tier by amount. The two info
 * methods list all tiers in their stored order, with each price computed by its PriceOption from
 * the same basePrice and the unit word taken from SettingsProvider.
 */
package com.ib.xmlshop.data.model;

import com.ib.xmlshop.data.providers.SettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class PriceOptions {
    List<PriceOption> priceOption;

    public List<PriceOption> getPriceOption() {
        return priceOption;
    }

    /**
     * Uses the option with the largest priceFrom that is not above amount. For example, with
     * thresholds 1, 10 and 50 and an amount of 12, the 10 option applies. If nothing matches,
     * basePrice is returned unchanged. Sorting a copy leaves the order of priceOption as it was.
     */
    public double calculatePrice(double basePrice, double amount){
        List<PriceOption> copy = new ArrayList<>();
        copy.addAll(priceOption);
        Collections.sort(copy, new Comparator<PriceOption>() {
            @Override
            public int compare(PriceOption priceOption, PriceOption t1) {
                // Negating the comparison sorts the tiers by priceFrom in descending order. The
                // loop below therefore meets the highest threshold first.
                return -Integer.valueOf(priceOption.priceFrom).compareTo(Integer.valueOf(t1.priceFrom));
            }
        });
        for(PriceOption priceOption: copy){
            Timber.v("compare with "+ priceOption.priceFrom);
            // An amount equal to a threshold qualifies; with thresholds 1 and 10, an amount of 10
            // takes the 10 tier.
            if(amount >= (double)priceOption.priceFrom){
                return priceOption.calculatePrice(basePrice);
            }
        }

        return basePrice;
    }

    /**
     * Builds plain text: a heading line, then one line per tier with its threshold, the amount
     * title and the tier price followed by a currency mark. The result ends with a newline.
     */
    public String toInfoString(double basePrice){
        StringBuilder sb = new StringBuilder();
        sb.append("Цена за еденицу товара при заказе:");
        sb.append('\n');
        for(PriceOption priceOption: getPriceOption()){
            sb.append("- от ");
            sb.append(priceOption.priceFrom);
            sb.append(" " + SettingsProvider.getInstance().getAmountTitle() + " - ");
            sb.append(priceOption.calculatePrice(basePrice));
            sb.append(" Р");
            sb.append('\n');
        }

        return sb.toString();

    }

    /**
     * Holds the same content as toInfoString, as an HTML fragment: a bold heading followed by an
     * unordered list with one item per tier.
     */
    public String toInfoStringHtml(double basePrice){
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append("Цена за еденицу товара при заказе:");
        sb.append("</b>");
        sb.append("<ul>");
        for(PriceOption priceOption: getPriceOption()){
            sb.append("<li>");
            sb.append("от ");
            sb.append(priceOption.priceFrom);
            sb.append(" " + SettingsProvider.getInstance().getAmountTitle() + " - ");
            sb.append(priceOption.calculatePrice(basePrice));
            sb.append(" &#x20bd");
            sb.append("</li>");
        }
        sb.append("</ul>");
        return sb.toString();

    }

    @Override
    public String toString() {
        return "PriceOptions{" +
                "priceOption=" + priceOption +
                '}';
    }
}
