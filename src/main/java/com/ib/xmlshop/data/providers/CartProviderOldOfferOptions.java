/*
 * Manages the cart and favourites for offers whose options are stored as JSON, saving IdCart and
 * IdFavorite rows through the repositories and telling the optional SelectionListener after each
 * change. addToCart first asks the listener for any option that has no selection yet, then creates
 * a cart row whose stored price comes from calculatePriceForCount, which applies the offer's JSON
 * price options to a base price and count. increaseCount and decreaseCount step the stored count
 * by the offer's step quantity and price it again. validate re-prices every cart row against
 * current offer variants, and the history path rebuilds cart rows from past purchases.
 */
package com.ib.xmlshop.data.providers;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.OfferOptions;
import com.ib.xmlshop.data.model.OptionVariant;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offers.SelectionListener;

import java.util.List;

import timber.log.Timber;

public class CartProviderOldOfferOptions extends CartActionProvider {

    @Override
    public boolean addToFavorites(Offer offer) {

        final IdFavorite isFavorite = OfferRepository.getFavoriteByOfferId(offer.getId());

        if (isFavorite == null) {

            IdFavorite newFavorite = new IdFavorite();

            newFavorite.setOfferId(offer.getId());
            newFavorite.setFavPrice(offer.getPrice());

            newFavorite.save();

            analiticManager.registerAddToFavoritesEvent(offer.getId());


            SelectionListener listener = getListener();
            if (listener != null) {
                listener.offerAddedToFavourites();
            }

            return true;

        } else { //remove from favorites

            isFavorite.delete();

            analiticManager.registerRemoveFromFavoritesEvent(offer.getId());


            SelectionListener listener = getListener();
            if (listener != null) {
                listener.offerRemovedFromFavourites();
            }

            return false;

        }

    }

    @Override
    public void toggleAddToCart(Offer offer) {
        // The lookup is keyed on both offer id and option id, so each option of one offer has its
        // own cart row.
        IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId());

        if (cartOffer == null) {
            // Adding goes through addToCart, so an offer whose options are not all chosen yet only
            // triggers a selection request here.
            addToCart(offer);
        } else {
            cartOffer.delete();

            SelectionListener listener = getListener();
            if (listener != null) {
                listener.offerRemovedFromCart(offer);
            }
        }
    }

    @Override
    public void addToCart(Offer offer) {
        /*Do not show select param dialog if user already made selection*/
        boolean skipSelectParam = false;

        OfferOptions offerOptions = offer.getOfferOptions();

        /*Check if already made selection*/
        if (offerOptions != null && offerOptions.getOptions() != null && offer.getSelectedOptions().size() == offerOptions.getOptions().size() + 1) {
            skipSelectParam = true;
        }

        /*Ask for the first option that has no selection yet*/
        if (!skipSelectParam && offerOptions != null && offerOptions.getOptions() != null) {
            // Only the first unselected option is requested, then the method returns without
            // adding. The caller must call addToCart again once the listener has recorded that
            // selection.
            for (OfferOption option : offerOptions.getOptions()) {
                if (!offer.getSelectedOptions().containsKey(option.getName())) {
                    SelectionListener listener = getListener();
                    if (listener != null) {
                        listener.makeSelection(offer, option);
                    }
                    return;
                }
            }
        }


        // The selected parameters are serialized before the lookup so that a new row stores the
        // choices the user made.
        String params = gson.toJson(offer.getSelectedParameters());

        Timber.v(" OFFER " + offer.getId() + "\n" + params);

        double minCount = 1;
        // A minimum quantity of 1 or less still gives a starting count of 1.
        if (offer.getMinQuantity() > 1) {
            minCount = offer.getMinQuantity();
        }


        String offerOption = offer.getOptionId();
        IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offerOption);

        if (cartOffer == null) {

            IdCart newCartOffer = new IdCart();
            newCartOffer.setOfferId(offer.getId());
            newCartOffer.setOfferOption(offerOption);

            // A non-empty selected price (for example a chosen variant's price) becomes the base
            // price and must parse as a double. Otherwise the offer's list price is used.
            if (!TextUtils.isEmpty(offer.getSelectedPrice())) {
                newCartOffer.setBaseCartPrice(Double.parseDouble(offer.getSelectedPrice()));
            } else {
                newCartOffer.setBaseCartPrice(offer.getPrice());
            }
            newCartOffer.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), newCartOffer.getBaseCartPrice(), minCount));
            newCartOffer.setCount(minCount);
            newCartOffer.setParams(params);

            newCartOffer.save();

            SelectionListener listener = getListener();
            if (listener != null) {
                if (listener != null) {
                    listener.offerAddedToCart(offer, minCount);
                }
            }
        } else {
            SelectionListener listener = getListener();
            if (listener != null) {
                if (listener != null) {
                    // An existing row is left unchanged, and the listener gets its current count.
                    listener.offerAlreadyInCart(offer, cartOffer.getCount());
                }
            }

        }
    }

    /**
     * Parses the JSON price options and lets PriceOptions work out the price for the count. A null
     * result or malformed JSON returns the base price unchanged, so a row is never left without a
     * price.
     */
    private double  calculatePriceForCount(String priceOptions, double price, double count){
        double discountPrice;
        try {
            PriceOptions priceOption = gson.fromJson(priceOptions, PriceOptions.class);
            if (priceOption == null) {
                return price;
            }
            discountPrice = priceOption.calculatePrice(price, count);
        } catch (JsonSyntaxException e){
            Timber.e(e);
            return price;
        }
        return discountPrice;
    }

    @Override
    public void increaseCount(Offer offer) {
        String offerOption = offer.getOptionId();
        IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offerOption);

        if (cartOffer == null) {
            addToCart(offer);
        } else {
            double currCount = cartOffer.getCount();

            // For example, count 2 and step 0.5 give 2.5, and the whole row is priced again for
            // 2.5.
            double count = currCount + offer.getStepQuantity();
            // The price fed to the calculation is the stored base cart price. A non-empty selected
            // price replaces it.
            double basePrice = cartOffer.getBaseCartPrice();
            if (!TextUtils.isEmpty(offer.getSelectedPrice())) {
                basePrice = Double.valueOf(offer.getSelectedPrice());
            }
            // The price is saved before the count, and both are saved together, so the row's price
            // always matches its count.
            cartOffer.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), basePrice, count));
            cartOffer.setCount(count);
            cartOffer.save();

            SelectionListener listener = getListener();
            if (listener != null) {
                if (listener != null) {
                    listener.offerCountChanged(offer, count);
                }
            }
        }
    }

    @Override
    public void changeCount(Offer offer, double newCount) {
    }

    @Override
    public void decreaseCount(Offer offer) {
        String offerOption = offer.getOptionId();
        IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offerOption);
        if (cartOffer == null) {
            return;
        }
        double currCount = cartOffer.getCount();

        double minCount = offer.getMinQuantity();

        double count = currCount - offer.getStepQuantity();

        // The row is removed when a step down would go below the minimum. With minimum 1 and step
        // 1, count 2 drops to 1, and count 1 (1 < 2) removes the row.
        if (currCount < minCount + offer.getStepQuantity()) {
            // Clearing the selections means a later add asks for every option again.
            offer.getSelectedParameters().getSelectedOptionsMap().clear();
            cartOffer.delete();

            analiticManager.registerRemoveFromCartEvent(offer.getId());

            SelectionListener listener = getListener();
            if (listener != null) {
                if (listener != null)
                    listener.offerRemovedFromCart(offer);
            }
        } else {
            // Recalculated from the stored base cart price.
            double basePrice = cartOffer.getBaseCartPrice();
            // Unlike increaseCount, a selected price is not used here.
            cartOffer.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), basePrice, count));
            cartOffer.setCount(count);
            cartOffer.save();

            SelectionListener listener = getListener();
            if (listener != null) {
                if (listener != null)
                    listener.offerCountChanged(offer, count);
            }
        }

    }

    @Override
    public double provideCount(Offer offer) {
        final IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId());

        if (cartOffer == null) {
            return 0;
        }

        return cartOffer.getCount();
    }

    @Override
    public boolean isFavorite(Offer offer) {
        final IdFavorite isFavorite = OfferRepository.getFavoriteByOfferId(offer.getId());
        return isFavorite != null;
    }

    /**
     * Re-prices every cart row against the current offer data. Any exception while handling one
     * row is logged and the loop moves on to the next row.
     */
    @Override
    public void validate() {
        List<CartOfferObj> offers = CartRepository.getInCartOffers();
        for (CartOfferObj offerObj : offers) {
            try {
                boolean found = false;
                if (offerObj.getParams() != null) {
                    Timber.v(offerObj.getParams());
                }
                Double price = -100.0;
                IdCart offer = OfferRepository.getCartOfferByOfferIdAndOption(offerObj.getOfferId(), offerObj.getOptionId());
                // Rows whose params hold an "id" key were added as a specific variant. Rows
                // without it keep their stored price and always count as found.
                SelectedParameters selectedParameters = gson.fromJson(offerObj.getParams(), SelectedParameters.class);
                if (selectedParameters.getSelectedOptionsMap().containsKey("id")) {
                    OptionVariant selectedVariant = null;
                    String id = selectedParameters.getSelectedOptionsMap().get("id");
                    OfferOptions options = OfferRepository.getOfferById(offerObj.getOfferId()).getOfferOptions();
                    // All variants of all options are searched. If several share the id, the last
                    // one wins.
                    for (OfferOption option : options.getOptions()) {
                        for (OptionVariant variant : option.getVariants()) {
                            if (variant.getID().equals(id)) {
                                selectedVariant = variant;
                                found = true;
                            }
                        }
                    }
                    // The stored price is the fallback when the variant has no value or its value
                    // does not parse.
                    price = offerObj.getPrice();
                    if (selectedVariant != null && selectedVariant.getValue() != null) {
                        try {
                            price = Double.valueOf(selectedVariant.getValue());
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                } else {
                    price = offerObj.getPrice();
                    found = true;
                }

                // A variant id that no longer exists in the offer deletes the cart row. Otherwise
                // both the base price and the count-adjusted price are rewritten.
                if (!found) {
                    offer.delete();
                } else {
                    offer.setBaseCartPrice(price);
                    offer.setCartPrice(calculatePriceForCount(offerObj.getPriceOptions(), price, offerObj.getCount()));
                    offer.save();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void addToCartFromHistory(HistoryProduct historyProduct) {
        // The history id is first tried as an offer id. If that fails it is tried as a sub id,
        // meaning a single variant of an offer.
        Offer offer = OfferRepository.getOfferById(historyProduct.getOfferId());
        if (offer == null) {
            offer = OfferRepository.getOfferBySubId(historyProduct.getOfferId());
            if (offer == null) {
                return;
            }
            offer.count = historyProduct.getCount();
            //just add selected product
            addVariantOffer(offer, historyProduct);
        } else {
            offer.count = historyProduct.getCount();
            //add with parameters
            addStandardOffer(offer, historyProduct);
        }
    }

    /**
     * Rebuilds a cart row for one variant. It finds the variant whose ID equals the history id,
     * records the option name and the "id" key in the selections, and takes the variant's value as
     * the price if it has one. If no variant matches, nothing is added.
     */
    private void addVariantOffer(Offer offer, HistoryProduct historyProduct) {
        OfferOptions offerOptions = null;
        try {
            offerOptions = offer.getOfferOptions();
        } catch (JsonSyntaxException e) {
            Timber.e(e);
        }
        OfferOption selectedOption = null;
        OptionVariant selectedVariant = null;
        if (offerOptions != null && offerOptions.getOptions() != null && !offerOptions.getOptions().isEmpty()) {
            for (OfferOption option : offerOptions.getOptions()) {
                for (OptionVariant variant : option.getVariants()) {
                    if (variant.getID().equals(historyProduct.getOfferId())) {
                        selectedOption = option;
                        selectedVariant = variant;
                    }
                }
            }
            if (selectedOption == null) {
                return;
            }
            Double price = offer.getPrice();
            offer.getSelectedOptions().put(selectedOption.getName(), selectedVariant.getName());
            offer.getSelectedOptions().put("id", historyProduct.getOfferId());
            if (selectedVariant.getValue() != null) {
                price = Double.parseDouble(selectedVariant.getValue());
            }
            String params = gson.toJson(offer.getSelectedParameters());
            IdCart cartOffer = OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId());
            // An existing cart row is left as it is. A new row gets the history count raised to
            // the minimum quantity, for example history 1 with minimum 3 gives 3.
            if (cartOffer == null) {
                IdCart newCartOffer = new IdCart();
                newCartOffer.setOfferId(offer.getId());
                newCartOffer.setOfferOption(offer.getOptionId());
                double count = historyProduct.getCount();
                if (count < offer.getMinQuantity()) {
                    count = offer.getMinQuantity();
                }

                double price0 = calculatePriceForCount(offer.getPriceOptions(), price, count);

                newCartOffer.setBaseCartPrice(price);
                newCartOffer.setCartPrice(price0);
                newCartOffer.setCount(count);
                newCartOffer.setParams(params);
                newCartOffer.save();
            }
        }
    }

    /**
     * Adds an offer from history using the list price and the selected parameters saved in
     * history. It returns at once if a row for the offer and option already exists.
     */
    private void addStandardOffer(Offer offer, HistoryProduct historyProduct) {

        if (OfferRepository.getCartOfferByOfferIdAndOption(offer.getId(), offer.getOptionId()) != null) {
            return;
        }

        IdCart newCartOffer = new IdCart();

        double count = historyProduct.getCount();
        if (count < offer.getMinQuantity()) {
            count = offer.getMinQuantity();
        }

        newCartOffer.setOfferId(offer.getId());
        newCartOffer.setOfferOption(offer.getOptionId());
        newCartOffer.setCartPrice(calculatePriceForCount(offer.getPriceOptions(), offer.getPrice(), count));
        newCartOffer.setBaseCartPrice(offer.getPrice());
        newCartOffer.setCount(count);
        try {
            Gson tempGson = new GsonBuilder().create();
            String params = tempGson.toJson(historyProduct.getSelectedParameters());
            newCartOffer.setParams(params);
        } catch (Exception e) {
            Timber.e("Exception " + e + " " + e.getMessage());
            // If serializing the history parameters fails, an empty selection structure is stored
            // so the row still has parseable params.
            newCartOffer.setParams("{\"selectedAdditionals\":[],\"selectedOptionsMap\":{}}");
        }

        newCartOffer.save();
    }

}
