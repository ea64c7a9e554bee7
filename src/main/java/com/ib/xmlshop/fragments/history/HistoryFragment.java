/*
 * Shows the user's history screen in one of two layouts, chosen once in onCreate from the cart
 * setting. With the cart on, a three-page ViewPager (orders, ordered offers, viewed offers) is
 * driven by a TabLayout built in code. That tab layout lives in the activity's app bar container:
 * it is attached in onStart and detached in onStop, and an optional "tabName" argument picks the
 * first page shown. With the cart off, only a viewed-offers child fragment is shown and the pager
 * is hidden. On each resume, a login panel replaces the pager when settings require login for this
 * history and the user is not logged in.
 */
package com.ib.xmlshop.fragments.history;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.MainViewPagerAdapter;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.MainFragment;
import com.ib.xmlshop.fragments.offers.OrderedOffersFragment;
import com.ib.xmlshop.fragments.offers.ViewedOffersFragment;
import com.ib.xmlshop.utils.Utils;

import timber.log.Timber;

public class HistoryFragment extends BaseFragment {

    /**
     * Read from settings in onCreate, before any view exists, and then decides which layout
     * onViewCreated, onStart and onStop use; it must not change between onStart and onStop, or the
     * tab layout would be added without being removed.
     */
    boolean cartEnabled = true;
    /**
     * Built by initHistoryTabs rather than taken from this fragment's layout; it stays null when
     * the cart is disabled and is dropped again in onDestroyView.
     */
    private TabLayout historyTabLayout;
    private ViewPager historyViewPager;

    /**
     * Panel holding the two login buttons; onResume shows either this panel or the pager, not
     * both.
     */
    private View historyOrderLoginFragment;
    private Button goLogin;
    private Button withoutLogin;

    private static final String ORDER_NUMBER = "ORDER_NUMBER";

    public HistoryFragment() {
    }

    public static HistoryFragment newInstance(Bundle bundle) {
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cartEnabled = SettingsProvider.getInstance().isCartEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        historyViewPager = view.findViewById(R.id.historyFragmentViewPager);
        historyOrderLoginFragment = view.findViewById(R.id.need_login);
        this.goLogin = historyOrderLoginFragment.findViewById(R.id.btn_go_login);
        this.withoutLogin = historyOrderLoginFragment.findViewById(R.id.btn_without_login);

        goLogin.setTextColor(SettingsProvider.getInstance().getLoginTextColor());
        withoutLogin.setTextColor(SettingsProvider.getInstance().getLoginTextColor());

        Utils.applyColorToDrawable(goLogin.getBackground(), SettingsProvider.getInstance().getLoginButtonColor());
        Utils.applyColorToDrawable(withoutLogin.getBackground(), SettingsProvider.getInstance().getLoginButtonColor());

        // Logging in hands control to the host listener, while skipping login does not reveal the
        // history but replaces this screen with a fresh main screen.
        goLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().goUserReturn();
            }
        });
        withoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMainScreen();
            }
        });

        return view;
    }

    private void continueWithoutLogin() {
        showContentHideLogin();
    }

    /**
     * Replaces whatever fills the activity's main container with a new MainFragment and pushes the
     * step on the back stack, so Back returns to this history screen, where onResume checks login
     * again.
     */
    private void goMainScreen(){
        MainFragment mainFragment = new MainFragment();

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragmentContainer, mainFragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideShareToolbarIcon();
        setToolbarHomeNavigation();

        if (cartEnabled) {
            Timber.v("CART ENABLED");
            setToolbarTitle(SettingsProvider.getInstance().getPrivateHistoryTitle());
            // Must run before the tab selection below, which relies on the adapter that
            // initHistoryTabs sets on the pager.
            initHistoryTabs();

            // Indices match the order pages are added in initHistoryTabs: "ordered" opens page 1,
            // "history" opens page 0, and any other value, including a missing key, opens the
            // viewed page at 2. With no arguments at all, the pager's page is left untouched.
            if (getArguments() != null){
                String showTab = getArguments().getString("tabName");
                if (showTab != null && "ordered".equals(showTab)){
                    historyViewPager.setCurrentItem(1);
                } else if (showTab != null && "history".equals(showTab)){
                    historyViewPager.setCurrentItem(0);
                } else {
                    historyViewPager.setCurrentItem(2);
                }
            }

        } else {
            setToolbarBackNavigation();
            setToolbarTitle(SettingsProvider.getInstance().getHistoryViewedTitle());

            // Checking the child manager first keeps a second copy from being added when the view
            // is rebuilt after the child fragment was restored from saved state.
            if (getChildFragmentManager().findFragmentById(R.id.history_container) == null) {
                getChildFragmentManager().beginTransaction().add(R.id.history_container, new ViewedOffersFragment()).commit();
            }

            historyViewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cartEnabled) {
            // The tab layout goes into the activity's shared app bar container rather than this
            // fragment's view, and the container takes the tab background color.
            FrameLayout appBarContainer = ((FrameLayout) getActivity().findViewById(R.id.app_bar_main_container));
            appBarContainer.addView(historyTabLayout);
            appBarContainer.setBackgroundColor(SettingsProvider.getInstance().getTabLayoutBackgroundColor());
        }
    }

    @Override
    public void onStop() {
        if (cartEnabled) {
            FrameLayout appBarContainer = ((FrameLayout) getActivity().findViewById(R.id.app_bar_main_container));
            // Clears everything in the shared container, not only the tab layout. Pairing this
            // with the add in onStart matters, because addView on a view that still has a parent
            // throws IllegalStateException.
            appBarContainer.removeAllViews();
        }
        super.onStop();
    }

    private void initHistoryTabs() {
        // Inflated without a parent, so the root's layout params from XML are not applied; tablets
        // get explicit params below, and other devices keep the defaults the container assigns on
        // addView.
        historyTabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_tab_layout, null);
        FrameLayout.LayoutParams layoutParams;
        if (Utils.isTablet(getContext())) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // applyDimension scales 8dp by screen density and the cast truncates, so at
                // density 2.0 the start margin is 16 px and at 1.5 it is 12 px; setMarginStart
                // only exists from API 17, hence the version check.
                layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            }
            historyTabLayout.setLayoutParams(layoutParams);
        }
        historyTabLayout.setBackgroundColor(SettingsProvider.getInstance().getTabLayoutBackgroundColor());
        historyTabLayout.setSelectedTabIndicatorColor(SettingsProvider.getInstance().getTabLayoutTextSelectedColor());
        historyTabLayout.setTabTextColors(SettingsProvider.getInstance().getTabLayoutTextColor(),
                SettingsProvider.getInstance().getTabLayoutTextSelectedColor());

        // The adapter uses the child fragment manager, so the pages belong to this fragment rather
        // than to the activity.
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getChildFragmentManager());

        ViewedOffersFragment viewedOffersFragment = new ViewedOffersFragment();
        OrderedOffersFragment orderedOffersFragment = new OrderedOffersFragment();

        adapter.addFragment(0, new HistoryOrdersFragment(), getString(R.string.history_orders));
        adapter.addFragment(1, orderedOffersFragment, getString(R.string.history_ordered));
        adapter.addFragment(2, viewedOffersFragment, getString(R.string.history_viewed));
        historyViewPager.setAdapter(adapter);
        // Links tabs and pages, so selecting a tab moves the pager and swiping the pager moves the
        // tab selection.
        historyTabLayout.setupWithViewPager(historyViewPager);
    }

    private void hideContentShowLogin() {
        historyViewPager.setVisibility(View.GONE);
        historyOrderLoginFragment.setVisibility(View.VISIBLE);
    }

    private void showContentHideLogin() {
        historyViewPager.setVisibility(View.VISIBLE);
        historyOrderLoginFragment.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The tab layout only exists when the cart is enabled
        if (historyTabLayout != null) {
            historyTabLayout.setVisibility(View.VISIBLE);
        }
        // When settings demand login for this history and no user is logged in, the pager is
        // hidden and the login panel shown; otherwise the reverse. Running this on every resume
        // means that coming back after logging in updates the screen.
        if (SettingsProvider.getInstance().isLoginRequiredOnHistoryOrderedAndWatched() && !PrefManager.isLoggedIn()) {
            hideContentShowLogin();
        } else {
            showContentHideLogin();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view so the old view tree is not held; when the cart is enabled,
        // initHistoryTabs builds a new tab layout on the next onViewCreated.
        historyTabLayout = null;
        historyViewPager = null;
        super.onDestroyView();
    }
}
