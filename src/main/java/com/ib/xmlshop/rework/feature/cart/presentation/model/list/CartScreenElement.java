/*
 * Marker type for every row the cart list can hold; it declares no methods, so consumers must tell
 * rows apart by their concrete class.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.model.list;

public interface CartScreenElement {
}
