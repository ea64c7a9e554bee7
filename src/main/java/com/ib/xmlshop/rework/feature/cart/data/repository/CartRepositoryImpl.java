/*
 * Implements four cart-related repository interfaces in one class on top of an API mapper, a local
 * cart database and the stored user id. Each cart action builds a single-offer request in
 * makeRequest, which carries the stored user id. The reply is then persisted: processFUserId saves
 * any new id first, the database cart is cleared, and the new total, offer count and offers are
 * written. The add, remove and changeCount methods return a per-item CartOperationResult, while
 * getCart and the getCartAfter methods return a full CartState built by processResponse.
 */
package com.ib.xmlshop.rework.feature.cart.data.repository;

import android.text.TextUtils;

import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartOperationResultConverter;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartStateConverter;
import com.ib.xmlshop.rework.feature.cart.data.database.repository.CartDataBaseRepository;
import com.ib.xmlshop.rework.feature.cart.data.model.request.CartActionRequestBody;
import com.ib.xmlshop.rework.feature.cart.data.model.request.CartActionRequestOffer;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartActionMessageBean;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartResponse;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;
import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;
import com.ib.xmlshop.rework.feature.order.data.model.CartRepeatOrderResponse;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;
import com.ib.xmlshop.utils.Utils;

//todo можно разделить на подклассы
public class CartRepositoryImpl implements OfferListCartActionsRepository,
        CartScreenActionsRepository, OrderRepository, CartInformerRepository {

    /**
     * Action names sent in the request: add and getCartAfterAdd send plus, remove and
     * getCartAfterRemove send minus, and only getCartAfterDelete sends delete.
     */
    private static final String ACTION_PLUS = "plus";
    private static final String ACTION_MINUS = "minus";
    private static final String ACTION_DELETE = "delete";
    private static final String ACTION_CHANGE_COUNT = "changeCount";

    /**
     * Status value in action messages that counts as success; any other status is treated as a
     * failure.
     */
    private static final String STATUS_SUCCESS = "success";

    private final CartOperationResultConverter cartOperationResultConverter;
    private final MainAppApiMapper apiMapper;
    private final CartDataBaseRepository cartDataBaseRepository;
    private final CartStateConverter cartStateConverter;
    private final PreferenceRepository preferenceRepository;

    public CartRepositoryImpl(CartStateConverter cartStateConverter,
                              CartOperationResultConverter cartOperationResultConverter,
                              CartDataBaseRepository cartDataBaseRepository,
                              MainAppApiMapper apiMapper,
                              PreferenceRepository preferenceRepository) {
        this.cartOperationResultConverter = cartOperationResultConverter;
        this.cartDataBaseRepository = cartDataBaseRepository;
        this.apiMapper = apiMapper;
        this.cartStateConverter = cartStateConverter;
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * Returns only the outcome for this item, but the local cart copy is still replaced from the
     * response by makeItemChangeSingleRequest.
     */
    @Override
    public CartOperationResult add(String offerId, String itemId, double quantity) throws DomainException {
        return makeItemChangeSingleRequest(offerId, itemId, quantity, ACTION_PLUS);
    }

    @Override
    public CartOperationResult remove(String offerId, String itemId, double quantity) throws DomainException {
        return makeItemChangeSingleRequest(offerId, itemId, quantity, ACTION_MINUS);
    }

    @Override
    public CartOperationResult changeCount(String offerId, String itemId, double quantity) throws DomainException {
        return makeItemChangeSingleRequest(offerId, itemId, quantity, ACTION_CHANGE_COUNT);
    }

    /**
     * Success follows the action messages in order. Each success status sets it to true, and the
     * first other status sets it to false, copies a non-empty message and stops the loop. Example:
     * [success, error "X", success] ends false with message X. A null list gives false, and an
     * empty list leaves success as constructed. Unlike the other calls, this response is not
     * written to the database.
     */
    @Override
    public CartOperationResult repeat(String orderId) throws DomainException {
        // Sends the stored user id; only the action messages of the reply are read.
        CartRepeatOrderResponse repeatOrderResponse = apiMapper.requestRepeatOrder(orderId, preferenceRepository.getFUserId());
        CartOperationResult result = new CartOperationResult();
        if (repeatOrderResponse.getActionMessage() != null) {
            for (CartActionMessageBean messageBean : repeatOrderResponse.getActionMessage()) {
                if (STATUS_SUCCESS.equals(messageBean.getStatus())) {
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                    if (!TextUtils.isEmpty(messageBean.getMessage())) {
                        result.setMessage(messageBean.getMessage());
                    }
                    break;
                }
            }
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    @Override
    public CartState getCartAfterAdd(String offerId, String itemId, double quantity) throws DomainException {
        return processResponse(makeRequest(offerId, itemId, quantity, ACTION_PLUS));
    }

    @Override
    public CartState getCartAfterRemove(String offerId, String offerOptionId, double count) throws DomainException {
        return processResponse(makeRequest(offerId, offerOptionId, count, ACTION_MINUS));
    }

    @Override
    public CartState getCartAfterChangeCount(String offerId, String offerOptionId,double count) throws DomainException {
        return processResponse(makeRequest(offerId, offerOptionId, count, ACTION_CHANGE_COUNT));
    }

    /**
     * Delete has no quantity of its own, so 0 is sent with the delete action.
     */
    @Override
    public CartState getCartAfterDelete(String offerId, String offerOptionId) throws DomainException {
        return processResponse(makeRequest(offerId, offerOptionId, 0, ACTION_DELETE));
    }

    /**
     * Reads the last stored total and offer count without a network call.
     */
    @Override
    public CartInformerState getSavedCartIndicatorState() {
        return cartDataBaseRepository.getCartState();
    }

    /**
     * Any DomainException from getCart produces an empty indicator (sum 0, count 0) instead of
     * propagating. On success, the server fetch also replaces the stored cart through
     * processResponse.
     */
    @Override
    public CartInformerState refreshCartIndicatorState() {
        CartState cartState;
        try {
            cartState = getCart();
        } catch (DomainException e) {
            return new CartInformerState(0, 0);
        }
        return new CartInformerState(cartState.getTotalSum(), cartState.getOffers().size());
    }

    @Override
    public CartState getCart() throws DomainException {
        return processResponse(apiMapper.requestCartContent(preferenceRepository.getFUserId()));
    }

    /**
     * Answers from the local database, so the count reflects the last stored response, not the
     * server.
     */
    @Override
    public double provideCount(String offerId, String offerOptionId) {
        return cartDataBaseRepository.provideCount(offerId, offerOptionId);
    }

    private CartState processResponse(CartResponse cartResponse) {
        // Runs before conversion, so a new id is already saved even if conversion or storage
        // throws later.
        processFUserId(cartResponse);
        CartState cartState = cartStateConverter.convert(cartResponse);
        if (cartResponse.getActionMessage() != null) {
            // Each non-success message with text is appended as a "- " line after any error the
            // converter set. Example: converter error "A" and failing messages "B" and "C" give
            // "A\n- B\n- C"; with no converter error the result is "- B\n- C". Success messages
            // and empty texts are skipped.
            for (CartActionMessageBean msg : cartResponse.getActionMessage()) {
                if (!STATUS_SUCCESS.equals(msg.getStatus()) && !TextUtils.isEmpty(msg.getMessage())){
                    StringBuilder errorMsgBuilder = new StringBuilder();
                    if (cartState.getErrorMessage() != null) errorMsgBuilder.append(cartState.getErrorMessage());
                    if (errorMsgBuilder.length() > 0) errorMsgBuilder.append("\n");
                    errorMsgBuilder.append("- ").append(msg.getMessage());
                    cartState.setErrorMessage(errorMsgBuilder.toString());
                }
            }
        }
        // Clearing before saving removes offers that are no longer in the response; the saved
        // count is the size of the converted offer list.
        cartDataBaseRepository.clearCart();
        cartDataBaseRepository.saveCartState(cartState.getTotalSum(), cartState.getOffers().size());
        cartDataBaseRepository.saveCartOffers(cartState.getOffers());
        return cartState;
    }

    /**
     * Only a non-null, non-empty id overwrites the stored one, so a response without FuserId keeps
     * the previous id for later requests.
     */
    private void processFUserId(CartResponse cartResponse) {
        String fUserId = cartResponse.getCart().getUserId();
        if (fUserId != null && !fUserId.isEmpty()) {
            preferenceRepository.saveFUserId(fUserId);
        }
    }

    /**
     * Stores the raw response offers and the response price rather than a converted CartState,
     * then lets the converter pick out the outcome for this offer and option.
     */
    private CartOperationResult makeItemChangeSingleRequest(String offerId, String offerOptionId,
                                                            double quantity, String action) throws DomainException {

        CartResponse cartResponse = makeRequest(offerId, offerOptionId, quantity, action);
        processFUserId(cartResponse);
        cartDataBaseRepository.clearCart();
        cartDataBaseRepository.saveOffers(cartResponse.getCart().getOffers());
        cartDataBaseRepository.saveCartState(cartResponse.getCart().getPrice(), cartResponse.getCart().getOffers().size());
        return cartOperationResultConverter.convert(cartResponse, offerId, offerOptionId);
    }

    /**
     * Builds the single-offer body and sends it with the stored user id. The id sent is
     * offerOptionId when that is non-null and offerId otherwise. The quantity goes through
     * Utils.formatDouble before it is set.
     */
    private CartResponse makeRequest(String offerId, String offerOptionId, double quantity, String action) throws DomainException {
        CartActionRequestBody body = new CartActionRequestBody();
        CartActionRequestOffer cartAction = new CartActionRequestOffer();
        cartAction.setAction(action);
        cartAction.setId(offerId);
        if (offerOptionId != null) cartAction.setId(offerOptionId);
        else cartAction.setId(offerId);
        cartAction.setQuantity(Utils.formatDouble(quantity));
        body.setOffer(cartAction);
        return apiMapper.requestCartAction(body, preferenceRepository.getFUserId());
    }
}
