/*
 * Checks the drawer's settings screen end to end. It checks each switch's default, that clicking
 * each row flips its value into PrefManager's preferences, and that an incoming push shows nothing
 * while push is off. Reopening the screen must then read the kept values back. openSettings waits
 * for the fragment to be shown and resumed before any switch is read, and checked reads a switch
 * straight from the activity's view tree.
 */
package com.ib.xmlshop.firstrun;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.google.firebase.messaging.RemoteMessage;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.SettingsFragment;
import com.ib.xmlshop.firebase.ShopFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ib.xmlshop.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of the drawer, whose switches are kept in PrefManager's preferences. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Every preference key the test reads is this prefix followed by the setting's name, in the
     * case in which the app writes it.
     */
    private static final String PREFIX = "com.mainapp.demobitrix_";

    private static SettingsFragment openSettings(MainActivity main) {
        AppHost.tapDrawer(main, R.id.nav_settings);
        // Waits for resumed as well, so the switches show their stored values before they are
        // read.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof SettingsFragment
                && AppHost.shownFragment(main).isResumed());
        return (SettingsFragment) AppHost.shownFragment(main);
    }

    private static boolean checked(MainActivity main, int switchId) {
        // The id is looked up in the whole activity, which shows the settings fragment at this
        // point.
        return ((CompoundButton) main.findViewById(switchId)).isChecked();
    }

    @Test
    public void settingsSwitchesAreKeptAndReadBackWhereTheAppReadsThem() {
        MainActivity main = AppHost.startAtMain();
        openSettings(main);
        // defaults: Wi-Fi only off, notifications and push on, image download as cacheAutoloading says (off)
        assertFalse(checked(main, R.id.settingsUpdateWifiSwitch));
        assertTrue(checked(main, R.id.settingsCartPriceNotificationSwitch));
        assertTrue(checked(main, R.id.settingsFavPriceNotificationSwitch));
        assertTrue(checked(main, R.id.settingsNewNotificationSwitch));
        assertTrue(checked(main, R.id.swc_settings_push_enabled));
        assertFalse(checked(main, R.id.swc_settings_download_images));

        // Each click on a row flips its switch and stores the new value, and each of the six is
        // flipped once.
        main.findViewById(R.id.settingsWifiContainer).performClick();
        main.findViewById(R.id.settingsCartPriceNotificationContainer).performClick();
        main.findViewById(R.id.settingsFavPriceNotificationContainer).performClick();
        main.findViewById(R.id.settingsNewNotificationContainer).performClick();
        main.findViewById(R.id.rv_settings_push_enabled).performClick();
        main.findViewById(R.id.rv_settings_download_images).performClick();

        SharedPreferences prefs = PrefManager.getAppPreferences();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertTrue(prefs.getBoolean(PREFIX + "preference_settings_wifi", false));
        assertFalse(prefs.getBoolean(PREFIX + "preference_settings_cart_price", true));
        assertFalse(prefs.getBoolean(PREFIX + "preference_settings_fav_price", true));
        assertFalse(prefs.getBoolean(PREFIX + "preference_settings_new", true));
        // These two keys are written in upper case, unlike the four above.
        assertFalse(prefs.getBoolean(PREFIX + "PREFERENCE_SETTINGS_PUSH_ENABLED", true));
        assertTrue(prefs.getBoolean(PREFIX + "PREFERENCE_SETTINGS_DOWNLOAD_IMAGES", false));

        // a push message arrives: with push turned off in the settings it shows no notification
        AppHost.tapDrawer(main, R.id.nav_main);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Скидка на наушники");
        message.putString("gcm.n.body", "Только сегодня");
        // The message is built from a bundle and handed straight to a freshly created service,
        // without any delivery by Firebase.
        Robolectric.buildService(ShopFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Not one notification of any id is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // back on the settings screen the switches show what was kept
        openSettings(main);
        // After reopening, the switches show the flipped values read back from the preferences.
        assertTrue(checked(main, R.id.settingsUpdateWifiSwitch));
        assertFalse(checked(main, R.id.settingsCartPriceNotificationSwitch));
        assertFalse(checked(main, R.id.settingsFavPriceNotificationSwitch));
        assertFalse(checked(main, R.id.settingsNewNotificationSwitch));
        assertFalse(checked(main, R.id.swc_settings_push_enabled));
        assertTrue(checked(main, R.id.swc_settings_download_images));
        // the shop's API serves the images, so the image-download rows are hidden
        assertEquals(View.GONE, main.findViewById(R.id.rv_settings_download_images).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_settings_download_images_now).getVisibility());
    }
}
