/*
 * Checks the welcome slider that opens on the first start, before the main screen. FeatureActivity
 * shows three pages, and each Skip tap moves one page on until the last page, where Skip finishes
 * the activity. What opens next depends on whether a UserLocation is saved: without one it is
 * PickLocationActivity, and with one it is MainActivity. A later start goes straight to
 * MainActivity. One test holds RxJava's io scheduler so that Skip is tapped before the pages have
 * loaded.
 */
package com.ib.xmlshop.firstrun;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.FeatureActivity;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.welcome.presentation.FeatureImageFragment;
import com.ib.xmlshop.fragments.welcome.presentation.IndicatorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome pages of the settings (shopSettings.welcomeItems) on the first start. */
@RunWith(AppTestRunner.class)
public class WelcomeTest {

    /**
     * Runs before every test, so each test begins from the state FirstRunSteps.freshInstall sets
     * up rather than from whatever an earlier test saved.
     */
    @Before
    public void newInstall() {
        FirstRunSteps.freshInstall();
    }

    @Test
    public void welcomePagesOfTheSettingsLeadToCityChoiceAndAreNotShownTwice() {
        AppHost.launch();
        Activity welcome = AppHost.next();
        assertTrue(welcome instanceof FeatureActivity);
        TextView title = welcome.findViewById(R.id.tv_feature_title);
        // The pages arrive asynchronously, so the test waits until the first title is bound;
        // reading the texts earlier would find an empty title.
        AppHost.settleUntil(() -> "Добро пожаловать".contentEquals(title.getText()));
        // The visible texts in screen order: the first page's title, its subtitle and the Skip
        // label.
        assertEquals(Arrays.asList("Добро пожаловать", "Одежда, электроника и продукты в одном приложении", "Пропустить"),
                AppHost.shownTexts(welcome));
        ViewPager pager = welcome.findViewById(R.id.vp_feature_slider);
        // Three pages, matching the three indicator flags checked below.
        assertEquals(3, pager.getAdapter().getCount());
        FeatureImageFragment page = AppHost.findFragment((FeatureActivity) welcome, FeatureImageFragment.class);
        // Only the path ending is compared, so the check does not depend on the URL prefix before
        // it.
        assertTrue(page.getArguments().getString("foreground").endsWith("/img/welcome/1.png"));
        assertTrue(page.getArguments().getString("background").endsWith("/img/welcome/1-bg.png"));
        RecyclerView dots = welcome.findViewById(R.id.rv_slider_indicator);
        IndicatorAdapter indicators = (IndicatorAdapter) dots.getAdapter();
        // One flag per page, with only the current page's flag true; on page 0 that gives [true,
        // false, false].
        assertEquals(Arrays.asList(true, false, false), indicators.getIndicators());

        View skip = welcome.findViewById(R.id.tv_skip);
        // Skip on a page before the last one pages forward instead of leaving, and settle(200)
        // lets the pager and title catch up.
        skip.performClick();
        AppHost.settle(200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Доставка и самовывоз", title.getText().toString());
        assertEquals(Arrays.asList(false, true, false), indicators.getIndicators());
        skip.performClick();
        AppHost.settle(200);
        assertEquals("Бонусы и промокоды", title.getText().toString());
        skip.performClick();
        // The third tap comes on the last page (index 2), so it ends the slider instead of paging.
        assertTrue(welcome.isFinishing());

        // no city is saved yet, so the last Skip opens the city choice
        Activity pick = AppHost.next();
        // String.valueOf(pick) names the activity that opened instead, if this fails.
        assertTrue(String.valueOf(pick), pick instanceof PickLocationActivity);
        // Tapping only once the confirm button is shown and reads "Москва" avoids confirming
        // before the choice has loaded.
        AppHost.settleUntil(() -> pick.findViewById(R.id.btn_confirm).isShown()
                && "Москва".contentEquals(((TextView) pick.findViewById(R.id.btn_confirm)).getText()));
        pick.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppHost.next() instanceof MainActivity);

        // the next start goes straight to the main screen: version 1 was shown already
        AppHost.launch();
        // This second launch from the same state skips the slider entirely.
        assertTrue(AppHost.next() instanceof MainActivity);
    }

    @Test
    public void skipOnTheLastPageGoesToMainWhenACityIsSaved() {
        // With a city saved, finishing the slider must lead to the main screen and not to the city
        // choice.
        saveCity();
        AppHost.launch();
        Activity welcome = AppHost.next();
        assertTrue(welcome instanceof FeatureActivity);
        TextView title = welcome.findViewById(R.id.tv_feature_title);
        AppHost.settleUntil(() -> title.getText().length() > 0);
        View skip = welcome.findViewById(R.id.tv_skip);
        // Each check taps Skip once; the loop ends when the activity finishes or when a tap
        // reaches no click listener (performClick returns false).
        AppHost.settleUntil(() -> welcome.isFinishing() || !skip.performClick());
        assertTrue(AppHost.next() instanceof MainActivity);
    }

    @Test
    public void skipBeforeThePagesAreLoadedGoesOn() {
        saveCity();
        AppHost.launch();
        // A pending started intent means the next activity is queued but not yet created, so the
        // scheduler can still be swapped before FeatureActivity starts loading.
        AppHost.settleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // the pages load in the background; held there, so Skip comes before them
        RxJavaPlugins.setIoSchedulerHandler(io -> new TestScheduler());
        try {
            Activity welcome = AppHost.next();
            assertTrue(welcome instanceof FeatureActivity);
            // A null adapter confirms that no pages have been loaded yet.
            assertNull(((ViewPager) welcome.findViewById(R.id.vp_feature_slider)).getAdapter());
            welcome.findViewById(R.id.tv_skip).performClick();
            assertTrue(welcome.isFinishing());
        } finally {
            // Restored in finally so later tests get the real io scheduler even if an assertion
            // above fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertTrue(AppHost.next() instanceof MainActivity);
    }

    private static void saveCity() {
        // Builds the saved location from JSON with the same field names UserLocation is read from,
        // here the city "Казань" with city_id "3".
        UserLocation.saveUserLocation(new Gson().fromJson(
                "{\"country\":\"Россия\",\"country_id\":\"1\",\"city\":\"Казань\",\"city_id\":\"3\"}", UserLocation.class));
    }
}
