/*
 * Builds the app's screens as new Fragment instances, attaching argument Bundles under string keys
 * that the target fragments read. Several methods check SettingsProvider.isApiEnabled() and return
 * a remote-backed class when it is true and a locally backed one otherwise. The factory keeps no
 * state of its own, and each call returns a fresh fragment. Some methods return a MainFragment
 * whose "tabName" argument picks which pager page it opens on.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.categories.CategoriesFragment;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.news.ArticleDetailFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.FavoriteOffersFragment;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.fragments.offers.QueryOffersFragment;
import com.ib.xmlshop.fragments.offers.SearchResultFragment;
import com.ib.xmlshop.fragments.offers.custom.remote.CustomRemoteOffersFragment;
import com.ib.xmlshop.fragments.search.SearchFragment;
import com.ib.xmlshop.fragments.user.LoginHostFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;

public class FragmentFactory {

    /**
     * No arguments are set, so MainFragment.onViewCreated returns before choosing a page and the
     * pager stays on its first page.
     */
    public Fragment getMainFragment() {
        return new MainFragment();
    }

    public Fragment getFavouritesFragment() {
        Fragment fragment = new FavoriteOffersFragment();
        Bundle bundle = new Bundle();
        // The "main" flag is stored as the string "true", not as a boolean. The title comes from a
        // string resource, looked up through the application singleton.
        bundle.putString("main", "true");
        bundle.putString("toolbar_title", XmlShopApplication.getApplication().getResources().getString(R.string.nav_title_favorite));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * MainFragment.FAV makes MainFragment switch its pager to index 2, the favourites page.
     */
    public Fragment getFavPage() {
        Fragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", MainFragment.FAV);
        fragment.setArguments(bundle);
        return fragment;
    }

    public Fragment getCategoryFragment() {

        // Both branches put the same toolbar title; only the fragment class differs between API
        // and local mode.
        if (SettingsProvider.getInstance().isApiEnabled()) {
            Fragment fragment = new RemoteCategoriesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("toolbar_title", SettingsProvider.getInstance().getSecondTabTitle());
            fragment.setArguments(bundle);
            return fragment;
        }

        Fragment fragment = new CategoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("toolbar_title", SettingsProvider.getInstance().getSecondTabTitle());
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * In API mode both values go to CustomRemoteOffersFragment.newInstance. Locally, offerTypeTag
     * becomes the toolbar title and the query travels under "categoryOfferQuery" with displayType
     * "custom".
     */
    public Fragment getQueryFragment(String query, String offerTypeTag) {

        if (SettingsProvider.getInstance().isApiEnabled()) {
            return CustomRemoteOffersFragment.newInstance(query, offerTypeTag);
        }

        QueryOffersFragment fragment = new QueryOffersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("displayType", "custom");
        bundle.putString("categoryOfferQuery", query);
        bundle.putString("toolbar_title", offerTypeTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public Fragment getCategoryPage() {
        // The pager's catalog tab reads the local tables, which only RemoteCategoriesFragment
        // fills when the shop serves its catalogue through the API.
        if (SettingsProvider.getInstance().isApiEnabled()) {
            return getCategoryFragment();
        }
        // The literal "catalog" equals MainFragment.CATALOG, which makes MainFragment select pager
        // index 1.
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", "catalog");
        fragment.setArguments(bundle);
        return fragment;
    }

    public Fragment getNewsDetailFragment(long itemId) {
        Bundle bundle = new Bundle();
        // The id is stored as a long under "newsId". The article variant below uses "articleId"
        // instead.
        bundle.putLong("newsId", itemId);
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public Fragment getArticleDetailFragment(long itemId) {
        Bundle bundle = new Bundle();
        bundle.putLong("articleId", itemId);
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the boolean passed to LoginHostFragment.newInstance differs from getUserFragmentReturn,
     * which passes true.
     */
    public Fragment getUserFragment() {
        return LoginHostFragment.newInstance(false);
    }

    public Fragment getUserFragmentReturn() {
        return LoginHostFragment.newInstance(true);
    }

    public Fragment getCartFragment() {
        return CartFragment.newInstance();
    }

    public Fragment getHistoryFragment() {
        return new HistoryFragment();
    }

    public Fragment getNewsFragment() {
        return NewsListFragment.newInstanceNews();
    }

    public Fragment getSettingsFragment() {
        return new SettingsFragment();
    }

    public Fragment getAboutFragment() {
        return new AboutShopFragment();
    }

    public Fragment getLoadFragment() {
        return new CategoriesPickerFragment();
    }

    /**
     * createFirstTabFragment returns a TitleFragment without arguments for the
     * CONFIGURABLE_TITLE_SCREEN setting. In that case getArguments() is null and no title or logo
     * flag is added. Every other branch returns a fragment with a Bundle, which is changed in
     * place here before anyone attaches the fragment.
     */
    public Fragment getFirstTabFragment() {
        Fragment fragment = MainFragment.createFirstTabFragment();
        final Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            arguments.putString("toolbar_title", SettingsProvider.getInstance().getToolbarTitle());
            arguments.putBoolean("showLogo", true);
        }
        return fragment;
    }

    public Fragment getOfferFragment(String offerId) {
        return OfferDetailFragment.newInstance(offerId);
    }

    public Fragment getDownloadFragment() {
        return new CategoriesPickerFragment();
    }

    public Fragment getChatFragment() {
        return new ChatFragment();
    }

    public Fragment getArticlesFragment() {
        return NewsListFragment.newInstanceArticles();
    }

    /**
     * Both classes receive the query under the same "search" key. API mode picks SearchFragment,
     * and local mode picks SearchResultFragment.
     */
    public Fragment getSearchFragment(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("search", query);
        Fragment fragment;
        if (SettingsProvider.getInstance().isApiEnabled()) {
            fragment = new SearchFragment();
        } else {
            fragment = new SearchResultFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public Fragment getOffersListFragment(long categoryId) {
        // Builds a category offers list for the given category id through the builder, with type
        // fixed to "category".
        return new OffersFragmentBuilder()
                .categoryId(categoryId)
                .type("category")
                .create();
    }

    public Fragment getPrivateFragment() {
        Fragment fragment = new PrivateFragment();
        return fragment;
    }

    public Fragment getAboutDeliveryFragment() {
        // Delivery and card info share AboutDeliveryFragment and differ only in the "delivery" or
        // "card" argument.
        return AboutDeliveryFragment.newInstance("delivery");
    }

    public Fragment getAboutCardFragment() {
        return AboutDeliveryFragment.newInstance("card");
    }
}
