/*
 * Manages the local cart and favourites for offers, storing IdCart and IdFavorite records through
 * OfferRepository and reporting each outcome to the SelectionListener from getListener(). Adding
 * to the cart, increasing, decreasing and typing a count all find the cart row by offer id plus
 * option id. They check stock either against the selected SKU or against the offer's own
 * availability, then recompute the cart price from the offer's price-options JSON. Before a stored
 * count changes, validateNumber clamps the row to whole steps of available stock, and it may
 * delete the row and put the offer in favourites instead. validate re-prices every stored row, and
 * addToCartFromHistory rebuilds a SKU selection from a history product before going through
 * addToCart.
 */
package com.ib.xmlshop.data.providers;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.AdvanvedOfferOptions;
import com.ib.xmlshop.data.json.SkuFeature;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.offers.SelectionListener;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.List;

import timber.log.Timber;

public class CartProviderNewOfferOptions extends CartActionProvider {

    /**
     * Taken from the application singleton when the provider is created; only cacheOffer uses it.
     */
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();

    /**
     * Toggles the favourite and returns whether the offer is a favourite afterwards. A new
     * favourite is saved with the current price, an existing one is deleted, and a null offer id
     * returns false with no change. validateNumber calls it only after isFavorite is false, so
     * there it always adds.
     */
    @Override
    public boolean addToFavorites(Offer offer) {
        if (offer.getId() == null) {
            return false;
        }
        IdFavorite existing = OfferRepository.getFavoriteByOfferId(offer.getId());
        if (existing == null) {
            IdFavorite favorite = new IdFavorite();
            favorite.setOfferId(offer.getId());
            favorite.setFavPrice(offer.getPrice());
            favorite.save();
            analiticManager.registerAddToFavoritesEvent(offer.getId());
            SelectionListener listener = getListener();
            if (listener!=null){
                listener.offerAddedToFavourites();
            }
            return true;
        } else {
            existing.delete();
            analiticManager.registerRemoveFromFavoritesEvent(offer.getId());
            SelectionListener listener = getListener();
            if (listener!=null){
                listener.offerRemovedFromFavourites();
            }
            return false;
        }
    }

    // Loads the full offer from the server in the background if it is not stored locally yet
    private void cacheOffer(String offerId) {
        // The local check and the remote fetch both run inside the action on the io scheduler, so
        // addToCart returns before the fetch finishes.
        Completable.fromAction(() -> {
            if (OfferRepository.getFullOffer(offerId)==null){
                repository.getOfferRemote(offerId, true);
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe();
    }

    /**
     * An existing row for this offer and option is deleted and reported as removed. Otherwise the
     * full addToCart path runs, so a toggle can also end in a selection request or a refusal.
     */
    @Override
    public void toggleAddToCart(Offer offer) {
        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId());
        if (exists==null){
            addToCart(offer);
        }else {
            exists.delete();
            SelectionListener listener = getListener();
            if (listener!=null){
                listener.offerRemovedFromCart(offer);
            }
        }
    }

    @Override
    public void addToCart(Offer offer) {
        SelectionListener listener = getListener();

        AdvanvedOfferOptions advancedOptions = offer.getAdvancedOptions();

        // Offers with SKU variants need a chosen SKU, kept under "id" in the selected options.
        // Without one, the listener is asked to make a selection and nothing is saved.
        if (advancedOptions!=null && advancedOptions.options.sku.size()>0){
            if (offer.getSelectedOptions().get("id")==null){
                if (listener!=null) {
                    listener.makeSelection(offer, null);
                }
                return;
            }
        }

        // The selected parameters are serialized with the row so validate can later read back the
        // chosen SKU id.
        String paramsString = gson.toJson(offer.getSelectedParameters());
        Timber.v(" OFFER " + offer.getId() + "\n" + paramsString);
        // The starting count is the larger of the minimum quantity and offer.count, e.g. minimum 2
        // with count 5 gives 5, and count 0 gives 2.
        double count = offer.getMinQuantity();
        if (offer.count>count){
            count = offer.count;
        }

        // Rows are keyed by offer id and option id, so each SKU of the same offer gets its own
        // row.
        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId());
        if (exists==null){
            IdCart cartOffer = new IdCart();


            if (offer.hasOptions()){
                StockKeepingUnit sku = offer.findSku();
                if (sku!=null){
                    // Stock is enforced only for a SKU with quantity_trace "Y". An untraced SKU,
                    // or no SKU found, accepts any count.
                    if ("Y".equals(sku.quantity_trace)) {
                        if (sku.availableCount < count) {
                            if (listener != null) {
                                listener.offerCantBeAdded(SettingsProvider.getInstance().getCartNotAvailableMessage());
                            }
                            return;
                        }
                    }
                }
            }else {
                // Without options, an unavailable offer is always refused, and a tracked one is
                // refused when the count is above its available count.
                if (!offer.isAvailable() ||
                        (offer.getTrackAvailability() && count>offer.getAvailableCount())) {
                    if (listener != null) {
                        listener.offerCantBeAdded(SettingsProvider.getInstance().getCartNotAvailableMessage());
                    }
                    return;
                }
            }
            cartOffer.setOfferId(offer.getId());
            cartOffer.setOfferOption(offer.getOptionId());

            // A selected price string, such as the SKU price set by addVariantOffer, replaces the
            // offer price as the base. It must parse as a double, or parseDouble throws.
            if (!TextUtils.isEmpty(offer.getSelectedPrice())){
                cartOffer.setBaseCartPrice(Double.parseDouble(offer.getSelectedPrice()));
            }else {
                cartOffer.setBaseCartPrice(offer.getPrice());
            }

            // The stored cart price is the price-options result for this count, or the base price
            // when no options apply.
            cartOffer.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), cartOffer.getBaseCartPrice(), count));
            cartOffer.setCount(count);
            cartOffer.setParams(paramsString);
            cartOffer.save();
            if (listener!=null) {
                listener.offerAddedToCart(offer, count);
            }
            // Only after the row is saved is the full offer fetched in the background, if it is
            // not stored locally.
            cacheOffer(offer.getId());
        }else {
            // For an existing row the count is not raised here. The listener gets the stored
            // count, and validateNumber may then clamp it to current stock.
            if (listener!=null){
                listener.offerAlreadyInCart(offer, exists.getCount());
            }

            validateNumber(offer, exists, listener);

        }
    }
    /**
     * Rounds stock down to a whole number of steps, e.g. 7 available with step 3 gives 6.
     */
    private static BigDecimal wholeSteps(double available, double step) {
        BigDecimal stock = BigDecimal.valueOf(available);
        // BigDecimal keeps the remainder exact, e.g. 1.0 with step 0.1 gives 1.0, where double
        // arithmetic would leave a tiny remainder. A step of zero makes remainder throw
        // ArithmeticException.
        return stock.subtract(stock.remainder(BigDecimal.valueOf(step)));
    }

    /**
     * A null parse result and malformed JSON both yield basePrice unchanged; only the syntax error
     * is logged.
     */
    private double calculatePriceForCount(String priceOpt, double basePrice, double count){
        try {
            PriceOptions priceOpts = gson.fromJson(priceOpt, PriceOptions.class);
            if (priceOpts==null){
                return basePrice;
            }
            return priceOpts.calculatePrice(basePrice, count);
        }catch (JsonSyntaxException ex){
            Timber.e(ex);
        }
        return  basePrice;
    }
    /**
     * With no row this behaves like addToCart. Otherwise validateNumber runs first, and if it
     * clamped or removed the row the increase is abandoned. The new count is the stored count plus
     * one step, e.g. 4 + 2 = 6, and is checked against stock before saving.
     */
    @Override
    public void increaseCount(Offer offer) {
        String id = offer.getOptionId();
        Timber.v("INCREASE COUNT ID " + id);

        SelectionListener listener = getListener();


        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), id);
        if (exists==null){
            addToCart(offer);
        }else {
            if(!validateNumber(offer, exists, listener)){
                return;
            }
            double newCount = exists.getCount() + offer.getStepQuantity();
            // An option id that differs from the offer id means a SKU is selected, so that SKU's
            // stock is checked; an equal id means the plain offer.
            if (!id.equals(offer.getId())){
                StockKeepingUnit sku = offer.findSku();
                if (sku!=null){
                    if ("Y".equals(sku.quantity_trace)) {
                        if (sku.availableCount < newCount) {
                            if (listener != null) {
                                listener.offerCantBeAdded(SettingsProvider.getInstance().getCartCantAddTooMuchMessage());
                            }
                            return;
                        }
                    }
                }
            }else {
                if (!offer.isAvailable()
                    || (offer.getTrackAvailability() && newCount>offer.getAvailableCount())) {
                    if (listener != null) {
                        listener.offerCantBeAdded(SettingsProvider.getInstance().getCartCantAddTooMuchMessage());
                    }
                    return;
                }
            }

            // A selected price takes precedence over the stored base cart price as the base for the new
            // count.
            Double base = exists.getBaseCartPrice();
            if (!TextUtils.isEmpty(offer.getSelectedPrice()))   {
                base = Double.valueOf(offer.getSelectedPrice());
            }
            // Recomputing for the new count lets tiered price options change the unit price as the
            // quantity grows.
            exists.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), base, newCount));

            exists.setCount(newCount);
            exists.save();

            if (listener!=null){
                listener.offerCountChanged(offer, newCount);
            }
        }
    }

    /**
     * Does nothing when the offer and option are not in the cart. If validateNumber clamps or
     * removes the row, the decrease is skipped.
     */
    @Override
    public void decreaseCount(Offer offer) {
        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(),offer.getOptionId());
        if (exists==null){
            return;
        }
        SelectionListener listener= getListener();
        double existingCount = exists.getCount();
        if(!validateNumber(offer, exists, listener)){
            return;
        }

        // A step down happens only if the result stays at or above the minimum, e.g. minimum 2 and
        // step 1: count 3 becomes 2, while count 2 deletes the row.
        if (existingCount>=(offer.getMinQuantity()+offer.getStepQuantity())){
            double newCount = existingCount - offer.getStepQuantity();
            // Here the stored base cart price is used and any selected price is not consulted,
            // unlike increaseCount and changeCount.
            Double cartPrice = exists.getBaseCartPrice();

            exists.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), cartPrice, newCount));

            exists.setCount(newCount);
            exists.save();

            if (listener!=null){
                listener.offerCountChanged(offer, newCount);
            }
        }else {
            exists.delete();
            analiticManager.registerRemoveFromCartEvent(offer.getId());
            if (listener!=null){
                listener.offerRemovedFromCart(offer);
            }
        }
    }

    // Clamps the cart count to the available stock; returns false if the cart entry was changed or removed
    private boolean validateNumber(Offer offer, IdCart exists, SelectionListener listener){
        double count = exists.getCount();

        if (!offer.getOptionId().equals(offer.getId())){
            StockKeepingUnit sku = offer.findSku();
            if (sku!=null) {
                if ("Y".equals(sku.quantity_trace)
                        &&  sku.availableCount < count) {
                    // Stock is rounded down to whole steps, e.g. 7 available with step 3 gives 6.
                    // Math.max turns a negative stock into 0 rather than a negative count.
                    double availableCount = Math.max(0, sku.availableCount - (sku.availableCount % offer.getStepQuantity()));
                    // With no full step left the cart row is dropped and the offer is kept in
                    // favourites.
                    if (availableCount==0){
                        exists.delete();
                        if (!isFavorite(offer)) {
                            addToFavorites(offer);
                        }
                        return false;
                    }
                    exists.setCount(availableCount);
                    exists.save();
                    if (listener != null) {
                        listener.offerCountChanged(offer, availableCount);
                    }
                    return false;
                }
            }
        }else {

            // An offer marked unavailable is clamped here even when its stock is not tracked; its
            // available count then sets the new count.
            if (!offer.isAvailable() ||
                    (offer.getTrackAvailability() &&  count > offer.getAvailableCount())){
                double availableCount = Math.max(0, offer.getAvailableCount() - (offer.getAvailableCount() % offer.getStepQuantity()));
                if (availableCount==0){
                    exists.delete();
                    if (!isFavorite(offer)) {
                        addToFavorites(offer);
                    }
                    return false;
                }
                exists.setCount(availableCount);
                exists.save();
                if (listener != null) {
                    listener.offerCountChanged(offer, availableCount);
                }
                return false;
            }
        }
        // True only when the row was left untouched, which lets callers go on with their own
        // change.
        return true;
    }

    @Override
    public double provideCount(Offer offer) {
        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(),offer.getOptionId());
        if (exists==null){
            return 0d;
        }
        return exists.getCount();
    }

    @Override
    public boolean isFavorite(Offer offer) {
        return OfferRepository.getFavoriteByOfferId(offer.getId())!=null;
    }

    /**
     * With no row this behaves like addToCart, and the typed count is not used. Otherwise the
     * typed count is rounded down to whole steps with BigDecimal, e.g. 7.5 with step 2 gives 6,
     * then capped to stock.
     */
    @Override
    public void changeCount(Offer offer, double count) {
        String id = offer.getOptionId();
        SelectionListener listener = getListener();

        IdCart exists = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(),id);
        if (exists==null){
            addToCart(offer);
        }else {
            BigDecimal bigUserInputCount = BigDecimal.valueOf(count);
            BigDecimal modulo = bigUserInputCount.remainder(BigDecimal.valueOf(offer.getStepQuantity()));
            BigDecimal approvedCount = bigUserInputCount.subtract(modulo);
            if (!id.equals(offer.getId())){
                StockKeepingUnit sku = offer.findSku();
                if (sku!=null) {
                    // When stock is short the count is cut to whole steps of stock and the
                    // listener is told. The change still goes on with the lower count instead of
                    // stopping.
                    if ("Y".equals(sku.quantity_trace)
                            && BigDecimal.valueOf(sku.availableCount).compareTo(approvedCount) < 0) {
                        approvedCount = wholeSteps(sku.availableCount, offer.getStepQuantity());
                        if (listener != null) {
                            listener.offerCantBeAdded(SettingsProvider.getInstance().getCartCantAddTooMuchMessage());
                        }
                    }
                }
            }else {
                if (offer.getTrackAvailability() &&
                        approvedCount.compareTo(BigDecimal.valueOf(offer.getAvailableCount())) > 0) {
                    approvedCount = wholeSteps(offer.getAvailableCount(), offer.getStepQuantity());
                    if (listener != null) {
                        listener.offerCantBeAdded(SettingsProvider.getInstance().getCartCantAddTooMuchMessage());
                    }
                }
            }

            // Any result under the minimum quantity deletes the row, e.g. minimum 1 and step 1
            // with input 0.5 rounds to 0 and removes it.
            if (approvedCount.compareTo(BigDecimal.valueOf(offer.getMinQuantity())) < 0) {
                exists.delete();
                if (listener != null) {
                    listener.offerRemovedFromCart(offer);
                }
            } else {
                Double base = exists.getBaseCartPrice();
                if (!TextUtils.isEmpty(offer.getSelectedPrice()))   {
                    base = Double.valueOf(offer.getSelectedPrice());
                }
                exists.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), base, approvedCount.doubleValue()));

                exists.setCount(approvedCount.doubleValue());
                exists.save();
                if (listener != null) {
                    listener.offerCountChanged(offer, approvedCount.doubleValue());
                }
            }
        }
    }

    /**
     * Re-prices each stored cart row. If its saved parameters carry a SKU "id", that SKU's price
     * is used when positive, else the offer price. If no SKU with that id exists now, the row is
     * deleted. Rows without a SKU id take the offer price. Each row has its own try, so a failure
     * is logged and the loop moves on.
     */
    @Override
    public void validate() {
        List<CartOfferObj> offersInCart = CartRepository.getInCartOffers();
        for (CartOfferObj offerObj : offersInCart){
            try {
                Double price = -100d;
                boolean hasPrice = false;

                IdCart idCart = OfferRepository.getCartOfferByOfferIdAndOption(offerObj.getOfferId(), offerObj.getOptionId());

                SelectedParameters selectedParameters = gson.fromJson(offerObj.getParams(), SelectedParameters.class);

                if (selectedParameters.getSelectedOptionsMap().containsKey("id")){
                    // A non-numeric id throws, is caught below and leaves that row unchanged.
                    int id = Integer.parseInt(selectedParameters.getSelectedOptionsMap().get("id"));
                    Offer offerById = OfferRepository.getOfferById(offerObj.getOfferId());
                    for (StockKeepingUnit unit : offerById.getAdvancedOptions().options.sku){
                        if (unit.id==id){
                            if (unit.price>0){
                                price = unit.price;
                            }else {
                                price = offerObj.getPrice();
                            }
                            hasPrice = true;
                        }
                    }
                }else {
                    price = offerObj.getPrice();
                    hasPrice = true;
                }

                if (!hasPrice){
                    idCart.delete();
                    continue;
                }

                idCart.setBaseCartPrice(price);
                // Only the base and cart prices are refreshed; the stored count stays as it was.
                idCart.setCartPrice(calculatePriceForCount(offerObj.getPriceOptions(), price, offerObj.getCount()));
                idCart.save();

            }catch (Exception ex){
                Timber.e(ex);
            }
        }
    }

    /**
     * The history offer id is first looked up as an offer id, then as a sub id, and a sub-id match
     * is always treated as a variant. For a direct match, an empty sku or one equal to the offer
     * id means the plain offer, and any other sku a variant. Copying the history count into
     * offer.count makes addToCart start from it, or from the minimum if that is larger.
     */
    @Override
    public void addToCartFromHistory(HistoryProduct product) {
        Offer offer = OfferRepository.getOfferById(product.getOfferId());
        if (offer==null){
            offer = OfferRepository.getOfferBySubId(product.getOfferId());
            if (offer==null){
                return;
            }else {
                offer.count = product.getCount();
                addVariantOffer(offer, product);
            }
        }else {
            offer.count = product.getCount();
            if (!TextUtils.isEmpty(product.getSku())) {
                if (offer.getId().equals(product.getSku())) {
                    addStandardOffer(offer, product);
                } else {
                    addVariantOffer(offer, product);
                }
            } else {
                addStandardOffer(offer, product);
            }
        }
    }

    /**
     * The sku string is parsed as the SKU's numeric id, and a non-numeric sku adds nothing. Only a
     * SKU marked available "Y" is chosen; if several match, the last one wins. A traced SKU whose
     * stock is below the minimum quantity is refused.
     */
    private void addVariantOffer(Offer offer, HistoryProduct product) {
        Timber.v("ADD VARIANT OFFER " + offer.getId() + " " + product.getSku());
        AdvanvedOfferOptions advancedOptions = null;
        try {
            advancedOptions = offer.getAdvancedOptions();
        }catch (JsonSyntaxException ex) {
            Timber.e(ex);
        }

        int id = -1;
        try {
            id = Integer.parseInt(product.getSku());
        }catch (Exception ignored){
        }

        if (advancedOptions !=null &&
                advancedOptions.options!=null && advancedOptions.options.sku!=null) {
            if (!advancedOptions.options.sku.isEmpty() && id !=-1) {
                StockKeepingUnit desiredSku = null;

                for (StockKeepingUnit sku : offer.getAdvancedOptions().options.sku){
                    if (sku.id==id && "Y".equals(sku.available)){
                        desiredSku = sku;
                    }
                }
                if (desiredSku ==null){
                    return;
                }

                if ("Y".equals(desiredSku.quantity_trace)){
                    if (desiredSku.availableCount<offer.getMinQuantity()){
                        SelectionListener listener = getListener();
                        if (listener!=null) {
                            listener.offerCantBeAdded(SettingsProvider.getInstance().getCartNotAvailableMessage());
                        }
                        return;
                    }
                }

                double price = desiredSku.price > 0 ? desiredSku.price : offer.getPrice();
                // Putting the SKU id under "id" satisfies addToCart's selection check. The price
                // and feature values stored next make addToCart save that SKU's price as the base.
                offer.getSelectedOptions().put("id", product.getSku() );
                offer.setSelectedPrice(Double.toString(price));

                for (SkuFeature feature : desiredSku.features) {
                    offer.getSelectedOptions().put(feature.name, feature.value);
                }

                addToCart(offer);
            }
        }
    }

    /**
     * Passes the offer straight to addToCart; the history product is not read here.
     */
    private void addStandardOffer(Offer offer, HistoryProduct productFromCart) {
        addToCart(offer);
    }
}
