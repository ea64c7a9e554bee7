/*
 * Lists the navigation and chrome operations the main activity offers to fragments and to
 * NavController: switching tabs and screens, toggling the toolbar, search, chat and bottom bar,
 * and refreshing cart indicators. The default methods do nothing, so implementers need not
 * override them.
 */
package com.ib.xmlshop.data.model;

import android.view.View;

import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderInfo;

public interface MainActivityCallback {
    View getCoordinatorLayout();

    void setTypeView(TypeRecyclerView typeView);

    /**
     * The flag is passed through by NavController.goMain as true.
     */
    void goFirstTab(boolean openOffers);

    void goCategory();

    void goFavourites();

    void goUser();

    void goCart();

    void showBottomNavigation();

    void hideBottomNavigation();

    void showChatButton();

    void hideChatButton();

    void verifyCart();

    void showIcons();

    void goSite();

    void goNews();

    void goLoad();

    void goHistory();

    void goArticles();

    void loginDatabaseRefresh();

    void goLoginActivity();

    void goPickLocation();

    void goChat();

    /**
     * No-op by default; only implementers that override it react.
     */
    default void refreshIcon() {
    }

    /**
     * Unlike refreshIcon and refreshCart, this has no default body, so every implementer must
     * provide it.
     */
    void refreshCartIndicator();

    default void refreshCart() {
    }

    void goNewsDetail(long id);

    void goArticleDetail(long id);

    void goAbout();

    void goAboutDelivery();

    void goPrivate();

    void startCall();

    void setToolbarTitle(String title);

    void setToolbarTitleShowLogo(String title);

    void goMainScreen(boolean pickCallback);

    void goPickPayerType();

    void hideSearchView();

    void showSearchView();

    TypeRecyclerView getTypeView();

    View getSearchView();

    void hideSearchToolbarIcon();

    void showSearchToolbarIcon();

    void openWhatsApp();

    void goUserReturn();

    void hideKeyboard();

    void hideShareToolbarIcon();

    void hideCartToolbarIcon();

    void goDownload();

    void resumeOperation();

    void popStack();

    void popStackImmediate();

    void setToolbarHomeNavigation();

    void setToolbarBackNavigation();

    void checkForUpdates();

    void setDrawerCartIndicatorValue();

    void resetChatButtonMargin();

    void increaseChatButtonMargin();

    void goOffer(String offerId);

    void goOffersList(long categoryId);

    void goQuery(String query, String primaryGroups);

    /**
     * NavController calls this with null to open search without a preset query.
     */
    void goSearch(String query);

    void goSettings();

    void goOfferAnimate(String offerId);

    void goOfferAnimate(String offerId, boolean needAnimationRedraw);

    default void routeToOrderScreen(OrderInfo orderInfo) {
    }

    /**
     * Returns true by default, so callers behave as if login was suggested unless an implementer
     * decides otherwise.
     */
    default boolean suggestLogin(String reason) {
        return true;
    }

    /**
     * Overload that takes a CartState; its default does nothing, just like the no-argument
     * refreshCart.
     */
    default void refreshCart(CartState cartState) {

    }
}
