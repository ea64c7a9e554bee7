/*
 * Tests the about-shop screen, the delivery and payment pages, the chat, and the contact actions,
 * by checking the views and the intents the app hands to Android. install registers another
 * package's activity with a VIEW filter for one scheme in Robolectric's package manager, which
 * changes the route the navigator button picks. nextStarted skips the app's own activities and
 * returns the next outside intent, or null when none was started. SHOP is the base that the web
 * pages, the chat and the WhatsApp link are built on.
 */
package com.ib.xmlshop.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.AboutDeliveryFragment;
import com.ib.xmlshop.fragments.AboutShopFragment;
import com.ib.xmlshop.fragments.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ib.xmlshop.content.ContentSteps.drawerItemVisible;
import static com.ib.xmlshop.content.ContentSteps.nextStarted;
import static com.ib.xmlshop.content.ContentSteps.startAtHome;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About the shop (the settings' market, shop.json "market") with its route button,
 * delivery and payment info, chat, and the call, e-mail, WhatsApp and site intents.
 */
@RunWith(AppTestRunner.class)
public class ShopInfoTest {

    /**
     * Ends in a slash, so the expected page paths are appended as "site/..." directly.
     */
    private static final String SHOP = "http://127.0.0.1:8321/";

    /** Installs another app's activity that handles VIEW intents of the scheme. */
    private static void install(String packageName, String activity, String scheme) throws Exception {
        // addActivityIfNotPresent registers the component and addIntentFilterForActivity gives it
        // the VIEW filter, so VIEW intents with that scheme resolve to it; installs add up within
        // a test.
        ShadowPackageManager packages = shadowOf(AppHost.app().getPackageManager());
        ComponentName component = new ComponentName(packageName, activity);
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShopShowsTheMarketAndTheRouteOpensTheNavigator() throws Exception {
        MainActivity main = AppHost.startAtMain();
        AppHost.tapDrawer(main, R.id.nav_about);
        View page = waitShown(main, AboutShopFragment.class).getView();
        assertEquals("Демо-магазин", text(page, R.id.aboutShopName));
        assertEquals("+7 (495) 000-00-00", text(page, R.id.aboutShopPhone));
        assertEquals(SHOP, text(page, R.id.aboutShopUrl));
        assertEquals("shop@demo.local", text(page, R.id.aboutShopEmail));
        assertEquals("Доставка по Москве за 1-2 дня", text(page, R.id.aboutShopDeliveryText));
        assertEquals("Стенд-магазин для проверки приложения: одежда, электроника и продукты.",
                text(page, R.id.aboutShopAddressText));
        // a short delivery text needs no "more" link
        assertEquals(View.GONE, page.findViewById(R.id.aboutShopDeliveryTextMore).getVisibility());

        // Once the navigator's scheme resolves, the button starts an intent bound to that package,
        // carrying the shop's coordinates as the route target.
        install("ru.yandex.yandexnavi", "ru.yandex.yandexnavi.Main", "yandexnavi");
        page.findViewById(R.id.openNavigatorButton).performClick();
        Intent route = nextStarted();
        assertEquals("ru.yandex.yandexnavi", route.getPackage());
        assertEquals("yandexnavi://build_route_on_map?lat_to=55.7558&lon_to=37.6173", route.getDataString());
    }

    /**
     * Installs accumulate step by step: with nothing installed a toast is shown, with a geo
     * handler a geo link is started, and with a maps http handler also present the maps intent is
     * chosen over the geo one.
     */
    @Test
    public void routeFallsBackToMapsThenAGeoLinkThenAToast() throws Exception {
        MainActivity main = AppHost.startAtMain();
        AppHost.tapDrawer(main, R.id.nav_about);
        View route = waitShown(main, AboutShopFragment.class).getView().findViewById(R.id.openNavigatorButton);

        route.performClick();
        // Nothing must be started before the toast is checked.
        assertNull(nextStarted());
        assertEquals("На вашем устройстве не установлено приложений для навигации", ShadowToast.getTextOfLatestToast());

        install("com.example.maps", "com.example.maps.GeoActivity", "geo");
        route.performClick();
        Intent geo = nextStarted();
        assertEquals("geo", geo.getData().getScheme());
        // The label after the coordinates is the shop name passed through Uri.encode.
        assertEquals("geo:55.7558,37.6173?q=55.7558,37.6173(" + Uri.encode("Демо-магазин") + ")", geo.getDataString());

        install("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "http");
        route.performClick();
        Intent maps = nextStarted();
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
        assertEquals("http://maps.google.com/maps?f=d&daddr=55.7558,37.6173&dirflg=d&layer=t", maps.getDataString());
    }

    @Test
    public void deliveryAndPaymentInfoLoadTheSitesPages() {
        MainActivity main = startAtHome();
        AppHost.tapDrawer(main, R.id.nav_action_about_delivery);
        View page = waitShown(main, AboutDeliveryFragment.class).getView();
        assertEquals(SHOP + "site/info/delivery", shadowOf((WebView) page.findViewById(R.id.wv_delivery)).getLastLoadedUrl());
        assertEquals("О доставке", main.getSupportActionBar().getTitle().toString());

        AppHost.tapDrawer(main, R.id.nav_action_about_card);
        // Both drawer items show AboutDeliveryFragment, so the wait compares views to detect the
        // new instance before reading its WebView.
        AppHost.settleUntil(() -> AppHost.shownFragment(main).getView() != page);
        View card = waitShown(main, AboutDeliveryFragment.class).getView();
        assertEquals(SHOP + "site/info/payment", shadowOf((WebView) card.findViewById(R.id.wv_delivery)).getLastLoadedUrl());
        assertEquals("Об оплате", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deliveryInfoOfflineShowsTheErrorAndRetryLoadsOnceOnline() {
        MainActivity main = AppHost.startAtMain();
        // The current network is kept so that it can be restored later; setting it to null makes
        // the device appear offline.
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AppHost.tapDrawer(main, R.id.nav_action_about_delivery);
        View page = waitShown(main, AboutDeliveryFragment.class).getView();
        WebView web = page.findViewById(R.id.wv_delivery);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // While offline the error layout is shown, the WebView is GONE and no address has been
        // loaded.
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The retry checks connectivity again and loads right away; the assertions follow with no
        // wait.
        page.findViewById(R.id.btn_update).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(SHOP + "site/info/delivery", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chatOpensFromTheDrawerAndTheChatButton() {
        MainActivity main = AppHost.startAtMain();
        // the settings enable chat
        assertTrue(drawerItemVisible(main, R.id.nav_chat));
        AppHost.tapDrawer(main, R.id.nav_chat);
        ChatFragment chat = waitShown(main, ChatFragment.class);
        WebView web = chat.getView().findViewById(R.id.wvChat);
        assertEquals(SHOP + "site/chat", shadowOf(web).getLastLoadedUrl());
        // JavaScript must be enabled in the chat WebView.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        main.onBackPressed();
        // After back, the wait ensures chat is gone, so the next waitShown finds the chat opened
        // by the button rather than the old one.
        AppHost.settleUntil(() -> !(AppHost.shownFragment(main) instanceof ChatFragment));
        main.findViewById(R.id.fabChat).performClick();
        ChatFragment again = waitShown(main, ChatFragment.class);
        assertEquals(SHOP + "site/chat", shadowOf((WebView) again.getView().findViewById(R.id.wvChat)).getLastLoadedUrl());
    }

    @Test
    public void callWriteWhatsAppAndSiteStartTheOtherAppsWithTheShopsValues() {
        MainActivity main = AppHost.startAtMain();
        assertTrue(drawerItemVisible(main, R.id.nav_call));
        assertTrue(drawerItemVisible(main, R.id.nav_whatsapp));

        AppHost.tapDrawer(main, R.id.nav_call);
        // The call item shows an AlertDialog; shownTexts over its decor view lists the title, the
        // two actions and Cancel, in order.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Выберите действие:", "Позвонить в магазин", "Написать письмо", "Отмена"),
                AppHost.shownTexts(choice.getWindow().getDecorView()));
        ListView actions = choice.getListView();
        // performItemClick with the adapter's view at position 0 acts as a tap on "Позвонить в
        // магазин".
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (495) 000-00-00", dial.getDataString());

        // The call item is tapped again to get a dialog for the e-mail choice.
        AppHost.tapDrawer(main, R.id.nav_call);
        choice = (AlertDialog) ShadowDialog.getLatestDialog();
        actions = choice.getListView();
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mail intent is wrapped in a chooser and is taken back out of EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Scheme and scheme-specific part are joined because getSchemeSpecificPart decodes, so the
        // subject compares as readable text whatever encoding the raw data string uses.
        assertEquals("mailto:shop@demo.local?subject=Вопрос по приложению", mail.getData().getScheme() + ":"
                + mail.getData().getSchemeSpecificPart());

        AppHost.tapDrawer(main, R.id.nav_whatsapp);
        Intent whatsApp = nextStarted();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The WhatsApp intent is bound to its package and opens the shop's whatsapp page.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(SHOP + "site/whatsapp", whatsApp.getDataString());

        // the shop's site: its link on the about screen opens the browser
        AppHost.tapDrawer(main, R.id.nav_about);
        TextView url = waitShown(main, AboutShopFragment.class).getView().findViewById(R.id.aboutShopUrl);
        Spanned link = (Spanned) url.getText();
        // Calls onClick of the first ClickableSpan in the address text directly, as a tap on the
        // link would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(url);
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(SHOP, site.getDataString());
    }
}
