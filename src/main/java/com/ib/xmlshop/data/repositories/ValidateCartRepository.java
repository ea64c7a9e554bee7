/*
 * Checks the locally stored cart against refreshed offer data and rewrites the cart to match.
 * First it snapshots each cart line's price and option in a map keyed by offer id plus option. It
 * then asks the remote repository to refresh offers and rereads each offer to compare price,
 * availability and count. Reduced counts and new prices are saved, and unavailable lines are
 * deleted. Unchanged entries are removed from the map, so the result lists only lines that differ,
 * with state ERROR, VERIFIED or CHANGED.
 */
package com.ib.xmlshop.data.repositories;

import android.text.TextUtils;

import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferKey;
import com.ib.xmlshop.fragments.order.validate.OfferChange;
import com.ib.xmlshop.fragments.order.validate.ValidationResult;
import com.ib.xmlshop.fragments.order.validate.VerifyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateCartRepository {
    /**
     * Внешний репозиторий, который дал бы обновлённые данные по корзине и по цене и доступности товаров
     */
    private RemoteRepository remoteRepository;

    public ValidateCartRepository(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    public ValidationResult validateCart() {
        ValidationResult validationResult = new ValidationResult();
        // обновить цены и доступности
        Map<OfferKey, OfferChange> changes = new HashMap<>();
        // The same list of cart lines is used for both the snapshot pass and the comparison pass.
        List<IdCart> cartOffers = CartRepository.getIdCartOffers();
        double oldTotal = 0;
        for (IdCart idCart : cartOffers) {
            // Both totals add unit prices without multiplying by count, so they compare per-unit
            // sums.
            oldTotal += idCart.getCartPrice();
            OfferChange newOfferChange = new OfferChange();
            newOfferChange.offerId = idCart.getOfferId();
            newOfferChange.idCart = idCart;
            newOfferChange.avail = true;
            // цена, обсчитанная самим приложением
            newOfferChange.oldPrice = idCart.getCartPrice();
            newOfferChange.sku = idCart.getOfferOption();
            // Offer id plus option forms the key, so one offer in different options is tracked
            // separately. A second line with the same key overwrites the earlier entry.
            newOfferChange.key = new OfferKey(newOfferChange.offerId, newOfferChange.sku);
            changes.put(newOfferChange.key, newOfferChange);
        }
        // If the refresh fails, the method returns ERROR with no changes and the cart untouched.
        if (!remoteRepository.updateCartOffers()) {
            validationResult.state = VerifyState.ERROR;
            return validationResult;
        }
        double newTotal = 0;
        for (IdCart idCart : cartOffers) {
            Offer offer = OfferRepository.getOfferById(idCart.getOfferId());
            OfferChange offerChange = changes.get(new OfferKey(idCart.getOfferId(), idCart.getOfferOption()));
            if (!TextUtils.isEmpty(idCart.getOfferOption())) {
                // Copies the cart line's option id into the offer's selected options before
                // findSku is called below.
                offer.getSelectedParameters().getSelectedOptionsMap().put("id", idCart.getOfferOption());
            }
            // Skips lines that have no snapshot entry, for example a line sharing a key whose
            // entry was already removed as unchanged.
            if (offerChange == null) {
                continue;
            }
            offerChange.offer = offer;
            offerChange.oldCount = idCart.getCount();
            offerChange.newCount = offerChange.oldCount;
            double offerCount = idCart.getCount();
            if (!offer.hasOptions()) {
                // просто смотрим новую цену и новое количество на сервере
                newTotal += offer.getPrice();
                offerChange.newPrice = offer.getPrice();
                offerChange.avail = offer.isAvailable();
                // The count must be reduced when the offer is unavailable, or when stock is
                // tracked and the cart asks for more than is in stock.
                boolean needsCount = !offer.isAvailable() || (offer.getTrackAvailability() && offerCount > offer.getAvailableCount());
                if (needsCount) {
                    double count = offer.getAvailableCount();
                    // Rounds the available stock down to a multiple of the step. Example: 7
                    // available with step 3 gives 6. 2 available with step 3 gives 0, and the line
                    // is marked unavailable.
                    count = Math.max(0, count - count % offer.getStepQuantity());
                    if (count == 0) {
                        // полностью пропал?
                        offerChange.avail = false;
                    } else {
                        // появилось НЕнулевое, изменилось в меньшую сторону
                        // ровняем чтобы стыковаться по шагу
                        offerChange.newCount = count;
                        idCart.setCount(count);
                        idCart.save();
                    }
                }
            } else {
                // ищем активные опции и смотрим новую цену и новый остаток
                StockKeepingUnit stockKeepingUnit = offer.findSku();
                if (stockKeepingUnit != null) {
                    // The SKU counts as available only when its flag is exactly "Y".
                    offerChange.avail = "Y".equals(stockKeepingUnit.available);
                    // Only SKUs whose quantity is traced ("Y") can have their count cut.
                    boolean needCount = "Y".equals(stockKeepingUnit.quantity_trace) && (stockKeepingUnit.availableCount < offerCount);
                    if (needCount) {
                        double count = stockKeepingUnit.availableCount;
                        count = Math.max(0, count - count % offer.getStepQuantity());
                        if (count == 0) {
                            // полностью пропал?
                            offerChange.avail = false;
                        } else {
                            // появилось НЕнулевое, изменилось в меньшую сторону
                            // ровняем чтобы стыковаться по шагу
                            offerChange.newCount = count;
                            idCart.setCount(count);
                            idCart.save();
                        }
                    }
                    offerChange.newPrice = stockKeepingUnit.price;
                    newTotal += offerChange.newPrice;
                } else {
                    // With no matching SKU the line is treated as unavailable and is deleted
                    // below.
                    offerChange.avail = false;
                }
            }
            // Any difference in price, availability or count keeps the entry in changes.
            // Unavailable lines are deleted and the rest get the new price saved; any count cut
            // was already saved above.
            if (offerChange.oldPrice != offerChange.newPrice || !offerChange.avail || offerChange.oldCount != offerChange.newCount) {
                if (!offerChange.avail) {
                    idCart.delete();
                } else {
                    offerChange.idCart.setCartPrice(offerChange.newPrice);
                    offerChange.idCart.save();
                }
            } else {
                // ничего не изменилось
                changes.remove(offerChange.key);
            }
        }
        // VERIFIED needs both equal totals and an empty change map; anything else is CHANGED.
        if (newTotal == oldTotal && changes.size() == 0) {
            validationResult.state = VerifyState.VERIFIED;
        } else {
            validationResult.state = VerifyState.CHANGED;
        }
        validationResult.changes = new ArrayList<>(changes.values());
        return validationResult;
    }


}
