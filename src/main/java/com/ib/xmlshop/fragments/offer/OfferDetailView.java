/*
 * Contract for the offer detail screen. Whatever drives the screen calls these methods to switch
 * between loading, content and error states and to show or hide each section: prices and
 * discounts, stock, cart count and add-to-cart controls, option selectors, images, news, articles,
 * recommended offers, sale notes and the website link. Most sections come as a show and hide pair.
 * Values arrive as ready strings, numbers or model lists, so the implementation only displays
 * them.
 */
package com.ib.xmlshop.fragments.offer;

import android.content.Intent;

import com.ib.xmlshop.data.json.ExtraDisplay;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.News;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OptionVariant;

import java.util.List;

public interface OfferDetailView {
    void showLoading();

    void showContent();

    void showError();

    void showAddDialog();

    void startActivityIntent(Intent i);

    void changeCartIndicatorValue();

    void showLoadingError();

    void showToolbarTitle(String title);

    void showOfferName(String offerName);

    void hideOfferName();

    void showBottomPanel(Boolean showBottomPanel);

    void showStock(String stockText);

    void showUpdateDate(String updateDate);

    void showNews(List<News> arrayOfNews);

    void hideNews();

    void showArticles(List<Article> arrayOfArticles);

    void hideArticles();

    void showPriceDescription(String priceDesc);

    void showRecommendedOffers(List<Offer> arrayOfOffers);

    void hideRecomendedOffers();

    void showOfferIsFavorite(boolean isFavorite);

    void showOfferImages(List<String> arrayOfUrls);

    void showImagesGallery(List<String> arrayOfUrl);

    void showOfferSaleNotes(String saleNotes);

    void hideOfferSaleNotes();

    void showOfferLinkToWebsite(String webLink);

    void setupExtraDisplay(ExtraDisplay showExtra);

    void hideOfferLinkToWebsite();

    void showAdditionalPriceDescription(String additionalDesc);

    void disableAddToCartButton(String message);

    void createOfferOptionsSelector(Offer offer);

    void showOfferDescriptionFromHtml(String description);

    void hideOfferDescription();

    void showShortToast(String message);

    /**
     * Overload that takes a string resource id instead of a ready message.
     */
    void showShortToast(int messageId);

    void showPriceBasedOnSetting();

    void hidePriceBasedOnSettings();

    void showPriceOptions(String priceOpt);

    void hidePriceOptions();

    void showAdditionalPrice(String additionalPrice, String additionalPriceDesc);

    void hideAdditionalPrice();

    void showAdditionalOptions(List<OptionVariant> arrayOfOptions);

    void hideAdditionalOptions();

    void setGrouping(String grouping);

    void showOfferPrice(String priceText, String bottomPriceText);

    void showOfferPriceWithDiscount(String priceText, String sell, String bottomPriceText);

    void showOfferSecondPrice(String secondPriceText, String bottomPriceText);

    void showOfferSecondPriceWithDiscount(String priceText, String sell, String bottomPriceText);

    /**
     * The minimum quantity is a double, so fractional amounts can be passed along with the unit
     * name.
     */
    void showOfferMinQuantity(double txtPriceMinQuantity, String priceUnitName);

    void hideOfferMinQuantity();

    /**
     * The count is a double, so fractional quantities can be shown.
     */
    void showCountInCart(double countInCart);

    void hideCountCartInfo();

    void showInCartContainer(boolean show);

    void setProductStatus(String statusMessage);

    void showBtnAddToCart(boolean show);

    void requestFocus();

    void hideAddToCartButton();
}
