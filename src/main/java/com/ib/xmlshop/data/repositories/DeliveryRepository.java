/*
 * Builds the delivery time slots, as 'from - to' strings, that can be offered for a chosen
 * delivery method on a chosen date, and also reads and clears stored delivery methods and their
 * time settings. Slots come from the method's DeliveryTime row when one exists, whose JSON options
 * are parsed with Gson, and otherwise from the method's own DeliveryTimeAdvanced list. The date
 * decides the filter: today keeps only slots starting far enough after the current time, tomorrow
 * skips that delay test, and later dates take every slot. The advanced list also drops slots
 * marked unavailable on that day.
 */
package com.ib.xmlshop.data.repositories;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ib.xmlshop.data.json.DeliveryTimeOption;
import com.ib.xmlshop.data.json.TimeInterals;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.DeliveryTime;
import com.ib.xmlshop.data.model.DeliveryTimeAdvanced;
import com.ib.xmlshop.utils.Utils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import timber.log.Timber;

public class DeliveryRepository {

    /**
     * Methods and their DeliveryTime rows are cleared together, so stale time settings do not stay
     * linked to deleted methods.
     */
    public static void truncateDelivery() {
        Delete.table(Delivery.class);
        Delete.table(DeliveryTime.class);
    }

    public static List<Delivery> getAllDeliveryVariants() {
        return new Select().from(Delivery.class).queryList();
    }

    /**
     * Null when the method has no stored DeliveryTime row; getAllDeliveryTimeVariants then falls
     * back to the method's advanced list.
     */
    public static DeliveryTime getTimeForDelivery(long deliveryId) {
        return new Select().from(DeliveryTime.class)
                .where(Condition.column("deliveryId").eq(deliveryId)).querySingle();
    }

    public static Delivery getDeliveryById(long id) {
        return new Select().from(Delivery.class)
                .where(Condition.column("id").eq(id))
                .querySingle();
    }


    /**
     * selectedDelivery must be non-null, since its id is read straight away; a null deliveryDate
     * gives an empty list. Slots keep the order of their source list.
     */
    public static ArrayList<String> getAllDeliveryTimeVariants(Delivery selectedDelivery, Date deliveryDate) {
        ArrayList<String> options = new ArrayList<>();

            if (deliveryDate == null) return options;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(deliveryDate.getTime());


            // Hour and minute from the device clock; only the time of day is used, compared
            // against slot start times.
            Calendar calendarNow = Calendar.getInstance();
            int currentHour = calendarNow.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendarNow.get(Calendar.MINUTE);

            // check repository
            DeliveryTime deliveryObject = DeliveryRepository.getTimeForDelivery(selectedDelivery.getId());

            if (deliveryObject != null) {
                String opt = deliveryObject.getDeliveryTimeOptions();

                TimeInterals timeIntervals = new Gson().fromJson(opt, TimeInterals.class);
                // Last order time and delay are whole hours read from stored text, 4 when the text
                // is empty; non-numeric text makes Integer.parseInt throw out of this method.
                int lastOrderTime = 4;
                if (!TextUtils.isEmpty(deliveryObject.getDeliveryTimeLastOrder())) {
                    lastOrderTime = Integer.parseInt(deliveryObject.getDeliveryTimeLastOrder());
                }
                int deliveryDelay = 4;
                if (!TextUtils.isEmpty(deliveryObject.getDeliveryTimeDelay())) {
                    deliveryDelay = Integer.parseInt(deliveryObject.getDeliveryTimeDelay());
                }

                if (timeIntervals != null) {
                    // DateUtils.isToday checks against the current day in the device time zone.
                    if (DateUtils.isToday(calendar.getTimeInMillis())) {
                        Timber.v("Доставка на сегодня");
                        Timber.v("Current:" + Integer.toString(currentHour) + " " + Integer.toString(currentMinute));

                        for (DeliveryTimeOption time : timeIntervals.getDeliveryTimeOption()) {
                            // Only the start time is parsed. Parsing 'HH:mm' yields a date on the
                            // epoch day, so only its hour and minute fields are read.
                            SimpleDateFormat dt = new SimpleDateFormat("HH:mm");
                            Date itemTime = null;
                            try {
                                itemTime = dt.parse(time.getTimeFrom());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar itemTimeCalendar = GregorianCalendar.getInstance();
                            itemTimeCalendar.setTime(itemTime);

                            int itemHour = itemTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            int itemMinute = itemTimeCalendar.get(Calendar.MINUTE);
                            Timber.v(Integer.toString(itemHour) + " " + Integer.toString(itemMinute));
                            // time from now until the interval starts, in minutes
                            int intervalInMins = itemHour * 60 + itemMinute - (currentHour * 60 + currentMinute);
                            int deliveyDelayTime = deliveryDelay * 60;

                            // Example: at 10:30 with a 4 hour delay the bar is 240 minutes. A
                            // 15:00 slot is 270 minutes away and is kept, a 14:00 slot is 210 away
                            // and is dropped, and a slot that already started gives a negative
                            // value and is dropped.
                            if ( intervalInMins >= deliveyDelayTime) {
                                options.add(time.getTimeFrom() + " - " + time.getTimeTo());

                            }
                        }
                    } else if (DateUtils.isToday(calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS)) {
                        // Reached when the date minus one day is today, that is, the date is
                        // tomorrow; no delay is applied, so slots are offered whatever the hour is
                        // now.
                        Timber.v("Доставка на завтра");
                        Timber.v("Current:" + Integer.toString(currentHour) + " " + Integer.toString(currentMinute));
                        for (DeliveryTimeOption time : timeIntervals.getDeliveryTimeOption()) {
                            SimpleDateFormat dt = new SimpleDateFormat("HH:mm");
                            Date itemTime = null;
                            try {
                                itemTime = dt.parse(time.getTimeFrom());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar itemTimeCalendar = GregorianCalendar.getInstance();
                            itemTimeCalendar.setTime(itemTime);
                            int itemHour = itemTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            int itemMinute = itemTimeCalendar.get(Calendar.MINUTE);
                            if (itemHour >= 0 ) {
                                options.add(time.getTimeFrom() + " - " + time.getTimeTo());
                            }
                        }
                    } else {
                        // any later date: all intervals
                        for (DeliveryTimeOption time : timeIntervals.getDeliveryTimeOption()) {
                            options.add(time.getTimeFrom() + " - " + time.getTimeTo());
                        }
                    }
                }
            } else {
                // No DeliveryTime row: fall back to the method's DeliveryTimeAdvanced list, where
                // each slot carries its own delay and its own unavailable dates. A null or empty
                // list yields no slots.
                List<DeliveryTimeAdvanced> timeIntervalsCached = selectedDelivery.getDeliveryTimesList();
                if ((timeIntervalsCached != null) && (timeIntervalsCached.size() > 0)) {

                    if (DateUtils.isToday(calendar.getTimeInMillis())) {
                        Timber.v("Доставка на сегодня");
                        Timber.v("Current:" + Integer.toString(currentHour) + " " + Integer.toString(currentMinute));
                        for (DeliveryTimeAdvanced time : timeIntervalsCached) {
                            // The delay here is a per-slot float in hours; 1.5 becomes a 90 minute
                            // bar in the check below.
                            float deliveryDelay = time.deliveryTimeDelay;
                            List<Date> datesOfNotAvailDelivery = time.dateNotAvailableDate;
                            // Any unavailable date that Utils.sameDay matches with deliveryDate
                            // drops this slot; the scan keeps going after a match, but the flag
                            // stays false.
                            boolean addDateInList = true;
                            for (Date nad : datesOfNotAvailDelivery) {

                                if (Utils.sameDay(nad, deliveryDate)) {
                                    //Not display this day
                                    addDateInList = false;
                                }
                            }
                            SimpleDateFormat dt = new SimpleDateFormat("HH:mm");
                            Date itemTime = null;
                            try {
                                itemTime = dt.parse(time.range.getTimeFrom());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar itemTimeCalendar = GregorianCalendar.getInstance();
                            itemTimeCalendar.setTime(itemTime);
                            int itemHour = itemTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            int itemMinute = itemTimeCalendar.get(Calendar.MINUTE);
                            Timber.v(Integer.toString(itemHour) + " " + Integer.toString(itemMinute));
                            // time from now until the interval starts, in minutes
                            int intervalInMins = itemHour * 60 + itemMinute - (currentHour * 60 + currentMinute);
                            float deliveyDelayTime = deliveryDelay * 60;

                            // Same start-time test as the DeliveryTime branch, compared against
                            // the float bar; the slot is added only if it also passed the
                            // unavailable-date check.
                            if ( intervalInMins >= deliveyDelayTime) {
                                if (addDateInList)
                                    options.add(time.range.getTimeFrom() + " - " + time.range.getTimeTo());

                            }
                        }
                    } else if (DateUtils.isToday(calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS)) {
                        Timber.v("Доставка на завтра");
                        Timber.v("Current:" + Integer.toString(currentHour) + " " + Integer.toString(currentMinute));
                        // Tomorrow: as in the first branch, there is no delay test, and only the
                        // unavailable-date check decides.
                        for (DeliveryTimeAdvanced time : timeIntervalsCached) {

                            List<Date> datesOfNotAvailDelivery = time.dateNotAvailableDate;
                            boolean addDateInList = true;
                            for (Date nad : datesOfNotAvailDelivery) {

                                if (Utils.sameDay(nad, deliveryDate)) {
                                    //Not display this day
                                    addDateInList = false;
                                }
                            }

                            SimpleDateFormat dt = new SimpleDateFormat("HH:mm");
                            Date itemTime = null;
                            try {
                                itemTime = dt.parse(time.range.getTimeFrom());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar itemTimeCalendar = GregorianCalendar.getInstance();
                            itemTimeCalendar.setTime(itemTime);
                            int itemHour = itemTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            int itemMinute = itemTimeCalendar.get(Calendar.MINUTE);
                            if (itemHour >= 0 && addDateInList) {
                                options.add(time.range.getTimeFrom() + " - " + time.range.getTimeTo());
                            }
                        }
                    } else {
                        // any later date: all intervals except unavailable days
                        for (DeliveryTimeAdvanced time : timeIntervalsCached) {
                            // Later dates: only the unavailable-date check filters.
                            List<Date> datesOfNotAvailDelivery = time.dateNotAvailableDate;
                            boolean addDateInList = true;
                            for (Date nad : datesOfNotAvailDelivery) {
                                if (Utils.sameDay(nad, deliveryDate)) {
                                    //Not display this day
                                    addDateInList = false;
                                }
                            }

                            if (addDateInList)
                            options.add(time.range.getTimeFrom() + " - " + time.range.getTimeTo());
                        }
                    }

                }
            }


        return options;
    }



}
