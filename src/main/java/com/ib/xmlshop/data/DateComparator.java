/*
 * Orders order-history entries by their insert-date string. Missing dates come first, then dates
 * that fail to parse, then parsed dates from oldest to newest. The pattern used for parsing is
 * read from SettingsProvider.
 */
package com.ib.xmlshop.data;

import com.ib.xmlshop.data.json.OrderHistoryRes;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<OrderHistoryRes> {

    public int compare(OrderHistoryRes left, OrderHistoryRes right) {

        String leftDate = left.getDateInsert();
        String rightDate = right.getDateInsert();

        // entries without a date sort first
        if (leftDate == null && rightDate != null) {
            return -1;
        }
        if (leftDate != null && rightDate == null) {
            return 1;
        }
        if (leftDate == null && rightDate == null) {
            return 0;
        }

        // Built on each call from the current setting rather than shared, since SimpleDateFormat
        // keeps mutable parse state.
        SimpleDateFormat format = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampInputFormat());
        Date d1 = parseOrNull(format, leftDate);
        Date d2 = parseOrNull(format, rightDate);
        if (d1 != null && d2 != null) {
            // Compares millisecond values with Long.compare, which avoids the overflow that
            // subtracting them could cause.
            return Long.compare(d1.getTime(), d2.getTime());
        }
        // entries whose date cannot be parsed sort before parsed ones, and among themselves by text
        if (d1 != null) {
            return 1;
        }
        if (d2 != null) {
            return -1;
        }
        // When both fail to parse, for example "abc" and "abd", plain string order decides, giving
        // a negative result here.
        return leftDate.compareTo(rightDate);
    }

    private static Date parseOrNull(SimpleDateFormat format, String value) {
        try {
            return format.parse(value);
        } catch (ParseException e) {
            // Only ParseException is caught, and compare then treats the entry as unparsable.
            return null;
        }
    }
}
