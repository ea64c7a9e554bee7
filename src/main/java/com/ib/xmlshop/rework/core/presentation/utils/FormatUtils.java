/*
 * Static helpers that format amounts with a dot as the decimal separator and a non-breaking space
 * between thousands, and append a currency after one more non-breaking space.
 */
package com.ib.xmlshop.rework.core.presentation.utils;

import android.text.Html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FormatUtils {

    /**
     * Decoding the HTML entity yields the single non-breaking space character, which is later used
     * both as a string and as a char.
     */
    public static final String NON_BREAKABLE_SPACE =
            Html.fromHtml("&#160;").toString();

    private FormatUtils() {
        throw new UnsupportedOperationException();
    }

    public static String formatDouble(double price) {
        // A whole value such as 1234.0 prints as "1 234". Others, such as 1234.5, print with two
        // decimals as "1 234.50".
        if (price == (long) price) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(NON_BREAKABLE_SPACE.charAt(0)); // NON-BREAKING SPACE
            return new DecimalFormat("#,##0", symbols).format(price);
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(NON_BREAKABLE_SPACE.charAt(0)); // NON-BREAKING SPACE
            return new DecimalFormat("#,##0.00", symbols).format(price);
        }
    }

    public static String formatPriceWithCurrency(Double price, String currency) {
        // The price is unboxed, so it must not be null. A zero price gives an empty string instead
        // of "0 currency".
        if (price == 0) {
            return "";
        } else {
            return formatDouble(price) + NON_BREAKABLE_SPACE + currency;
        }
    }
}
