/*
 * Holds one price tier: the threshold quantity priceFrom and a price rule that calculatePrice
 * applies to a base price.
 */
package com.ib.xmlshop.data.model;

public class PriceOption {
    int priceFrom;
    String price;

    double calculatePrice(double basePrice){
        // A leading + or - makes the rule relative. With a trailing % it is a percentage of
        // basePrice; otherwise it is an absolute amount. Without a sign, the string is the final
        // price. For basePrice 200, "+10%" gives 220, "-15" gives 185 and "150" gives 150. Text
        // that Double.valueOf cannot parse throws NumberFormatException.
        if(price.startsWith("+")){
            if(price.endsWith("%")){
                //%
                double percent =  Double.valueOf(price.substring(1,price.length()-1 ));
                return basePrice + (basePrice*percent)/100.0;

            }else{
                //rubles
                double sum =  Double.valueOf(price.substring(1));
                return basePrice + sum;
            }
        }else if(price.startsWith("-")){
            if(price.endsWith("%")){
                //%
                double percent =  Double.valueOf(price.substring(1,price.length()-1 ));
                return basePrice - (basePrice*percent)/100.0;

            }else{
                //rubles
                double sum =  Double.valueOf(price.substring(1));
                return basePrice - sum;
            }
        }else{
            return Double.valueOf(price);
        }
    }

    @Override
    public String toString() {
        return "PriceOption{" +
                "priceFrom=" + priceFrom +
                ", price='" + price + '\'' +
                '}';
    }
}
