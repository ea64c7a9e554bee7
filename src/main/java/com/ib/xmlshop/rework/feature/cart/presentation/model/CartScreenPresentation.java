/*
 * Pairs the render-ready list elements with the domain CartState they were built from, so one
 * emission carries both what is displayed and the raw cart data. The list reference is kept as
 * passed, not copied.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.model;

import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartScreenElement;

import java.util.List;

/**
 * Отображение корзины
 */
public class CartScreenPresentation {

    private final List<CartScreenElement> elements;
    private final CartState cartState;

    public CartScreenPresentation(List<CartScreenElement> elements, CartState cartState) {
        this.elements = elements;
        this.cartState = cartState;
    }

    public List<CartScreenElement> getElements() {
        return elements;
    }

    public CartState getCartState() {
        return cartState;
    }
}
