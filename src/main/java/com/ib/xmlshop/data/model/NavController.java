/*
 * Drives the bottom navigation bar of MainActivity. The constructor finds the view and applies
 * colours. setupBottomNavigation picks and inflates one of four menus, hides the bar when
 * disabled, then wires item clicks to MainActivityCallback navigation methods and sets up the cart
 * badge. Afterwards, refreshIcons marks the tab matching the shown fragment, and setCartInformer
 * updates the cart badge count and optional price title. The enabled flag read during setup also
 * decides whether showBottomNavigation can reveal the bar.
 */
package com.ib.xmlshop.data.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.AboutDeliveryFragment;
import com.ib.xmlshop.fragments.AboutShopFragment;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;
import com.ib.xmlshop.fragments.geo.city.PickCityFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.history.HistoryOrdersDetaiApiFragment;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.FavoriteOffersFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;
import com.ib.xmlshop.fragments.search.SearchFragment;
import com.ib.xmlshop.fragments.user.LoginHostFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;
import com.ib.xmlshop.fragments.user.UserFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;
import com.ib.xmlshop.utils.Utils;

public class NavController {
    /**
     * Held only through the callback interface; navigation clicks are forwarded here.
     */
    private MainActivityCallback activity;
    private BottomNavigationView bottomNavigationView;
    /**
     * Badge on the cart item; it is created in setup and fetched again in setCartInformer.
     */
    private BadgeDrawable badge;
    /**
     * Starts false, so showBottomNavigation does nothing until setupBottomNavigation has read the
     * setting.
     */
    private boolean bottomNavigationEnabled = false;

    public NavController(MainActivity activity) {
        this.activity = activity;
        // Requires the activity layout to contain bnv_main; the view is looked up once and reused.
        bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.bnv_main);

        ColorStateList bottomColor = SettingsProvider.getInstance().getBottomNavColor();
        // A null colour list keeps the view's theme colours.
        if (bottomColor != null) {
            bottomNavigationView.setItemTextColor(bottomColor);
            bottomNavigationView.setItemIconTintList(bottomColor);
        }
    }

    public boolean isBottomNavigationEnabled() {
        return bottomNavigationEnabled;
    }

    public void setupBottomNavigation() {
        // Read before the early return below, so each call refreshes the flag even when the menu
        // already exists.
        bottomNavigationEnabled = SettingsProvider.getInstance().isBottomNavigationEnabled();
        // Menu inflation and listener wiring happen only on the first call with an empty menu;
        // later calls stop here.
        if (bottomNavigationView.getMenu().size() > 0) return;
        bottomNavigationView.getMenu().removeGroup(0);

        int bottomNavigationOption = SettingsProvider.getInstance().getBottomNavigationOption();
        // Option 0 and any unknown value both inflate the default menu.
        switch (bottomNavigationOption) {
            case 0:
            default:
                bottomNavigationView.inflateMenu(R.menu.main_navigation);
                break;
            case 1:
                bottomNavigationView.inflateMenu(R.menu.main_navigation2);
                break;
            case 2:
                bottomNavigationView.inflateMenu(R.menu.main_navigation3);
                break;
            case 3:
                bottomNavigationView.inflateMenu(R.menu.main_navigation4);
                break;
        }

        // When disabled, the menu is still inflated but the bar is hidden and no listener or badge
        // is set up.
        if (!isBottomNavigationEnabled()) {
            bottomNavigationView.setVisibility(View.GONE);
            return;
        }

        // Clears the padding of each item's large label TextView; this assumes every child of the
        // bar is a BottomNavigationMenuView.
        for (int i = 0; i < bottomNavigationView.getChildCount(); i++) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(i);
            for (int j = 0; j < menuView.getChildCount(); j++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(j);
                View textView = itemView.findViewById(com.google.android.material.R.id.largeLabel);
                if (textView instanceof TextView) {
                    textView.setPadding(0, 0, 0, 0);
                }
            }
        }


        bottomNavigationView.setVisibility(View.VISIBLE);
        // The chosen menu must have at least two items, or getItem(1) throws.
        bottomNavigationView.getMenu().getItem(0).setTitle(SettingsProvider.getInstance().getFirstTabTitle());
        bottomNavigationView.getMenu().getItem(1).setTitle(SettingsProvider.getInstance().getSecondTabTitle());

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Resets the toolbar to home navigation before every tab switch.
                activity.setToolbarHomeNavigation();
                switch (item.getItemId()) {
                    case R.id.nav_action_cart:
                        NavController.this.goCart();
                        return true;
                    case R.id.nav_action_favourites:
                        NavController.this.goFavourites();
                        return true;
                    case R.id.nav_action_profile:
                        NavController.this.goUser();
                        return true;
                    case R.id.nav_action_home:
                        NavController.this.goMain();
                        return true;
                    case R.id.nav_action_categories:
                        NavController.this.goCategory();
                        return true;
                    case R.id.nav_action_site:
                        NavController.this.goSite();
                        // Returning false keeps the site item from becoming the selected tab,
                        // because it opens an external destination instead.
                        return false;
                    case R.id.nav_action_call:
                        NavController.this.goCall();
                        // Also returns false, so starting a call leaves the current tab selected.
                        return false;
                    case R.id.nav_action_search:
                        NavController.this.goSearch();
                        return true;
                }
                // Unknown item ids are still accepted as selected.
                return true;
            }
        });
        badge = bottomNavigationView.getOrCreateBadge(R.id.nav_action_cart);
        if (badge != null) {
            // Shifts the badge 4 dp down and 4 dp left; the cast to Context relies on the callback
            // being an Activity.
            badge.setVerticalOffset(Utils.getSizeInDP(4.0f, (Context) activity));
            badge.setHorizontalOffset(-Utils.getSizeInDP(4.0f, (Context) activity));
            badge.setBackgroundColor(SettingsProvider.getInstance().getCartInformerColor());
        }
    }

    private void goSearch() {
        activity.goSearch(null);
    }

    /**
     * Maps each fragment class to the tab it belongs to. Fragments not listed here leave the
     * current selection unchanged.
     */
    public void refreshIcons(Fragment fragment) {
        if (fragment instanceof TitleFragment
                || fragment instanceof AboutDeliveryFragment
                || fragment instanceof AboutShopFragment
                || fragment instanceof PickCityFragment
                || fragment instanceof NewsDetailFragment
                || fragment instanceof NewsListFragment
                || fragment instanceof ArticleDetailFragment) {
            checkItem(R.id.nav_action_home);
        } else if (fragment instanceof RemoteCategoriesFragment
                || fragment instanceof OfferRemoteFragment
                || fragment instanceof OfferDetailFragment
                || fragment instanceof SearchFragment) {
            checkItem(R.id.nav_action_categories);
        } else if (fragment instanceof FavoriteOffersFragment) {
            checkItem(R.id.nav_action_favourites);
        } else if (fragment instanceof LoginHostFragment
                || fragment instanceof UserFragment
                || fragment instanceof PrivateFragment
                || fragment instanceof HistoryFragment
                || fragment instanceof HistoryOrdersDetaiApiFragment) {
            checkItem(R.id.nav_action_profile);
        } else if (fragment instanceof CartFragment) {
            checkItem(R.id.nav_action_cart);
        }
    }

    /**
     * Does nothing when the inflated menu lacks that item, since the four menu variants can
     * contain different items.
     */
    private void checkItem(int id) {
        MenuItem menuItem = bottomNavigationView.getMenu().findItem(id);
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Shows the item count on the cart badge and, when the setting allows it, the formatted total
     * as the cart item title.
     */
    public void setCartInformer(int count, double price) {
        badge = bottomNavigationView.getOrCreateBadge(R.id.nav_action_cart);
        if (badge != null) {
            // count is an int, so this hides the badge for zero or negative counts; 3 shows "3".
            if (count <= 0.001) {
                badge.setVisible(false);
            } else {
                badge.setVisible(true);
                badge.setNumber(count);
            }
        }

        // When the price setting is off, the title keeps whatever it had before.
        if (!SettingsProvider.getInstance().isBottomPriceShown()) return;

        MenuItem item = bottomNavigationView.getMenu().findItem(R.id.nav_action_cart);
        if (item != null) {
            // A zero total brings back the fixed text label; otherwise, for example, 1250.0 is
            // formatted with the configured currency symbol.
            if (price <= 0.001) {
                item.setTitle("Корзина");
            } else {
                item.setTitle(Utils.formatPriceWithCurrency(price,
                        SettingsProvider.getInstance().getCurrencySymbol()));
            }
        }

    }

    public void goMain() {
        activity.goFirstTab(true);
    }

    public void goCategory() {
        activity.goCategory();
    }

    public void goCall() {
        activity.startCall();
    }

    public void goSite() {
        activity.goSite();
    }

    public void goFavourites() {
        activity.goFavourites();
    }

    public void goUser() {
        activity.goUser();
    }

    public void goCart() {
        activity.goCart();
    }

    public void hideBottomNavigation() {
        // Hides the bar whether or not it is enabled.
        bottomNavigationView.setVisibility(View.GONE);
    }

    public void showBottomNavigation() {
        // Never reveals a bar that the settings disabled.
        if (!isBottomNavigationEnabled()) return;
        bottomNavigationView.setVisibility(View.VISIBLE);
    }
}
