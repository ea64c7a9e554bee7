/*
 * Contacts the shop URL from SettingsProvider to refresh data, then schedules the next refresh
 * with AlarmManager. For a background-update intent with the wifi preference on (the default), it
 * returns early when the active connection is not wifi. On success it stores the update time and
 * starts SendAnalyticsService. A background run then starts NotifService, and any other run
 * broadcasts success on the action named in the tag extra; either way the hourly alarm is set. Any
 * exception broadcasts failure and sets a 15-minute alarm instead.
 */
package com.ib.xmlshop.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import timber.log.Timber;

public class XmlService extends IntentService {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, used as both the first delay and the repeat period.
     */
    private static final long UPDATE_INTERVAL_NORMAL =  60 * 60 * 1000;  //1 час
    /**
     * 15 * 60 * 1000 = 900,000 ms, used after a failed run so the next attempt comes sooner.
     */
    private static final long UPDATE_INTERVAL_FAIL   =  15 * 60 * 1000;//  15 минут

    public XmlService(){
        super("XmlService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sPref = PrefManager.getAppPreferences();
        // Holds either the background action set by the alarms or the action a caller wants the
        // result broadcast on; it is null for intents from createNewIntent.
        String updateAction = intent.getStringExtra("com.mainapp.demobitrix_updateDatabaseTag");

        // With no active or no connected network, the check is skipped and the request below runs
        // anyway, ending in the failure branch if it cannot connect.
        if (updateAction != null
                && updateAction.equals("com.mainapp.demobitrix_backgroundUpdate")
                && sPref.getBoolean("com.mainapp.demobitrix_preference_settings_wifi", true)) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    return;
                }
            }
        }

        try {
            URL url = new URL(SettingsProvider.getInstance().getUrlShop());
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setDoOutput(true);
            connection.connect();

            // Opening and closing the stream makes the request complete; the response body is
            // never read.
            connection.getInputStream().close();
            sPref.edit().putLong("com.mainapp.demobitrix_preference_last_update_date", new Date().getTime()).apply();
            startService(new Intent(this, SendAnalyticsService.class));


            if ("com.mainapp.demobitrix_backgroundUpdate".equals(updateAction)) {
                startService(new Intent(this, NotifService.class));

            } else {
                // The result is broadcast on the caller's own action string, so each caller
                // receives only its own reply.
                Intent i = new Intent(updateAction);
                i.putExtra("com.mainapp.demobitrix_result", "com.mainapp.demobitrix_success");
                i.putExtra("com.mainapp.demobitrix_updateDatabaseTag", "com.mainapp.demobitrix_activityUpdate");
                sendBroadcast(i);
            }
            // Each alarm uses the same PendingIntent, and AlarmManager replaces an existing alarm
            // for it, so this cancels any 15-minute retry schedule.
            setNormalAlarm(this);

        } catch (Exception e) {
            Timber.e(e);
            // Unlike the success broadcast, the failure broadcast carries no tag extra, only the
            // result.
            Intent i = new Intent(updateAction);
            i.putExtra("com.mainapp.demobitrix_result", "com.mainapp.demobitrix_fail");
            sendBroadcast(i);
            setFailAlarm(this);
        }
    }

    /**
     * Проверка существует ли установленный PendingIntent
     */
    public static boolean updateAlarmIsExist(Context context){
        // PendingIntent matching ignores extras, so this plain intent finds the alarm set by
        // setNormalAlarm or setFailAlarm; FLAG_NO_CREATE returns null instead of creating one.
        Intent intentAlarm = new Intent(context, XmlService.class);
        PendingIntent pIntentAlarm = PendingIntent.getService(context,
                0, intentAlarm, PendingIntent.FLAG_NO_CREATE);
        return pIntentAlarm != null;
    }

    public static void setNormalAlarm(Context context) {
        Intent intent1 = new Intent(context, XmlService.class);
        intent1.putExtra("com.mainapp.demobitrix_updateDatabaseTag", "com.mainapp.demobitrix_backgroundUpdate");
        PendingIntent pIntent = PendingIntent.getService(context,
                0, intent1 , PendingIntent.FLAG_UPDATE_CURRENT);

        // ELAPSED_REALTIME counts time since boot, so changes to the wall clock do not shift the
        // schedule, and the alarm does not wake a sleeping device.
        long currTime = SystemClock.elapsedRealtime();

        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Inexact repeating lets the system batch the alarm with others, so a run may come later
        // than exactly one hour.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                currTime + UPDATE_INTERVAL_NORMAL,
                UPDATE_INTERVAL_NORMAL, pIntent);
    }

    public static void setFailAlarm(Context context) {
        Intent intent1 = new Intent(context, XmlService.class);
        intent1.putExtra("com.mainapp.demobitrix_updateDatabaseTag", "com.mainapp.demobitrix_backgroundUpdate");
        PendingIntent pIntent = PendingIntent.getService(context,
                0, intent1 , PendingIntent.FLAG_UPDATE_CURRENT);

        long currTime = SystemClock.elapsedRealtime();

        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                currTime + UPDATE_INTERVAL_FAIL,
                UPDATE_INTERVAL_FAIL, pIntent);
    }

    /**
     * Создание интента для службы {@link com.ib.xmlshop.services.XmlService}
     * @param context аргумент для конструктора интента
     * @return созданный интент
     */
    public static Intent createNewIntent(Context context) {
        // The intent carries no tag extra, so onHandleIntent skips the wifi-only check and reports
        // through a broadcast rather than NotifService.
        return new Intent(context, XmlService.class);
    }


}
