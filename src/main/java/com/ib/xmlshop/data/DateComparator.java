package com.ib.xmlshop.data;

import com.ib.xmlshop.data.json.OrderHistoryRes;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders by insert date, oldest first.
 */
public class DateComparator implements Comparator<OrderHistoryRes> {

    public int compare(OrderHistoryRes left, OrderHistoryRes right) {

        String i1 = left.getDateInsert();
        String i2 = right.getDateInsert();

        // entries without a date sort first
        if (i1 == null && i2 != null) {
            return -1;
        }
        if (i1 != null && i2 == null) {
            return 1;
        }
        if (i1 == null && i2 == null) {
            return 0;
        }

        // A new format is built on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampInputFormat());
        try {
            Date d1 = format.parse(i1);
            Date d2 = format.parse(i2);
            long f1 = d1.getTime();
            long f2 = d2.getTime();
            return Long.compare(f1, f2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // entries whose date cannot be parsed sort before parsed ones, and among themselves by text
        Date d1 = parseOrNull(format, i1);
        Date d2 = parseOrNull(format, i2);
        if (d1 != null) {
            return 1;
        }
        if (d2 != null) {
            return -1;
        }
        return i1.compareTo(i2);
    }

    private static Date parseOrNull(SimpleDateFormat format, String value) {
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
