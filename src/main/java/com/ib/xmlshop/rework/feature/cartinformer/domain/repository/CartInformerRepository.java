/*
 * Contract for getting the cart indicator state, either refreshed or taken from what was saved.
 */
package com.ib.xmlshop.rework.feature.cartinformer.domain.repository;

import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;

public interface CartInformerRepository {

    CartInformerState refreshCartIndicatorState();

    CartInformerState getSavedCartIndicatorState();
}
