/*
 * Hosts a three-page ViewPager and a TabLayout that lives in the activity's app-bar container
 * instead of this fragment's own layout. The first two pages are chosen from SettingsProvider
 * settings, and the third is always the favourites list. onCreateView finds the pager,
 * onViewCreated builds the tabs and adapter and applies the "tabName" argument, onStart adds the
 * tab layout to the app bar, and onStop empties that container again. onDestroyView drops the view
 * references, so updateUI only works between initMainTabs and onDestroyView.
 */
package com.ib.xmlshop.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.MainViewPagerAdapter;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.categories.CategoriesFragment;
import com.ib.xmlshop.fragments.offers.CustomOffersFragment;
import com.ib.xmlshop.fragments.offers.FavoriteOffersFragment;
import com.ib.xmlshop.fragments.offers.NewOffersFragment;
import com.ib.xmlshop.fragments.offers.SaleOffersFragment;
import com.ib.xmlshop.utils.Utils;

public class MainFragment extends BaseFragment {

    public static final String TAB_NAME = "tabName";
    public static final String CATALOG = "catalog";
    public static final String FAV = "fav";
    private TabLayout mainTabLayout;
    private ViewPager mainViewPager;

    public MainFragment() {
    }

    /**
     * Each branch compares a fixed string with getFirstTab(), and "X".equals tolerates a null
     * setting. Any value that matches no branch falls through to the same NewOffersFragment as
     * "NEW".
     */
    public static Fragment createFirstTabFragment() {

        if ("NEW".equals(SettingsProvider.getInstance().getFirstTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            NewOffersFragment fragment = new NewOffersFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if ("SALE".equals(SettingsProvider.getInstance().getFirstTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            SaleOffersFragment fragment = new SaleOffersFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if ("CATEGORY".equals(SettingsProvider.getInstance().getFirstTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            bundle.putString("type", "category");
            // getFirstTabValue is parsed with Long.valueOf, so "15" gives category 15L, while a
            // non-numeric or null value throws NumberFormatException.
            bundle.putLong("category", Long.valueOf(SettingsProvider.getInstance().getFirstTabValue()));
            CategoriesFragment fragment = new CategoriesFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if ("VENDOR".equals(SettingsProvider.getInstance().getFirstTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            bundle.putString("type", "vendor");
            bundle.putString("vendor", SettingsProvider.getInstance().getFirstTabValue());
            CustomOffersFragment fragment = new CustomOffersFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if ("CUSTOM".equals(SettingsProvider.getInstance().getFirstTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            bundle.putString("type", "custom");
            bundle.putString("query", SettingsProvider.getInstance().getFirstTabValue());
            CustomOffersFragment fragment = new CustomOffersFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else if ("CONFIGURABLE_TITLE_SCREEN".equals(SettingsProvider.getInstance().getFirstTab())) {
            // TitleFragment gets no argument Bundle. FragmentFactory.getFirstTabFragment depends
            // on that null to skip adding the title and logo.
            return new TitleFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("main", "true");
        NewOffersFragment fragment = new NewOffersFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only "NEW" is recognised here; any other value, null included, gives a CategoriesFragment
     * without arguments.
     */
    public static Fragment createSecondTabFragment() {

        if ("NEW".equals(SettingsProvider.getInstance().getSecondTab())) {
            Bundle bundle = new Bundle();
            bundle.putString("main", "true");
            NewOffersFragment fragment = new NewOffersFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The pager is looked up here so that initMainTabs, run from onViewCreated, can set its
        // adapter.
        mainViewPager = (ViewPager) view.findViewById(R.id.mainFragmentViewPager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideShareToolbarIcon();
        initMainTabs();
        CommonDataRepository.getShopFromDataBase();
        setToolbarTitleShowLogo(SettingsProvider.getInstance().getToolbarTitle());

        // Without arguments, or with an unknown tabName, the pager stays on page 0. FAV moves it
        // to 2 and CATALOG to 1, matching the adapter indexes used in initMainTabs.
        if (getArguments() == null) {
            return;
        }
        if (FAV.equals(getArguments().getString(TAB_NAME))) {
            mainViewPager.setCurrentItem(2);
        } else if (CATALOG.equals(getArguments().getString(TAB_NAME))) {
            mainViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarHomeNavigation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab layout is inflated without a parent, so it can be added here. onStop empties the
        // container, which frees the same instance to be added again on the next onStart.
        // Otherwise addView would throw IllegalStateException because the view would still have a
        // parent.
        FrameLayout toolbarLayout = (FrameLayout) getActivity().findViewById(R.id.app_bar_main_container);
        toolbarLayout.addView(mainTabLayout);
        toolbarLayout.setBackgroundColor(SettingsProvider.getInstance().getTabLayoutBackgroundColor());
    }

    @Override
    public void onStop() {
        FrameLayout toolbarLayout = (FrameLayout) getActivity().findViewById(R.id.app_bar_main_container);
        // removeAllViews clears every child of the container, not only the tab layout added in
        // onStart.
        toolbarLayout.removeAllViews();
        super.onStop();
    }

    private void initMainTabs() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root drops the layout parameters of the XML root element. On
        // tablets the branch below sets explicit parameters.
        mainTabLayout = (TabLayout) inflater.inflate(R.layout.app_tab_layout, null);

        if (Utils.isTablet(getContext())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The 8dp margin is converted to pixels for the current screen; at density 2.0 it
                // becomes 16px. setMarginStart exists only from API 17, hence the version check.
                layoutParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            }
            mainTabLayout.setLayoutParams(layoutParams);
        }

        // The child fragment manager nests the page fragments under this fragment.
        MainViewPagerAdapter mainPagerAdapter = new MainViewPagerAdapter(getChildFragmentManager());

        Fragment firstFragment;

        firstFragment = createFirstTabFragment();

        Fragment secondFragment = createSecondTabFragment();

        Fragment thirdFragment;

        Bundle bundle = new Bundle();
        bundle.putString("main", "true");
        thirdFragment = new FavoriteOffersFragment();
        thirdFragment.setArguments(bundle);

        // The indexes 0, 1 and 2 must stay in step with the setCurrentItem values used in
        // onViewCreated.
        mainPagerAdapter.addFragment(0, firstFragment, SettingsProvider.getInstance().getFirstTabTitle());
        mainPagerAdapter.addFragment(1, secondFragment, SettingsProvider.getInstance().getSecondTabTitle());
        mainPagerAdapter.addFragment(2, thirdFragment, getString(R.string.tab_favorite));
        mainViewPager.setAdapter(mainPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, using the titles passed to
        // addFragment.
        mainTabLayout.setupWithViewPager(mainViewPager);

        updateUI();
    }

    @Override
    public void onDestroyView() {
        mainTabLayout = null;
        mainViewPager = null;
        super.onDestroyView();
    }


    public void updateUI() {
        SettingsProvider sp = SettingsProvider.getInstance();
        mainTabLayout.setBackgroundColor(sp.getTabLayoutBackgroundColor());
        mainTabLayout.setSelectedTabIndicatorColor(sp.getTabLayoutTextSelectedColor());
        // The selected colour serves both for the indicator and for the selected tab's text.
        mainTabLayout.setTabTextColors(sp.getTabLayoutTextColor(), sp.getTabLayoutTextSelectedColor());
    }
}
