/*
 * Exercises work the app does away from direct screen actions: the catalogue update started from
 * the drawer or the splash screen, the alarm-scheduled XmlService run that uploads recorded
 * events, and push notifications. Results are observed in the DBFlow tables through Select, in
 * ShopServer's counters, and in Robolectric shadows of the alarm, connectivity and notification
 * managers. The splash test stops ShopServer and restarts it in a finally block so that the retry
 * and later tests find it running. deliverPush builds the broadcast that a push arrives as, and
 * its message id later keys the notification.
 */
package com.ib.xmlshop.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.FeatureActivity;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.Event;
import com.ib.xmlshop.data.model.SettingsJSON;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.services.XmlService;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void drawerUpdateRunsTheCatalogueUpdateAgainAndReplacesWhatItStored() {
        MainActivity main = AppHost.startAtMain();
        // One settings row after start. The same count after the rerun shows that the update
        // replaces the row rather than appending one.
        assertEquals(1, new Select().from(SettingsJSON.class).queryList().size());
        int deliveries = new Select().from(Delivery.class).queryList().size();
        assertTrue(deliveries > 0);

        AppHost.tapDrawer(main, R.id.nav_update);
        // The end of the update is detected when the main container is visible again with a
        // fragment shown.
        AppHost.settleUntil(() -> main.findViewById(R.id.mainFragmentContainer).getVisibility() == View.VISIBLE
                && AppHost.shownFragment(main) != null);
        assertEquals(1, new Select().from(SettingsJSON.class).queryList().size());
        // An unchanged delivery count means the rerun replaced the stored rows instead of adding a
        // second set.
        assertEquals(deliveries, new Select().from(Delivery.class).queryList().size());
    }

    @Test
    public void splashShowsTheErrorWhenTheFirstUpdateFailsAndItsButtonRetries() throws Exception {
        // With the server down, the first update fails, so the splash must show its error layout
        // and the failure toast.
        ShopServer.stop();
        final Activity splash = AppHost.launchApp();
        try {
            AppHost.settleUntil(() -> splash.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
            assertEquals(splash.getString(R.string.toast_update_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarting in finally keeps the server up for the retry below, even when an
            // assertion above fails.
            AppHost.startServers();
        }
        splash.findViewById(R.id.btn_update).performClick();
        // A successful retry leads to FeatureActivity as the next started activity.
        assertTrue(AppHost.next() instanceof FeatureActivity);
        assertEquals(splash.getString(R.string.toast_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledUpdateSendsRecordedEventsToTheStatisticEndpoint() {
        MainActivity main = AppHost.startAtMain();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> home.getView().findViewById(R.id.offerCardFavoriteButton) != null);
        home.getView().findViewById(R.id.offerCardFavoriteButton).performClick();
        // The favourite tap records Event rows locally; their count is kept so the test can later
        // check that every one was sent.
        AppHost.settleUntil(() -> !new Select().from(Event.class).queryList().isEmpty());
        int recorded = new Select().from(Event.class).queryList().size();
        int sentBefore = ShopServer.statisticEventCount();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Robolectric fires no alarms, so the alarm MainActivity set at start is read back and its
        // saved intent is started by hand.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("MainActivity schedules the periodic update", alarm);
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(XmlService.class.getName(), scheduled.getComponent().getClassName());

        // Wi-Fi only is on by default: on mobile data the scheduled run does nothing.
        main.startService(scheduled);
        // Without a Wi-Fi network the run uploads nothing: the server count is unchanged and local
        // events can only grow, never shrink.
        AppHost.settle(1000);
        assertEquals(sentBefore, ShopServer.statisticEventCount());
        assertTrue(new Select().from(Event.class).queryList().size() >= recorded);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting a connected Wi-Fi network lets the same scheduled intent do its upload.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.startService(scheduled);

        // The server must receive at least every recorded event, and the local Event table must
        // then become empty.
        AppHost.settleUntil(() -> ShopServer.statisticEventCount() >= sentBefore + recorded);
        AppHost.settleUntil(() -> new Select().from(Event.class).queryList().isEmpty());
    }

    /**
     * Hands a push to the app as the system does: a c2dm RECEIVE broadcast to the app's package, in
     * the foreground, as a high-priority notification comes.
     */
    private static void deliverPush(String messageId, String title, String initiator, String value) {
        // The package and the foreground flag address the broadcast to the app's own receiver, as
        // a high-priority push would be.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(AppHost.app().getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The message id becomes the notification id, which is why the offer push is fetched below
        // with getNotification(1001).
        push.putExtra("google.message_id", messageId);
        push.putExtra("from", "/topics/allDevices");
        push.putExtra("gcm.n.e", "1");
        push.putExtra("gcm.n.title", title);
        push.putExtra("initiator", initiator);
        push.putExtra("value", value);
        AppHost.app().sendBroadcast(push);
    }

    @Test
    public void eachPushNotificationOpensTheAppOnWhatItNames() {
        MainActivity first = AppHost.startAtMain();
        deliverPush("1001", "Скидка на наушники", "offer", "106");
        deliverPush("1002", "Новинки раздела", "category", "2");

        NotificationManager manager = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes must yield two notifications, so the second does not replace the first.
        AppHost.settleUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
        Notification offerPush = shadowOf(manager).getNotification(1001);
        assertEquals("Скидка на наушники", shadowOf(offerPush).getContentTitle().toString());

        // the earlier notification still opens its own offer after the later push came
        Intent tap = shadowOf(offerPush.contentIntent).getSavedIntent();
        // Starting the saved content intent stands for the user's tap; AppHost.next is then
        // polled, skipping other screens, until a MainActivity is started.
        first.startActivity(tap);
        MainActivity main = null;
        while (main == null) {
            Activity screen = AppHost.next();
            if (screen instanceof MainActivity) {
                main = (MainActivity) screen;
            }
        }
        final MainActivity opened = main;
        AppHost.settleUntil(() -> AppHost.shownFragment(opened) instanceof OfferDetailFragment);
        assertTrue(AppHost.shownTexts(AppHost.shownFragment(opened).getView()).toString().contains("Наушники"));
    }
}
