/*
 * Runs the detail screen for one offer: it reads the offer from the local OfferRepository and,
 * when the API is enabled, reloads it from the remote repository on an io thread, delivering the
 * result on the main thread. showContent is the single rendering pass; it pushes name, prices,
 * stock, images, options, news, recommendations and cart state into the attached OfferDetailView.
 * Cart actions go to a CartActionProvider, whose outcomes come back through the listener field,
 * which updates the view and the cached count. The view can be detached and reattached; attachView
 * re-renders from the held offer, so onCreate must run first to pick the offer source.
 */
package com.ib.xmlshop.fragments.offer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.Article;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.IdViewed;
import com.ib.xmlshop.data.model.News;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOptions;
import com.ib.xmlshop.data.model.OptionVariant;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.offer.options.OptionsSelectorListener;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.fragments.user.LoginTracker;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Keeps offer, selection and cart state across view detach and attach, so a recreated view can be
 * filled again without reloading.
 */
class OfferDetailPresenter {

    /**
     * Null between detachView and attachView; only showContent and the fetchOffer callbacks check
     * for null before using it.
     */
    private OfferDetailView view;
    private AnaliticManager analiticManager = new AnaliticManager();
    private CartActionProvider cartProvider = CartActionProvider.newInstance();
    private RemoteRepository remoteRepository;
    /**
     * Collects every subscription made by fetchOffer; created once per presenter in the
     * constructor.
     */
    private CompositeDisposable disposable;

    /**
     * The same object as view, cast in attachView, and cleared with it in detachView.
     */
    private OptionsSelectorListener selectorListener;

    private Offer offer;
    /**
     * Variant price string set by onOptionSelect; when non-empty, getVariantPrice parses it
     * instead of using the offer's base price.
     */
    private String price = null;
    /**
     * Last known cart quantity, written by the cart callbacks and checkOfferInCart, reset to 0 on
     * removal and returned by getCount.
     */
    private double count;
    /**
     * Request to open the add dialog; honoured once, after a remote load, then cleared in
     * showContent.
     */
    private boolean addToCart;


    /**
     * Registered with cartProvider in the constructor; turns each cart outcome into view updates
     * and keeps count in step with the cart.
     */
    private final SelectionListener listener = new SelectionListener() {

        @Override
        public void makeSelection(Offer offer, Object selectionHolder) {
            // Forwards the offer to the view acting as options selector; selectionHolder is not
            // passed on.
            selectorListener.makeSelection(offer);
        }

        @Override
        public void offerCountChanged(Offer offer, double offerCount) {
            view.changeCartIndicatorValue();
            view.showCountInCart(offerCount);
            count = offerCount;
        }

        @Override
        public void offerAddedToCart(Offer offer, double count) {
            view.showShortToast(R.string.toast_cart_added);
            view.changeCartIndicatorValue();
            view.showBtnAddToCart(false);
            view.showCountInCart(count);
            view.showInCartContainer(true);
            view.requestFocus();
            // Qualified because the parameter named count shadows the presenter field.
            OfferDetailPresenter.this.count = count;
        }

        @Override
        public void offerAlreadyInCart(Offer offer, double count) {
            view.changeCartIndicatorValue();
            view.showBtnAddToCart(false);
            view.showCountInCart(count);
            view.showInCartContainer(true);
            view.showShortToast(R.string.toast_cart_exist);
            OfferDetailPresenter.this.count = count;
        }

        @Override
        public void offerRemovedFromCart(Offer offer) {
            view.showBtnAddToCart(true);
            view.showInCartContainer(false);
            view.changeCartIndicatorValue();
            // Zero so getCount reports that the offer is no longer in the cart.
            count = 0;
        }

        @Override
        public void offerCantBeAdded(String reason) {
            view.showShortToast(reason);
        }

        // Favourite state is handled directly in onAddToFavoriteClick, so these callbacks leave
        // the view unchanged.
        @Override
        public void offerAddedToFavourites() {

        }

        @Override
        public void offerRemovedFromFavourites() {

        }
    };

    /**
     * Image URLs split from the offer's semicolon list; replaced by imagesChanged and handed to
     * the gallery by imageClicked.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Starts false; set true after a remote result or when the API is disabled, and applied on
     * each showContent.
     */
    private Boolean showBottomPanel = false;
    private LoginTracker loginTracker = new LoginTracker();
    /**
     * True only after a remote result arrived; gates the add dialog in showContent.
     */
    private boolean loaded = false;
    /**
     * Key for local and remote lookups, the viewed record and analytics events.
     */
    private String offerId;

    /**
     * Wires the cart provider to the listener; no view exists yet, so rendering waits for
     * attachView or onCreate.
     */
    OfferDetailPresenter(String offerId) {
        this.remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
        this.disposable = new CompositeDisposable();
        this.offerId = offerId;
        cartProvider.setListener(listener);
    }

    boolean isViewAttached() {
        return view != null;
    }

    void detachView() {
        this.view = null;
        this.selectorListener = null;
    }

    /**
     * The view must also implement OptionsSelectorListener, otherwise the cast throws
     * ClassCastException.
     */
    void attachView(OfferDetailView view) {
        this.view = view;
        this.selectorListener = (OptionsSelectorListener) view;

        // With an offer held, re-render at once; with none and the API disabled, nothing will
        // arrive, so render and show the error; otherwise the pending fetch renders later.
        if (offer != null) showContent();
        else if(!SettingsProvider.getInstance().isApiEnabled()) {
            showContent();
            view.showError();
        }
    }

    /**
     * Restores saved selections first, then decides whether to reuse the held offer, show the
     * local copy, or also fetch remotely.
     */
    void onCreate(Bundle savedInstanceState, boolean addToCart) {
        this.addToCart = addToCart;

        // Applies only when this presenter already holds an offer; restores the selection from the
        // "PARAMETERS" and "SELECTED_PRICE" keys of the saved state.
        if (savedInstanceState != null && offer != null) {
            SelectedParameters selectedParameters = (SelectedParameters) savedInstanceState.getSerializable("PARAMETERS");
            String price = savedInstanceState.getString("SELECTED_PRICE");
            offer.setSelectedParameters(selectedParameters);
            offer.setSelectedPrice(price);
        }

        if (offer == null) {
            // The local copy is shown first so the screen has content while a remote fetch runs.
            offer = OfferRepository.getOfferById(offerId);

            if (offer != null) showContent();

            // With the API disabled the local copy is final and the bottom panel is enabled for
            // later renders.
            if(!SettingsProvider.getInstance().isApiEnabled()) {
                offer = OfferRepository.getOfferById(offerId);
                showBottomPanel = true;
            } else {
                fetchOffer();
            }
        } else {
            showContent();
        }
    }

    /**
     * Shows loading and hides the bottom panel, then calls getOfferRemote on an io thread; results
     * are handled on the main thread, and the subscription is kept in disposable.
     */
    public void fetchOffer() {
        if (view != null) {
            view.showLoading();
            view.showBottomPanel(false);
        }
        disposable.add(Observable.fromCallable(new Callable<FetchResult<Offer>>() {
            @Override
            public FetchResult<Offer> call() throws Exception {
                return remoteRepository.getOfferRemote(offerId, false);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchResult<Offer>>() {
                    @Override
                    public void accept(FetchResult<Offer> offerFetchResult) throws Exception {
                        // The held offer is replaced even when the result is not remote, so a
                        // fallback result becomes the offer while the view shows a loading error.
                        offer = offerFetchResult.result;
                        // Only a result marked remote sets loaded and enables the bottom panel,
                        // which later allows the add dialog.
                        if (offerFetchResult.remote) {
                            showBottomPanel = true;
                            loaded = true;
                            showContent();
                        } else {
                            if (view != null) view.showLoadingError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the held offer is kept unchanged and the error is logged.
                        if (view != null) view.showLoadingError();
                        Timber.e(throwable);
                    }
                }));
    }

    /**
     * One full rendering pass; each step reads the held offer, so a null offer stops after the
     * error state.
     */
    private void showContent() {
        if (view == null) return;
        view.showContent();
        view.showBottomPanel(showBottomPanel);

        if (offer == null) {
            // With no offer the add button is disabled with a fixed message and the error view is
            // shown.
            view.disableAddToCartButton("Товар не найден");
            view.showError();
            return;
        }

        showToolbarTitle();

        // With the cart disabled every cart control is hidden before the rest is drawn.
        if (!SettingsProvider.getInstance().isCartEnabled()) {
            view.hideAddToCartButton();
            view.hideCountCartInfo();
            view.showInCartContainer(false);
        }

        showOfferImages();
        showOfferName();

        if (SettingsProvider.getInstance().isOfferDateShown()) {
            // The date comes from the last data update stored in PrefManager, not from the offer.
            view.showUpdateDate("Актуальность: " + PrefManager.getLastUpdateString());
        }else{
            view.showUpdateDate(null);
        }

        showOfferPrice();
        showProductStatus();
        showOfferIsFavorite();
        showOfferSaleNotes();
        showOfferMinQuantity();
        showOfferDescription();
        showLink();
        showOfferNews();
        showOfferArticles();
        // A setting picks one of two option UIs: the new selector, or additional options plus the
        // older options list.
        if (SettingsProvider.getInstance().isNewOfferOptions()) {
            showNewOptions();
        } else {
            showAdditionalOptions();
            showOptions();
        }
        showPriceOptions();

        showRecommendedOffers();
        showStock(offer);
        showExtraDisplay();

        // Records the offer as viewed once; later renders find the record and skip saving.
        IdViewed idViewed = OfferRepository.getViewedByOfferId(offerId);
        if (idViewed == null) {
            idViewed = new IdViewed();
            idViewed.setOfferId(offerId);
            idViewed.save();
        }

        // The cart state is read only for available offers with the cart enabled.
        if (SettingsProvider.getInstance().isCartEnabled() && offer.isAvailable()) {
            checkOfferInCart();
        }
        else {
            view.hideCountCartInfo();
        }

        if (!offer.isAvailable()) {
            // The product status text labels the disabled button when present, otherwise the
            // configured unavailable text does.
            if (!TextUtils.isEmpty(offer.getProductStatus())) view.disableAddToCartButton(offer.getProductStatus());
            else view.disableAddToCartButton(SettingsProvider.getInstance().getOfferUnavailableText());
        }

        // The view event is sent on every render, including each reattach.
        analiticManager.registerViewOfferEvent(offerId);
        if(addToCart && loaded) {
            // Cleared before showing so a later re-render does not open the dialog again.
            addToCart = false;
            view.showAddDialog();
        }
    }

    /**
     * Grouping is drawn unless the extra display string contains "grouping"; with no extra display
     * string only grouping is drawn.
     */
    private void showExtraDisplay() {
        if (offer.getExtraDisplay() != null){
            if (!offer.getExtraDisplay().contains("grouping")){
                showGrouping();
            }
            view.setupExtraDisplay(offer.getExtraDisplay());
        }
        else{
            showGrouping();
        }
    }

    private void showLink() {
        if (SettingsProvider.getInstance().isOfferLinkShown()) {
            view.showOfferLinkToWebsite(offer.getUrl());
        } else {
            view.hideOfferLinkToWebsite();
        }
    }

    private void showProductStatus() {
        view.setProductStatus(offer.getProductStatus());
    }

    /**
     * An empty grouping leaves the view unchanged.
     */
    private void showGrouping(){
        if(!TextUtils.isEmpty(offer.getProductGrouping())) {
            view.setGrouping(offer.getProductGrouping());
        }
    }

    /**
     * Offers with options get a blank stock line, since stock then depends on the chosen variant
     * via refreshStock; untracked offers show plain in-stock text; tracked offers with count above
     * zero show the text, with count and measure if isShowAvailability; tracked offers at zero or
     * below get a blank line.
     */
    private void showStock(Offer offer) {
        if(offer.hasOptions()) {
            view.showStock("");
        }else{

            if(!offer.getTrackAvailability()) {
                view.showStock("В наличии");
                return;
            }

            if (offer.getAvailableCount() > 0) {

                if(!offer.hasOptions()) {
                    // определяет нужно ли показывать доступное количество товара
                    if (offer.isShowAvailability()) {
                        StringBuilder stockStr = new StringBuilder();
                        stockStr.append("В наличии ").append(Utils.formatDouble(offer.getAvailableCount()));
                        if (!TextUtils.isEmpty(offer.getMeasure())) {
                            stockStr.append(" ").append(offer.getMeasure());
                        }
                        view.showStock(stockStr.toString());
                    } else {
                        view.showStock("В наличии");
                    }
                }
                else{
                    view.showStock("Нет в наличии");
                }
            }
            else{
                view.showStock("");
            }
        }
    }

    /**
     * Stock for a chosen variant: untracked units show plain in-stock text; a positive count shows
     * it with the offer's measure when isShowAvailability; zero or below shows the out-of-stock
     * text, unlike showStock which leaves it blank.
     */
    public void refreshStock(StockKeepingUnit stockKeepingUnit) {
        if(!"Y".equals(stockKeepingUnit.quantity_trace)) {
            view.showStock("В наличии");
            return;
        }

        if (stockKeepingUnit.availableCount > 0) {

            // определяет нужно ли показывать доступное количество товара
            if (offer.isShowAvailability()) {
                StringBuilder stockStr = new StringBuilder();
                stockStr.append("В наличии ").append(Utils.formatDouble(stockKeepingUnit.availableCount));
                if (!TextUtils.isEmpty(offer.getMeasure())) {
                    stockStr.append(" ").append(offer.getMeasure());
                }
                view.showStock(stockStr.toString());
            } else {
                if(!offer.isShowAvailability()) view.showStock("В наличии");
            }
        }else view.showStock("Нет в наличии");
    }

    /**
     * Falls back to the category name for nameless offers; with no category found the title stays
     * as it was.
     */
    private void showToolbarTitle() {
        String name = offer.getName();
        if (!TextUtils.isEmpty(name)) {
            view.showToolbarTitle(name);
        } else {
            Category category = CategoriesRepository.getCategoryById(offer.getCategoryId());
            if (category != null) view.showToolbarTitle(category.getName());
        }
    }

    /**
     * An empty images field returns early, keeping the previous list; otherwise "a.jpg;b.jpg"
     * gives two entries, copied into a resizable ArrayList.
     */
    private void showOfferImages() {
        if (TextUtils.isEmpty(offer.getImages())) return;
        images = new ArrayList<>(Arrays.asList(offer.getImages().split(";")));
        view.showOfferImages(images);
    }


    private void showOfferName() {
        if (!TextUtils.isEmpty(offer.getName())) view.showOfferName(offer.getName());
        else view.hideOfferName();
    }

    /**
     * Legal-entity users get the additional price as the main line, with the regular price and old
     * price in the additional row and the two description settings swapped; other users get first
     * and second prices from the price array.
     */
    private void showOfferPrice() {
        if(PrefManager.getHidePrices()) view.hidePriceBasedOnSettings();
        else {
            view.showPriceBasedOnSetting();
            User user = UsersRepository.getUserfromDatabase();
            if (user != null && user.isLegalEntity()) {
                // The old additional price is passed as null when empty, so no struck-out price is
                // drawn.
                view.showOfferPriceWithDiscount(Utils.formatPriceWithCurrency(offer.getAdditionalPrice(), SettingsProvider.getInstance().getCurrencySymbol()), TextUtils.isEmpty(offer.getAdditionalOldPrice()) ? null : Utils.formatPriceWithCurrency(offer.getAdditionalOldPrice(), SettingsProvider.getInstance().getCurrencySymbol()), offer.getFirstPriceDesc());
                view.showAdditionalPrice(offer.getPriceText(XmlShopApplication.getApplication()), offer.getOldPriceWithCurrency());
                view.showPriceDescription(SettingsProvider.getInstance().getOfferExtraPriceDescription());
                view.showAdditionalPriceDescription(SettingsProvider.getInstance().getOfferPriceDescription());
            } else {
                view.showOfferPriceWithDiscount(offer.getFirstPriceFromArPrice(XmlShopApplication.getApplication()), offer.getFirstOldPriceFromArPriceWithCurrency(), offer.getFirstPriceDesc());

                // When the price array yields no first price, the call above is overwritten with
                // the plain price text and its old price.
                if (offer.getFirstPriceFromArPrice(XmlShopApplication.getApplication()).isEmpty()) {
                    view.showOfferPriceWithDiscount(offer.getPriceText(XmlShopApplication.getApplication()), offer.getOldPriceWithCurrency(), offer.getFirstPriceDesc());
                }
                view.showOfferSecondPriceWithDiscount(offer.getSecondPrice(XmlShopApplication.getApplication()), offer.getSecondOldPriceWithCurrency(), offer.getSecondPriceDesc());
                view.hideAdditionalPrice();
                view.showPriceDescription(SettingsProvider.getInstance().getOfferPriceDescription());
            }
        }
    }

    /**
     * The favourite flag comes only from a saved IdFavorite record for this offer id.
     */
    private void showOfferIsFavorite() {
        IdFavorite idFavorite = OfferRepository.getFavoriteByOfferId(offer.getId());

        if (idFavorite == null) view.showOfferIsFavorite(false);
        else view.showOfferIsFavorite(true);
    }

    private void showOfferSaleNotes() {
        if (!TextUtils.isEmpty(offer.getSalesNotes())) view.showOfferSaleNotes(offer.getSalesNotes());
        else view.hideOfferSaleNotes();
    }

    private void showOfferMinQuantity() {
        // Minimum quantity is always hidden on this screen.
        view.hideOfferMinQuantity();
    }

    private void showNewOptions() {
        view.createOfferOptionsSelector(offer);
    }

    private void showOfferDescription() {
        String desc = offer.getDescription();
        if (!TextUtils.isEmpty(desc)) view.showOfferDescriptionFromHtml(desc);
        else view.hideOfferDescription();
    }

    private void showOfferNews() {
        // News and articles are matched by offer id and category id; null or empty results hide
        // the section.
        List<News> allNews = NewsRepository.getNewsForOffer(offer.getId(), offer.getCategoryId());
        if (allNews == null || allNews.isEmpty()) view.hideNews();
        else view.showNews(allNews);
    }

    private void showOfferArticles() {
        List<Article> allArticles = NewsRepository.getArticlesForOffer(offer.getId(), offer.getCategoryId());
        if (allArticles == null || allArticles.isEmpty()) view.hideArticles();
        else view.showArticles(allArticles);
    }

    /**
     * The options JSON is parsed on each render; malformed JSON is logged and treated as having no
     * additions.
     */
    private void showAdditionalOptions() {
        Gson gson = new Gson();
        OfferOptions additionalOptions = null;
        try {
            additionalOptions = gson.fromJson(offer.getOptions(), OfferOptions.class);
        } catch (JsonSyntaxException e) {
            Timber.e(e);
        }
        if (additionalOptions == null || additionalOptions.getAdditions() == null || additionalOptions.getAdditions().isEmpty())
            view.hideAdditionalOptions();
        else view.showAdditionalOptions(additionalOptions.getAdditions());
    }

    /**
     * Routed through selectorListener because the options widget is driven by the view's selector
     * role.
     */
    private void showOptions() {
        OfferOptions offerOptions = offer.getOfferOptions();
        if (offerOptions == null || offerOptions.getOptions() == null || offerOptions.getOptions().isEmpty())
            selectorListener.hideOptions();
        else selectorListener.showOptions(offer);
    }

    /**
     * Gson returns null for a null or empty price-options string, which hides the section;
     * otherwise the tiers are rendered as HTML against the base price, and a parse error also
     * hides it.
     */
    private void showPriceOptions() {
        try {
            Gson gson = new Gson();
            PriceOptions priceOptions = null;
            priceOptions = gson.fromJson(offer.getPriceOptions(), PriceOptions.class);
            if (priceOptions == null || priceOptions.getPriceOption().isEmpty()) {
                view.hidePriceOptions();
            } else view.showPriceOptions(priceOptions.toInfoStringHtml(offer.getPrice()));
        } catch (JsonSyntaxException e) {
            Timber.e(e);
            view.hidePriceOptions();
        }
    }

    /**
     * An explicit comma-separated rec list wins; otherwise similar offers are searched by vendor
     * and category, then vendor, then category, each sorted by price.
     */
    private void showRecommendedOffers() {
        List<Offer> offers = new ArrayList<>();
        if (offer.getRec() != null && !offer.getRec().isEmpty()) {

            // Ids are trimmed and looked up locally; unknown ids and the offer itself are dropped,
            // so "12, 15" with this offer being 12 yields only 15.
            String[] ids = offer.getRec().split("[,]");
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    try {
                        Offer offer = OfferRepository.getOfferById(id.trim());
                        if (offer != null && !this.offer.getId().equals(offer.getId())) offers.add(offer);
                    } catch (NumberFormatException e) {
                        Timber.e(e);
                    }
                }
            }
        }else{
            // Without explicit recommendations, a setting decides whether similar offers are shown
            // at all.
            if(!SettingsProvider.getInstance().showOtherRecOffers()) {
                view.hideRecomendedOffers();
                return;
            }
            int index = -1;
            List<Offer> offersList = OfferRepository.getOffersByVendorAndCategorySortPriceAsc(offer.getVendor(), offer.getCategoryId());
            // A list of zero or one item can hold only this offer, so the search is widened.
            if(offersList == null || offersList.isEmpty() || offersList.size() == 1) {
                offersList = OfferRepository.getOffersByVendorSortPriceAsc(offer.getVendor());
            }

            if(offersList == null || offersList.isEmpty() || offersList.size() == 1) {
                offersList = OfferRepository.getOffersByCategory(offer.getCategoryId(), "price");
            }
            for(int i = 0; i < offersList.size(); i++){
                if(offersList.get(i).getId().equals(offer.getId())) index = i;
            }
            // Removes by position, using List.remove(int); index then marks where the current
            // offer stood.
            if(index != -1) offersList.remove(index);

            // Five or fewer remaining offers are shown as they are; larger lists give a window of
            // four around the removed position.
            if(offersList.size() <= 5){
                offers = offersList;
            }else {
                // With ten remaining: index -1 or 0 gives items 0 to 3, index 1 gives 0 to 3,
                // index 10 (offer was last) gives 6 to 9, index 9 gives 6 to 9, and index 6 gives
                // 4 to 7.
                if (index <= 0) {
                    offers.addAll(offersList.subList(0, 4));
                }else if(index == 1){
                    offers.addAll(offersList.subList(index - 1, index + 3));
                }
                else if(index == offersList.size()){
                    offers.addAll(offersList.subList(index - 4, index));
                }
                else if(index == offersList.size() - 1){
                    offers.addAll(offersList.subList(index - 3, index + 1));
                }
                else offers.addAll(offersList.subList(index - 2, index + 2));
            }
        }
        if (offers.isEmpty()) view.hideRecomendedOffers();
        else view.showRecommendedOffers(offers);
    }

    /**
     * Syncs the cart controls with the provider's count, then recomputes the displayed price from
     * variant, additions and quantity tiers.
     */
    void checkOfferInCart() {
        double count = cartProvider.provideCount(offer);
        // Counts below 0.001 are treated as not in the cart, which absorbs floating-point residue.
        if (count < 0.001) {
            view.showInCartContainer(false);
            view.showBtnAddToCart(true);
        } else {
            view.showBtnAddToCart(false);
            view.showInCartContainer(true);
            this.count = count;
            view.showCountInCart(this.count);
        }
        // Pipeline: variant price replaces the base, each addition adjusts it, then price tiers
        // apply for the minimum quantity.
        double variantPrice = getVariantPrice(offer.getPrice());
        double additionPrice = calculatePriceForAdditionalOption(variantPrice);
        double calculatedForCount = calculatePriceForCount(additionPrice, offer.getMinQuantity());
        // The price is redrawn only when it differs from the base; a variant price of "120" on a
        // base of 100 with no additions or tiers shows 120, formatted with the offer's currency
        // id.
        if(calculatedForCount != offer.getPrice())
        view.showOfferPrice(Utils.formatPriceWithCurrency(Utils.formatDouble(calculatedForCount), offer.getCurrencyId()), offer.getFirstPriceDesc());
    }

    /**
     * Calls the listener directly, so only the view and count are reset; cartProvider is not
     * called here.
     */
    void removeOfferFromCart() {
        listener.offerRemovedFromCart(offer);
    }

    /**
     * The call event is registered even when no phone number exists; ACTION_DIAL only opens the
     * dialer with the number filled in.
     */
    void onCallClick() {
        analiticManager.registerCall(offerId);
        Shop shop = CommonDataRepository.getShopFromDataBase();
        if (shop == null || TextUtils.isEmpty(shop.getPhone())) ;
        else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri parse = Uri.parse("tel:" + CommonDataRepository.getShopFromDataBase().getPhone());
            intent.setData(parse);
            view.startActivityIntent(intent);
        }
    }

    /**
     * Toggles the favourite record; a new record stores the current price alongside the offer id.
     */
    void onAddToFavoriteClick() {
        IdFavorite idFavorite = OfferRepository.getFavoriteByOfferId(offer.getId());

        if (idFavorite == null) {
            idFavorite = new IdFavorite();
            idFavorite.setOfferId(offer.getId());
            idFavorite.setFavPrice(offer.getPrice());
            idFavorite.save();
            analiticManager.registerAddToFavoritesEvent(offer.getId());
            view.showOfferIsFavorite(true);
            view.showShortToast(R.string.toast_favorite_added);
        } else {
            idFavorite.delete();
            analiticManager.registerRemoveFromFavoritesEvent(offer.getId());
            view.showOfferIsFavorite(false);
            view.showShortToast(R.string.toast_favorite_delete);
        }
    }

    /**
     * Unavailable offers are ignored; results come back through the listener callbacks.
     */
    void onAddToCartClick() {
        if (!offer.isAvailable()) return;
        cartProvider.addToCart(offer);
    }

    void onPlusCountClick() {
        cartProvider.increaseCount(offer);
    }

    void onMinusCountClick() {
        cartProvider.decreaseCount(offer);
    }

    /**
     * The shared text comes from the offer; shareString is used only as the chooser title.
     */
    void onShareClick(String shareString) {
        analiticManager.registerShare(offerId);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, offer.toStringForShare());

        Intent shareBackIntent = Intent.createChooser(shareIntent, shareString);
        view.startActivityIntent(shareBackIntent);
    }

    /**
     * Replaces all selected options, stores the new variant price, refreshes cart state and price,
     * then attempts an immediate add to cart.
     */
    void onOptionSelect(Map<String, String> changedOption, String newPrice) {
        offer.getSelectedOptions().clear();
        offer.getSelectedOptions().putAll(changedOption);
        price = newPrice;
        checkOfferInCart();
        onAddToCartClick();
    }

    /**
     * Ignored for unavailable offers; replaces the selected additions and recomputes the price.
     */
    void onAdditionSelected(List<OptionVariant> selected) {
        if (!offer.isAvailable()) return;
        offer.getSelectedParameters().getSelectedAdditionals().clear();
        offer.getSelectedParameters().getSelectedAdditionals().addAll(selected);
        checkOfferInCart();
    }

    /**
     * A non-empty variant price such as "99.5" gives 99.5; a non-numeric string throws
     * NumberFormatException from Double.valueOf.
     */
    private double getVariantPrice(double offerPrice) {
        if (price != null && !price.isEmpty()) return Double.valueOf(price);
        return offerPrice;
    }

    /**
     * Each selected addition receives the running total, so the additions are applied one after
     * another in list order.
     */
    private double calculatePriceForAdditionalOption(double productPrice) {
        double price = productPrice;
        if (offer.getSelectedParameters().getSelectedAdditionals() != null) {
            for (OptionVariant variant : offer.getSelectedParameters().getSelectedAdditionals()) {
                price = variant.calculateSumWithOption(price);
            }
        }
        return price;
    }

    /**
     * Price options are parsed on each call; missing or malformed JSON leaves the price unchanged.
     */
    private double calculatePriceForCount(Double productPrice, double count){
            Gson gson = new Gson();

        PriceOptions priceOptions = null;

        try {
            priceOptions = gson.fromJson(offer.getPriceOptions(), PriceOptions.class);
        } catch (JsonSyntaxException e) {
            Timber.e(e);
        }

        if(priceOptions != null) return priceOptions.calculatePrice(productPrice, count);

        return productPrice;
    }

    /**
     * The offer URL is preferred, then the shop URL; if neither exists the intent is still started
     * with no data.
     */
    public void goToSite(FragmentActivity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(offer.getUrl())) i.setData(Uri.parse(offer.getUrl()));
        else {
            Shop shop = CommonDataRepository.getShopFromDataBase();
            if (shop != null && shop.getUrl() != null) {
                i.setData(Uri.parse(CommonDataRepository.getShopFromDataBase().getUrl()));
            }
        }
        activity.startActivity(i);
    }

    public Offer getOffer() {
        return offer;
    }

    /**
     * Keeps the new list so imageClicked opens the gallery on the same images.
     */
    public void imagesChanged(List<String> images) {
        this.images = images;
        view.showOfferImages(this.images);
    }

    public void imageClicked() {
        view.showImagesGallery(images);
    }

    public void update() {
        fetchOffer();
    }

    /**
     * With a selected variant price, shows it formatted with the currency symbol plus "/measure"
     * when a measure exists, such as a price of "150" with measure "kg" giving the formatted 150
     * followed by "/kg"; an old price adds a discount display.
     */
    public void refreshPrice() {
        if(!TextUtils.isEmpty(offer.getSelectedPrice())){
            try{
                if(offer.getSelectedOldPrice() != null && !offer.getSelectedOldPrice().isEmpty()) {
                    String price = Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedPrice())), SettingsProvider.getInstance().getCurrencySymbol());

                    if(!TextUtils.isEmpty(offer.getMeasure()) && !TextUtils.isEmpty(price)) {
                        price = price + "/" + offer.getMeasure();
                    }


                    view.showOfferPriceWithDiscount(price, Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedOldPrice())), SettingsProvider.getInstance().getCurrencySymbol()), offer.getFirstPriceDesc());

                }
                else{
                    String price = Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedPrice())), SettingsProvider.getInstance().getCurrencySymbol());

                    if(!TextUtils.isEmpty(offer.getMeasure()) && !TextUtils.isEmpty(price)) {
                        price = price + "/" + offer.getMeasure();
                    }


                    view.showOfferPrice(price, offer.getFirstPriceDesc());
                }

                // The second price follows the same rules; with no second price the second price
                // line is set to empty strings.
                if (offer.getSelectedSecondPrice() != null && !offer.getSelectedSecondPrice().isEmpty()) {
                    if (offer.getSelectedSecondOldPrice() != null && !offer.getSelectedSecondOldPrice().isEmpty()) {
                        String price = Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedSecondPrice())), SettingsProvider.getInstance().getCurrencySymbol());

                        if(!TextUtils.isEmpty(offer.getMeasure()) && !TextUtils.isEmpty(price)) {
                            price = price + "/" + offer.getMeasure();
                        }


                        view.showOfferSecondPriceWithDiscount(price, Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedSecondOldPrice())), SettingsProvider.getInstance().getCurrencySymbol()), offer.getSecondPriceDesc());

                    } else {
                        String price = Utils.formatPriceWithCurrency(Double.valueOf(Double.parseDouble(offer.getSelectedSecondPrice())), SettingsProvider.getInstance().getCurrencySymbol());

                        if(!TextUtils.isEmpty(offer.getMeasure()) && !TextUtils.isEmpty(price)) {
                            price = price + "/" + offer.getMeasure();
                        }

                        view.showOfferSecondPrice(price,offer.getSecondPriceDesc());
                    }
                } else {
                    view.showOfferSecondPrice("", "");
                }
            }catch (Exception e) {
                Timber.e(e);
            }
        }
        else showOfferPrice();
    }

    /**
     * Refetches when the login tracker reports a change, since prices can depend on the user.
     */
    public void checkLogin() {
        if (loginTracker.needsRefresh()) fetchOffer();
    }

    public void changeCount(double count) {
        cartProvider.changeCount(offer, count);
    }

    /**
     * Adds the given offer without the availability check that onAddToCartClick performs.
     */
    public void confirmAdd(Offer offer) {
        cartProvider.addToCart(offer);
    }

    public double getCount() {
        return count;
    }

}
