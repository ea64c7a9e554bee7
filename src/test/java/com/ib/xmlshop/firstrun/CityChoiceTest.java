/*
 * Drives the first-run city choice and the drawer's change-location screen through the real
 * activities, waiting on AppHost's settle helpers at each asynchronous step. openCityChoice walks
 * from the launch past the welcome pages to PickLocationActivity. pickCountry, search and confirm
 * then act on the country and city lists, whose shown row texts come from FirstRunSteps.locations.
 * After a choice the tests check the city that UserLocation saved and the delivery title the home
 * showcase gets back. That needs the steps in order: country first, then the city list, then
 * confirm.
 */
package com.ib.xmlshop.firstrun;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.banners.fragments.TitleViewModel;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.city.PickCityFragment;
import com.ib.xmlshop.fragments.geo.country.PickCountryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ib.xmlshop.firstrun.FirstRunSteps.locations;
import static com.ib.xmlshop.firstrun.FirstRunSteps.tapLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The city and country choice of the first start and of the drawer's change-location item. */
@RunWith(AppTestRunner.class)
public class CityChoiceTest {

    /**
     * Runs before each test, so no test sees a city saved by another.
     */
    @Before
    public void newInstall() {
        FirstRunSteps.freshInstall();
    }

    /** From the start through the welcome pages to the city choice, which suggests the api.geoIp city. */
    private static PickLocationActivity openCityChoice() {
        AppHost.launch();
        // The launch leads to the welcome pages, and AppHost.next hands over the activity started
        // next.
        Activity welcome = AppHost.next();
        TextView title = welcome.findViewById(R.id.tv_feature_title);
        // Waits until the feature title has text, so the welcome pages are filled before skipping.
        AppHost.settleUntil(() -> title.getText().length() > 0);
        View skip = welcome.findViewById(R.id.tv_skip);
        // Each check clicks skip again, so several pages can be skipped. It stops once the welcome
        // activity finishes or a click finds no listener, since performClick returns false then.
        AppHost.settleUntil(() -> welcome.isFinishing() || !skip.performClick());
        PickLocationActivity pick = (PickLocationActivity) AppHost.next();
        TextView suggested = pick.findViewById(R.id.btn_confirm);
        // The confirm button carries the suggested city's name, so waiting for it proves the
        // suggestion has arrived.
        AppHost.settleUntil(() -> "Москва".contentEquals(suggested.getText()));
        return pick;
    }

    /** Picks the country in the shown country list and confirms; returns the city list then shown. */
    private static RecyclerView pickCountry(PickCountryFragment countries, String country) {
        RecyclerView list = countries.getView().findViewById(R.id.rv_locations);
        // Only laid-out rows count, and both countries must be shown in this order before the tap.
        AppHost.settleUntil(() -> locations(list).equals(Arrays.asList("Россия", "Беларусь")));
        tapLocation(list, country);
        countries.getView().findViewById(R.id.btn_confirm).performClick();
        // Gives the switch to the city list time to happen before the list is looked up.
        AppHost.settle(300);
        return cityList(countries.getActivity());
    }

    private static RecyclerView cityList(Activity activity) {
        // The city fragment must be present: a null result fails at getView.
        PickCityFragment cities = AppHost.findFragment((androidx.fragment.app.FragmentActivity) activity, PickCityFragment.class);
        return cities.getView().findViewById(R.id.rv_locations);
    }

    private static void search(RecyclerView cities, String query, List<String> expected) {
        // The search field and the confirm button are looked up in the list's parent view, so they
        // must share that layout.
        EditText field = ((View) cities.getParent()).findViewById(R.id.et_search);
        field.setText(query);
        // Results come in asynchronously, so this waits for the whole expected list rather than
        // reading it once.
        AppHost.settleUntil(() -> locations(cities).equals(expected));
    }

    private static void confirm(RecyclerView cities) {
        ((View) cities.getParent()).findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * The title the shown home showcase got from api.home for its delivery block, which names the
     * city; null while there is none.
     */
    private static String homeDeliveryTitle(MainActivity main) {
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        // Before the showcase is added there is no title to read.
        if (home == null || !home.isAdded()) {
            return null;
        }
        // The display LiveData has no value until the showcase's first load; the null check below
        // turns that into an empty list.
        List<TitleDisplay> displays = ViewModelProviders.of(home).get(TitleViewModel.class).getDisplay().getValue();
        for (TitleDisplay display : displays == null ? Collections.<TitleDisplay>emptyList() : displays) {
            if ("deliveryIntervals".equals(display.displayType)) {
                return display.title;
            }
        }
        return null;
    }

    @Test
    public void chosenCityIsSavedAndSentAsCityIdAndTheDrawerChangesIt() {
        PickLocationActivity pick = openCityChoice();
        // Opens the country list instead of accepting the suggested city.
        pick.findViewById(R.id.tv_pick_location).performClick();
        AppHost.settle(300);
        RecyclerView cities = pickCountry(AppHost.findFragment(pick, PickCountryFragment.class), "Беларусь");
        // Before any search, Belarus shows Минск as its only row.
        AppHost.settleUntil(() -> locations(cities).equals(Collections.singletonList("Минск")));
        // Three letters are enough to start the search: Гом narrows the list to Гомель.
        search(cities, "Гом", Collections.singletonList("Гомель"));
        tapLocation(cities, "Гомель");
        confirm(cities);

        // Confirming the city ends the first run and starts the main activity.
        MainActivity main = (MainActivity) AppHost.next();
        assertEquals("7", UserLocation.getSavedGeo().getCity_id());
        assertEquals("Гомель", UserLocation.getSavedGeo().getCity());
        // The home showcase reloads with the saved city, so its delivery title names Гомель.
        AppHost.settleUntil(() -> "Доставка: Гомель".equals(homeDeliveryTitle(main)));

        AppHost.tapDrawer(main, R.id.nav_action_change_location);
        // From the drawer the choice runs inside the main activity, starting at the country list.
        assertTrue(AppHost.shownFragment(main) instanceof PickCountryFragment);
        RecyclerView russian = pickCountry((PickCountryFragment) AppHost.shownFragment(main), "Россия");
        AppHost.settleUntil(() -> locations(russian).equals(Arrays.asList("Москва", "Санкт-Петербург", "Казань")));
        tapLocation(russian, "Казань");
        confirm(russian);
        // The city list leaves once the choice is saved, and only then is the new id read.
        AppHost.settleUntil(() -> !(AppHost.shownFragment(main) instanceof PickCityFragment));
        assertEquals("3", UserLocation.getSavedGeo().getCity_id());

        AppHost.tapDrawer(main, R.id.nav_main);
        // When the showcase is opened again, its delivery title carries the new city.
        AppHost.settleUntil(() -> "Доставка: Казань".equals(homeDeliveryTitle(main)));
    }

    @Test
    public void citySearchStartsAtThreeLettersStaysInTheCountryAndNeedsAChosenCity() {
        PickLocationActivity pick = openCityChoice();
        pick.findViewById(R.id.tv_pick_location).performClick();
        AppHost.settle(300);
        RecyclerView cities = pickCountry(AppHost.findFragment(pick, PickCountryFragment.class), "Россия");
        List<String> favourites = Arrays.asList("Москва", "Санкт-Петербург", "Казань");
        AppHost.settleUntil(() -> locations(cities).equals(favourites));

        // confirming with no city chosen keeps the list open and saves nothing
        confirm(cities);
        // With no city chosen nothing is saved, and the very same list stays shown.
        AppHost.settle(300);
        assertNull(UserLocation.getSavedGeo());
        assertSame(cities, cityList(pick));

        // Two letters start no search, so the favourites stay.
        search(cities, "Ек", favourites);
        // Waits longer to show that no late search replaces the favourites.
        AppHost.settle(600);
        assertEquals(favourites, locations(cities));
        // Минск belongs to Belarus, so a search within Russia finds nothing.
        search(cities, "Мин", Collections.emptyList());
        search(cities, "Екат", Collections.singletonList("Екатеринбург"));

        // the only match counts as chosen
        confirm(cities);
        // Confirming the single match ends the first run and saves its id.
        assertTrue(AppHost.next() instanceof MainActivity);
        assertEquals("5", UserLocation.getSavedGeo().getCity_id());
    }
}
