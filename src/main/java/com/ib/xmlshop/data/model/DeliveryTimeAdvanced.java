/*
 * Holds the nearest delivery interval plus date lists and turns the interval into a Russian user
 * message. getIntervalMessage parses the interval date as dd.MM.yyyy and words it as today,
 * tomorrow or the date itself, returning an empty string when there is no interval or parsing
 * fails.
 */
package com.ib.xmlshop.data.model;

import android.text.format.DateUtils;

import com.ib.xmlshop.data.json.DeliveryTimeOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeliveryTimeAdvanced {
    public List<String> dateNotAvailable = new ArrayList<>();
    public List<Date> dateNotAvailableDate = new ArrayList<>();
    public DeliveryTimeOption range;

    public float deliveryTimeDelay = 0;

    public DeliveryTimeAdvanced () {

    }

    public String getIntervalMessage () {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

        if (range == null || range.getDate() == null)
        {
            return "" ;
        }

        try { // дата интервала в формате dd.MM.yyyy
            Date dateRange = simpleDateFormat.parse(range.getDate());
            if (DateUtils.isToday(dateRange.getTime()))
            {
                return "Ближайший интервал доставки\n" + "сегодня c "+range.getTimeFrom() + " до "+ range.getTimeTo();
            }
            else
            {
                // Subtracting 86,400,000 ms (24 hours) and testing for today detects an interval
                // dated tomorrow: tomorrow's midnight minus one day lands on today.
                if (DateUtils.isToday(dateRange.getTime()-24*3600*1000))
                {
                    return "Ближайший интервал доставки\n" + "завтра с "+range.getTimeFrom() + " до "+ range.getTimeTo();
                }
                else
                {
                    return "Ближайший интервал доставки\n" + range.getDate() + " с "+range.getTimeFrom() + " до "+ range.getTimeTo();
                }
            }
        } catch (Exception e) {
           return "" ;
        }

    }



}
